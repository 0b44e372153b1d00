package com.android.incallui.view;

import com.android.incallui.view.lifecycle.ViewLifecycle;

/**
 * Defines basic functions of view manager
 */
public interface ViewsManager extends ViewLifecycle {
    /**
     * @return true if the view is ready for any interaction
     */
    boolean isReady();

    /**
     * @return true if the view is external to InCallUi
     */
    boolean isExternal();

    /**
     * Called when the back key was pressed
     */
    void onBackPressed();

}
