/*
 * Static logging facade that forwards each call to the matching CommonLog method and puts one
 * shared SUB_TAG ahead of the caller's own tag or throwable.
 */
package com.samsung.android.sdk.ssf.social.util;

import com.samsung.android.sdk.ssf.common.util.CommonLog;

public class SocialLog {

    /**
     * Static and mutable: setSubTag replaces it for all later calls from every caller, and
     * messages already passed on keep the old value.
     */
    private static String SUB_TAG = "SocialLog";

    public static final void d(String subTag, String message) {
        CommonLog.d(SUB_TAG, subTag, message);
    }

    public static final void d(String subTag, String format, Object message) {
        CommonLog.d(SUB_TAG, subTag, format, message);
    }

    public static final void e(String subTag, String message) {
        CommonLog.e(SUB_TAG, subTag, message);
    }

    public static final void e(String subTag, String format, Object msg) {
        CommonLog.e(SUB_TAG, subTag, format, msg);
    }

    /**
     * The throwable overloads pass no caller sub tag, only SUB_TAG, the throwable and the message.
     */
    public static final void e(Throwable tr, String msg) {
        CommonLog.e(SUB_TAG, tr, msg);
    }

    public static final void e(Throwable tr, String msg, Object obj) {
        CommonLog.e(SUB_TAG, tr, msg, obj);
    }

    public static final void i(String subTag, String message) {
        CommonLog.i(SUB_TAG, subTag, message);
    }

    public static final void i(String subTag, String message, Object msg) {
        CommonLog.i(SUB_TAG, subTag, message, msg);
    }

    public static final void setSubTag(String sub){
        SUB_TAG = sub;
    }

    public static final void v(String subTag, String message) {
        CommonLog.v(SUB_TAG, subTag, message);
    }

    public static final void v(String subTag, String message, Object obj) {
        CommonLog.v(SUB_TAG, subTag, message, obj);
    }

    public static final void w(String subTag, String message) {
        CommonLog.w(SUB_TAG, subTag, message);
    }

    public static final void w(String subTag, String message, Object obj) {
        CommonLog.w(SUB_TAG, subTag, message, obj);
    }

    /**
     * Unlike the other levels, wtf has no overload that takes an extra format argument.
     */
    public static final void wtf(String subTag, String message) {
        CommonLog.wtf(SUB_TAG, subTag, message);
    }
}
