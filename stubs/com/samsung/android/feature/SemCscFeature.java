/*
 * Stand-in for the device maker's com.samsung.android.feature.SemCscFeature: the operator (CSC)
 * feature table that the firmware ships. This host ships none, so each key reads its system
 * property of the same name, and an unset key gives the default.
 */
package com.samsung.android.feature;

import android.os.SystemProperties;

public class SemCscFeature {
    private static final SemCscFeature sInstance = new SemCscFeature();

    public static SemCscFeature getInstance() {
        return sInstance;
    }

    public boolean getBoolean(String tag) {
        return getBoolean(tag, false);
    }

    public boolean getBoolean(String tag, boolean defaultValue) {
        return SystemProperties.getBoolean(tag, defaultValue);
    }

    public int getInt(String tag) {
        return getInt(tag, -1);
    }

    public int getInt(String tag, int defaultValue) {
        return SystemProperties.getInt(tag, defaultValue);
    }

    public String getString(String tag) {
        return getString(tag, "");
    }

    public String getString(String tag, String defaultValue) {
        return SystemProperties.get(tag, defaultValue);
    }
}
