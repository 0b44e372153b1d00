package com.android.incallui.common.logmodule;

import android.os.SemSystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Static logging helpers that all use one tag and prefix each message with the given class name
 * followed by " - ".
 */
public final class Logger {
    public static final String TAG = "SCallUI";
    public static final String TAG_NULL = "[NULL]";
    private static final String TAG_EMPTY = "[EMPTY]";
    private static final String TAG_DELIMITER = " - ";
    private static final String TAG_PRIVATE = "[XXX]";

    /**
     * Read once at class load. A missing property defaults to "false", so such devices count as
     * non-ship builds.
     */
    private static final boolean IS_SHIP_BUILD =
            ("true".equals(SemSystemProperties.get("ro.product_ship", "false")));

    private Logger() {
    }

    public static boolean isShipBuild() {
        return IS_SHIP_BUILD;
    }

    /**
     * Functions for display log as debug level, it will not be log in ship version device.
     */
    public static void eng(String className, String msg) {
        if (!isShipBuild()) {
            Log.d(TAG, delimit(className) + msg);
        }
    }

    /**
     * Functions for display log as info level, it will be informative log in all version device.
     */
    public static void dbg(String className, String msg) {
        // Unlike d() and eng(), this logs on every build, ship builds included.
        Log.i(TAG, delimit(className) + msg);
    }

    public static void dbg(String className, String msg, Object var) {
        // Adds the object's hex hash to the name, e.g. "Foo@1a2b3c", so lines from different
        // instances can be told apart.
        dbg(className + "@" + hashCode(var), msg);
    }

    /**
     * Functions for display log as info level, it will be informative log in all version device.
     */
    public static void info(String className, String msg) {
        Log.i(TAG, delimit(className) + msg);
    }

    public static void info(String className, String msg, String variable) {
        // The variable is appended as given, without masking.
        Log.i(TAG, delimit(className) + msg + variable);
    }

    public static void info(String className, String msg, Object var) {
        info(className + "@" + hashCode(var), msg);
    }

    /**
     * Functions for display worse state log,
     * it will be informative log in all version device.
     */
    public static void warn(String className, String msg) {
        Log.w(TAG, delimit(className) + msg);
    }

    /**
     * Functions for display error state log,
     * it will be informative log in all version device.
     */
    public static void error(String className, String msg) {
        Log.e(TAG, delimit(className) + msg);
    }

    public static void error(String className, String msg, Throwable e) {
        Log.e(TAG, delimit(className) + msg, e);
    }

    public static void error(String className, String msg, String string) {
        Log.e(TAG, delimit(className) + msg + string);
    }

    /**
     * Functions for display verbose level log,
     * it will not be log in ship version device.
     */
    public static void v(String className, String msg) {
        if (!isShipBuild()) {
            Log.v(TAG, delimit(className) + msg);
        }
    }

    /**
     * Functions for display debug level log, it will not be log in ship version device.
     */
    public static void d(String className, String msg) {
        if (!isShipBuild()) {
            Log.d(TAG, delimit(className) + msg);
        }
    }

    /**
     * Functions for display informative level log,
     * it will not be log in ship version device.
     */
    public static void i(String className, String msg) {
        if (!isShipBuild()) {
            Log.i(TAG, delimit(className) + msg);
        }
    }

    /**
     * Functions for display worse state log,
     * it will not be displayed in ship version device.
     */
    public static void w(String className, String msg) {
        if (!isShipBuild()) {
            Log.w(TAG, delimit(className) + msg);
        }
    }

    /**
     * Functions for display error state log,
     * it will not be displayed in ship version device.
     */
    public static void e(String className, String msg) {
        if (!isShipBuild()) {
            Log.e(TAG, delimit(className) + msg);
        }
    }

    public static void d(String className, String msg, Object var) {
        d(className + "@" + hashCode(var), msg);
    }

    public static void i(String className, String msg, Object var) {
        i(className + "@" + hashCode(var), msg);
    }

