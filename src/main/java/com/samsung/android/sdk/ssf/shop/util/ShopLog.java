/*
 * Static logging facade for the shop module that forwards each level to CommonLog, prefixing every
 * call with the current sub-tag. ShopResponseListener logs its error handling through the info and
 * error overloads. Each level has a variant with an extra tag object, and error also accepts a
 * Throwable. The sub-tag is one static field shared by every caller, so changing it affects all
 * later shop logging.
 */
package com.samsung.android.sdk.ssf.shop.util;

import com.samsung.android.sdk.ssf.common.util.CommonLog;

public class ShopLog {
    /**
     * Non-final so setSubTag can swap it; it defaults to "ShopLog".
     */
    private static String SUB_TAG = "ShopLog";

    public static final void d(String methodName, String log) {
        CommonLog.d(SUB_TAG, methodName, log);
    }

    public static final void d(String methodName, String log, Object tag) {
        CommonLog.d(SUB_TAG, methodName, log, tag);
    }

    public static final void e(String methodName, String log) {
        CommonLog.e(SUB_TAG, methodName, log);
    }

    public static final void e(String methodName, String log, Object tag) {
        CommonLog.e(SUB_TAG, methodName, log, tag);
    }

    /**
     * Here the second argument is a detail message rather than a method name, passed along with
     * the exception.
     */
    public static final void e(Throwable tr, String detailMessage) {
        CommonLog.e(SUB_TAG, tr, detailMessage);
    }

    public static final void e(Throwable tr, String detailMessage, Object tag) {
        CommonLog.e(SUB_TAG, tr, detailMessage, tag);
    }

    public static final void i(String methodName, String log) {
        CommonLog.i(SUB_TAG, methodName, log);
    }

    public static final void i(String methodName, String log, Object tag) {
        CommonLog.i(SUB_TAG, methodName, log, tag);
    }

    public static final void v(String methodName, String log) {
        CommonLog.v(SUB_TAG, methodName, log);
    }

    public static final void v(String methodName, String log, Object tag) {
        CommonLog.v(SUB_TAG, methodName, log, tag);
    }

    public static final void w(String methodName, String log) {
        CommonLog.w(SUB_TAG, methodName, log);
    }

    public static final void w(String methodName, String log, Object tag) {
        CommonLog.w(SUB_TAG, methodName, log, tag);
    }

    public static final void wtf(String methodName, String log) {
        CommonLog.wtf(SUB_TAG, methodName, log);
    }

    /**
     * Affects every subsequent call through this class, since the field is static and shared.
     */
    public static final void setSubTag(String subTag) {
        SUB_TAG = subTag;
    }
}
