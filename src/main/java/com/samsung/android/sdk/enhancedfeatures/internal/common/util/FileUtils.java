package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.content.Context;

/** Holds the application context for the SDK's file helpers. */
public class FileUtils {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
