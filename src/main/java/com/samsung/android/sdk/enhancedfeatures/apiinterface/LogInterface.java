package com.samsung.android.sdk.enhancedfeatures.apiinterface;

/** Platform calls that the sdl/ (older platform) and sem/ (newer platform) Refs implement. */
public interface LogInterface {
    void secD(String tag, String msg);

    void secE(String tag, String msg);

    void secI(String tag, String msg);

    void secV(String tag, String msg);

    void secW(String tag, String msg);

    void wtf(String tag, String msg);

}