    /**
     * With commitLog true the message is logged at info level on all builds; with false it behaves
     * like d() and is dropped on ship builds.
     */
    @Deprecated
    public static void d(String className, String msg, boolean commitLog) {
        if (commitLog) {
            Log.i(TAG, delimit(className) + msg);
        } else {
            d(className, msg);
        }
    }

    @Deprecated
    public static void e(String className, String msg, boolean commitLog) {
        if (commitLog) {
            Log.e(TAG, delimit(className) + msg);
        } else {
            e(className, msg);
        }
    }

    public static void perf(String className,String msg, long startTime, Object var) {
        // startTime must come from System.currentTimeMillis(); a value from another clock gives a
        // meaningless span.
        long timeSpan = System.currentTimeMillis() - startTime;

        // With a null var the line uses the bare class name instead of "className@[NULL]".
        if (var == null) {
            dbg(className, msg + ", timeMillis:" + timeSpan);
        } else {
            dbg(className + "@" + Logger.hashCode(var), msg + ", timeMillis:" + timeSpan);
        }
    }

    public static void perf(String className,String msg, long startTime) {
        long timeSpan = System.currentTimeMillis() - startTime;

        dbg(className, msg + ", timeMillis:" + timeSpan);
    }

    public static void perf(String className,String msg, long startTime, String comment) {
        long timeSpan = System.currentTimeMillis() - startTime;

        dbg(className, msg + ", timeMillis:" + timeSpan + TAG_DELIMITER + comment);
    }

    public static void badPerf(String className,long perfBadCondition, String msg, long startTime) {
        long timeSpan = System.currentTimeMillis() - startTime;

        // Logs only when elapsed time reaches the threshold: with 100 ms, a 120 ms span logs and
        // an 80 ms span does not.
        if (timeSpan >= perfBadCondition) {
            dbg(className, "Bad perf - " + msg + ", timeMillis:" + timeSpan);
        }
    }

    public static String getCurrentTimeStamp() {
        LocalDateTime timeNow = LocalDateTime.now();
        // Local time of day with milliseconds and no date, e.g. 14:03:07.042.
        return  timeNow.format(DateTimeFormatter.ofPattern("HH:mm:ss.SSS"));
    }

    private static String delimit(String className) {
        return className + TAG_DELIMITER;
    }

    public static String hashCode(Object object) {
        // Returns [NULL] for a null object instead of throwing.
        return ((object == null) ? TAG_NULL : Integer.toHexString(object.hashCode()));
    }

    public static String makePrivateString(String string) {
        // Null and empty are labelled on every build; only non-empty text becomes [XXX] on ship
        // builds.
        return ((string == null) ? TAG_NULL : (TextUtils.isEmpty(string) ? TAG_EMPTY :
                (IS_SHIP_BUILD ? TAG_PRIVATE : string)));
    }

    public static String makePrivateString(Object object) {
        // Unlike the String overload, this has no empty check, and toString() runs only on
        // non-ship builds.
        return ((object == null) ? TAG_NULL : (IS_SHIP_BUILD ? TAG_PRIVATE : object.toString()));
    }

    public static String checkEmptyString(String string) {
        // Uses the same labels as makePrivateString but never masks the content.
        return ((string == null) ? TAG_NULL : (TextUtils.isEmpty(string) ? TAG_EMPTY : string));
    }

    public static String makeAppendString(String key, String value, boolean addDelimiter) {
        // Null and empty both become [EMPTY], e.g. ("id", null, true) gives ", id:[EMPTY]".
        String valueString = (TextUtils.isEmpty(value) ? TAG_EMPTY : value);
        return ((addDelimiter ? ", " : "") + key + ":" + valueString);
    }

    public static String makeConditionalString(boolean bool, String string) {
        // Returns "" when bool is false or the string is null or empty, so the result can be
        // concatenated without further checks.
        return ((bool && string != null && string.length() >= 1) ? string : "");
    }

}
