package com.samsung.android.sdk.enhancedfeatures.apiinterface;

/** Platform calls that the sdl/ (older platform) and sem/ (newer platform) Refs implement. */
public interface CscFeatureInterface {
    boolean isCscFreeMessageOn();

    boolean isCscProfileShareSupported();

    boolean isJpnGalaxyFeature();

}
