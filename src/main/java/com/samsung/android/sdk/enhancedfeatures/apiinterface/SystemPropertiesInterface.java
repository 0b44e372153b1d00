package com.samsung.android.sdk.enhancedfeatures.apiinterface;

/** Platform calls that the sdl/ (older platform) and sem/ (newer platform) Refs implement. */
public interface SystemPropertiesInterface {
    String get(String arg0);

    String get(String arg0, String arg1);

    int getInt(String key, int defaultValue);

}
