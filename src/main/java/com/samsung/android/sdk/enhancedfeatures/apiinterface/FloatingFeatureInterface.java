package com.samsung.android.sdk.enhancedfeatures.apiinterface;

/** Platform calls that the sdl/ (older platform) and sem/ (newer platform) Refs implement. */
public interface FloatingFeatureInterface {
    String getContactPackageName();

    String getMessagePackageName();

    boolean isShowBtnBgEnabled();

    boolean isSupportLinkSimContactEnabled();

    boolean isSurveyModeEnabled();

}
