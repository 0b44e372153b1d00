/*
 * Static logging facade for the file module. Each method forwards to the CommonLog method of the
 * same level and puts the shared SUB_TAG before the caller's message or Throwable and tracer. Any
 * extra object is passed through as given.
 */
package com.samsung.android.sdk.ssf.file.util;

import com.samsung.android.sdk.ssf.common.util.CommonLog;

public class FileLog {

    /**
     * Static and mutable, so one value is shared by every caller in the process until setSubTag
     * replaces it.
     */
    private static String SUB_TAG = "FileLog";

    public final static void i(String msg, String tracer) {
        CommonLog.i(SUB_TAG, msg, tracer);
    }

    public final static void i(String msg, String tracer, Object input) {
        CommonLog.i(SUB_TAG, msg, tracer, input);
    }

    public final static void d(String msg, String tracer) {
        CommonLog.d(SUB_TAG, msg, tracer);
    }

    public final static void d(String msg, String tracer, Object input) {
        CommonLog.d(SUB_TAG, msg, tracer, input);
    }

    public final static void e(String msg, String tracer) {
        CommonLog.e(SUB_TAG, msg, tracer);
    }

    public final static void e(String msg, String tracer, Object error) {
        CommonLog.e(SUB_TAG, msg, tracer, error);
    }

    /**
     * Throwable overloads let callers log an exception without building a message, as
     * FileResponseListener does with an error's cause.
     */
    public final static void e(Throwable e, String tracer) {
        CommonLog.e(SUB_TAG, e, tracer);
    }

    public final static void e(Throwable e, String tracer, Object error) {
        CommonLog.e(SUB_TAG, e, tracer, error);
    }

    public final static void w(String msg, String tracer) {
        CommonLog.w(SUB_TAG, msg, tracer);
    }

    public final static void w(String msg, String tracer, Object input) {
        CommonLog.w(SUB_TAG, msg, tracer, input);
    }

    public final static void v(String msg, String tracer) {
        CommonLog.v(SUB_TAG, msg, tracer);
    }

    public final static void v(String msg, String tracer, Object input) {
        CommonLog.v(SUB_TAG, msg, tracer, input);
    }

    public final static void wtf(String msg, String tracer) {
        CommonLog.wtf(SUB_TAG, msg, tracer);
    }

    /**
     * Affects every later call from any caller, not just the one that sets it.
     */
    public final static void setSubTag(String tag) {
        SUB_TAG = tag;
    }
}
