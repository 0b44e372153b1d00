/*
 * Reads system properties through a SystemPropertiesInterface picked on first use, the SEM
 * implementation when available and the SDL one otherwise, and delegates each get to it.
 */
package com.samsung.android.sdk.ssf.apiInterface;

import com.samsung.android.sdk.enhancedfeatures.apiinterface.SystemPropertiesInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.apiInterface.ApiInterface;
import com.samsung.android.sdk.enhancedfeatures.sdl.SdlSystemPropertiesRef;
import com.samsung.android.sdk.enhancedfeatures.sem.SemSystemPropertiesRef;

public class SystemPropertiesRef {
    private static SystemPropertiesInterface sSystemPropertiesInstance;
    private static final String TAG = SystemPropertiesRef.class.getSimpleName();
    private static boolean sSystemPropertiesInstanceInited = false;

    // Read a system property and return as a String.
    public static String get(String key) {
        if (!sSystemPropertiesInstanceInited) {
            init();
        }
        // With no backing instance this form returns an empty string, so an unset property and a
        // missing backend look the same.
        return (sSystemPropertiesInstance == null) ? "" : sSystemPropertiesInstance
                .get(key);
    }

    // Read a system property and return as a String, falling back to the given default.
    public static String get(String key, String def) {
        if (!sSystemPropertiesInstanceInited) {
            init();
        }
        // With no backing instance the given default is returned unchanged.
        return (sSystemPropertiesInstance != null) ? sSystemPropertiesInstance
                .get(key, def) : def;
    }

    private static void init() {
        if (ApiInterface.isSemAvailable()) {
            sSystemPropertiesInstance = SemSystemPropertiesRef.getInstance();
        } else {
            sSystemPropertiesInstance = SdlSystemPropertiesRef.getInstance();
        }
        // Marked done even when getInstance gave null, so both get methods fall back to their
        // defaults from then on instead of retrying.
        sSystemPropertiesInstanceInited = true;
    }
}
