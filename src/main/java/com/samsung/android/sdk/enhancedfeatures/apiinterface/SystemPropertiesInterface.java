package com.samsung.android.sdk.enhancedfeatures.apiinterface;

/** Platform calls that the sdl/ (older platform) and sem/ (newer platform) Refs implement. */
public interface SystemPropertiesInterface {
    String get(String key);

    String get(String key, String defaultValue);

    int getInt(String key, int defaultValue);

}
