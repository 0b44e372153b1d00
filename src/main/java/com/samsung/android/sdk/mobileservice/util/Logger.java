package com.samsung.android.sdk.mobileservice.util;

import android.util.Log;

/** Logging of the mobile service SDK, under one tag prefix. */
public class Logger {
    private static final String TAG_PREFIX = "SEMS-";

    public static void log(String tag, String message) {
        Log.i(TAG_PREFIX + tag, message);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG_PREFIX + "Exception", Log.getStackTraceString(throwable));
    }

    /** "ClassName@hash" of the object, or "null". */
    public static String identityOf(Object object) {
        return object == null ? "null"
                : object.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(object));
    }

    /** identityOf the object and its toString. */
    public static String describe(Object object) {
        return object == null ? "null" : identityOf(object) + " " + object;
    }
}
