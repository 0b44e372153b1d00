package com.samsung.android.sdk.enhancedfeatures.apiinterface;

import android.os.ResultReceiver;

/** Platform calls that the sdl/ (older platform) and sem/ (newer platform) Refs implement. */
public interface InputMethodManagerInterface {
    void forceHideSoftInput();

    void showSoftInput(int flags, ResultReceiver resultReceiver);

}
