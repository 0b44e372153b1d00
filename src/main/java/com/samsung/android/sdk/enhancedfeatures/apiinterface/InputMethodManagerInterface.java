package com.samsung.android.sdk.enhancedfeatures.apiinterface;

import android.os.ResultReceiver;

/** Platform calls that the sdl/ (older platform) and sem/ (newer platform) Refs implement. */
public interface InputMethodManagerInterface {
    void forceHideSoftInput();

    String showSoftInput(int arg0, Object arg1);

    void showSoftInput(int flags, ResultReceiver resultReceiver);

}
