/*
 * Stand-in for the device maker's com.sec.android.app.CscFeature (older platforms): the operator
 * (CSC) feature table that the firmware ships. This host ships none, so each key reads its system
 * property of the same name, and an unset key gives the default.
 */
package com.sec.android.app;

import android.os.SystemProperties;

public class CscFeature {
    private static final CscFeature sInstance = new CscFeature();

    public static CscFeature getInstance() {
        return sInstance;
    }

    public boolean getEnableStatus(String tag, boolean defaultValue) {
        return SystemProperties.getBoolean(tag, defaultValue);
    }

    public String getString(String tag, String defaultValue) {
        return SystemProperties.get(tag, defaultValue);
    }
}
