/*
 * Reads Android system properties through a singleton, falling back to fixed answers when
 * android.os.SystemProperties cannot be loaded. The static initializer probes for that class once.
 * Each getter then either forwards to SystemProperties or returns its fallback without touching
 * the platform.
 */
package com.samsung.android.sdk.enhancedfeatures.sdl;

import android.os.SystemProperties;

import com.samsung.android.sdk.enhancedfeatures.apiinterface.SystemPropertiesInterface;
import com.samsung.android.sdk.enhancedfeatures.common.SdlLog;

public class SdlSystemPropertiesRef implements SystemPropertiesInterface {
    private static final String TAG = SdlSystemPropertiesRef.class.getSimpleName();
    private static final String SYSTEM_PROPERTIES_CLASS_NAME = "android.os.SystemProperties";

    private static SdlSystemPropertiesRef mSdlSystemPropertiesRef = null;
    private static boolean isSupported = false;

    static {
        try {
            Class.forName(SYSTEM_PROPERTIES_CLASS_NAME);
            isSupported = true;
        } catch (ClassNotFoundException e) {
            isSupported = false;
            SdlLog.i("class not found. unsupported", TAG);
        }
    }

    private SdlSystemPropertiesRef() {
    }

    public static SdlSystemPropertiesRef getInstance() {
        if (mSdlSystemPropertiesRef == null) {
            mSdlSystemPropertiesRef = new SdlSystemPropertiesRef();
        }

        return mSdlSystemPropertiesRef;
    }

    @Override
    public String get(String key) {
        // Unsupported platforms get an empty string, the same result SystemProperties.get gives
        // for an unset key, so callers cannot tell the two cases apart.
        if (!isSupported) {
            return "";
        } else {
            return SystemProperties.get(key);
        }
    }

    @Override
    public String get(String key, String defaultValue) {
        SdlLog.d("get: " + key + ", " + defaultValue, TAG);
        if (isSupported) {
            return SystemProperties.get(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    @Override
    public int getInt(String key, int defaultValue) {
        // Falls back to defaultValue when the class is missing and, inside
        // SystemProperties.getInt, when the property is unset or not a number; for example,
        // getInt(key, 3) on an unsupported device returns 3.
        if (isSupported) {
            return SystemProperties.getInt(key, defaultValue);
        }
        return defaultValue;
    }
}
