package com.android.incallui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

/**
 * Base presenter. It holds its Ui from onUiReady until onUiUnready.
 */
public abstract class Presenter<U extends Ui> {

    private U mUi;

    /**
     * Called once the Ui's view is ready to be driven.
     */
    public void onUiReady(U ui) {
        mUi = ui;
    }

    /**
     * Called when the Ui's view goes away. The Ui is dropped.
     */
    public void onUiUnready(U ui) {
        mUi = null;
    }

    /**
     * Called when the Ui's screen comes back to the front.
     */
    public void onUiResume() {
    }

    /**
     * Lets a presenter keep its state across the Ui being made again.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public U getUi() {
        return mUi;
    }

    /**
     * The activity of the fragment that is this presenter's Ui, or null while there is none.
     */
    public Context getContext() {
        return mUi instanceof Fragment ? ((Fragment) mUi).getActivity() : null;
    }
}
