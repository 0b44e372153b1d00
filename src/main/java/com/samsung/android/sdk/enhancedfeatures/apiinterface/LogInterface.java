package com.samsung.android.sdk.enhancedfeatures.apiinterface;

/** Platform calls that the sdl/ (older platform) and sem/ (newer platform) Refs implement. */
public interface LogInterface {
    void secD(String arg0, String arg1);

    void secE(String arg0, String arg1);

    void secI(String arg0, String arg1);

    void secV(String arg0, String arg1);

    void secW(String arg0, String arg1);

    void wtf(String arg0, String arg1);

}
