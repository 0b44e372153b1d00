/*
 * Stand-in for the device maker's com.samsung.android.feature.FloatingFeature (older platforms):
 * the device model's feature table that the firmware ships. This host ships none, so each key
 * reads its system property of the same name, and an unset key gives the default.
 */
package com.samsung.android.feature;

import android.os.SystemProperties;

public class FloatingFeature {
    private static final FloatingFeature sInstance = new FloatingFeature();

    public static FloatingFeature getInstance() {
        return sInstance;
    }

    public boolean getEnableStatus(String tag) {
        return SystemProperties.getBoolean(tag, false);
    }

    public String getString(String tag, String defaultValue) {
        return SystemProperties.get(tag, defaultValue);
    }
}
