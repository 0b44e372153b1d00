/*
 * A thin static logging facade that forwards every call to SDKLog, passing the fixed "RLog" as
 * first argument and the caller's tag last. The nested Slog and Log classes accept the
 * android.util.Log argument order (tag, message) and swap it into RLog's (message, tag) order, so
 * code written in that style can switch imports unchanged.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class RLog {
    private static final String TAG = "RLog";

    public static void d(String msg, String tag) {
        SDKLog.d(TAG, msg, tag);
    }

    public static void e(String msg, String tag) {
        SDKLog.e(TAG, msg, tag);
    }

    /**
     * Unlike the other overloads, this passes the message itself as SDKLog's first argument
     * instead of the fixed "RLog" tag.
     */
    public static final void e(String msg, Throwable e, String tag) {
        SDKLog.e(msg, e, tag);
    }

    public static void e(Throwable t, String tag) {
        SDKLog.e(TAG, t, tag);
    }

    /**
     * Renders the full stack trace into memory and returns it as text in the platform default
     * charset.
     */
    public static String getStringFromThrowable(Throwable e) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        e.printStackTrace(ps);
        return baos.toString();
    }

    public static void i(String msg, String tag) {
        SDKLog.i(TAG, msg, tag);
    }

    public static void v(String msg, String tag) {
        SDKLog.v(TAG, msg, tag);
    }

    public static void w(String msg, String tag) {
        SDKLog.w(TAG, msg, tag);
    }

    public static class Slog {
        public Slog() {
        }

        public static void d(String tag, String msg) {
            RLog.d(msg, tag);
        }

        public static void e(String tag, String msg) {
            RLog.e(msg, tag);
        }

        public static void e(String tag, Throwable t) {
            RLog.e(t, tag);
        }

        public static void i(String tag, String msg) {
            RLog.i(msg, tag);
        }

        public static void v(String tag, String msg) {
            RLog.v(msg, tag);
        }

        public static void w(String tag, String msg) {
            RLog.w(msg, tag);
        }
    }

    public static class Log {
        public static final String DEBUG = "DEBUG";
        public static final String VERBOSE = "VERBOSE";

        public Log() {
        }

        public static void d(String tag, String msg) {
            RLog.d(msg, tag);
        }

        public static void e(String tag, String msg) {
            RLog.e(msg, tag);
        }

        public static void e(String tag, Throwable t) {
            RLog.e(t, tag);
        }

        public static void i(String tag, String msg) {
            RLog.i(msg, tag);
        }

        /**
         * Always false for every tag and level.
         */
        public static boolean isLoggable(String tag, String level) {
            return false;
        }

        public static void v(String tag, String msg) {
            RLog.v(msg, tag);
        }

        public static void w(String tag, String msg) {
            RLog.w(msg, tag);
        }
    }
}
