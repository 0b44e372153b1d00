/*
 * Thin wrappers over android.util.Log at debug, info and error levels, each with the caller's tag
 * except one error overload.
 */
package com.velroto.android.common.util;

import android.util.Log;

/**
 * Log output of the common code.
 */
public class Logger {
    /**
     * Used only by e(Throwable), the one method that takes no tag.
     */
    private static final String TAG = "VelrotoIVRCommon";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /**
     * The throwable's toString, its class name and message, becomes the log line, and the stack
     * trace follows it.
     */
    public static void e(String tag, Throwable tr) {
        Log.e(tag, tr.toString(), tr);
    }

    public static void e(Throwable tr) {
        Log.e(TAG, tr.toString(), tr);
    }
}
