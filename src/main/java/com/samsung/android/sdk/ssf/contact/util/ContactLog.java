/*
 * Gives the contact code one place to log: each static method passes its arguments unchanged to
 * the CommonLog method of the same level, always putting the shared SUB_TAG first so messages from
 * this module carry one label. The tag is class-wide state, so setSubTag changes the label of
 * every later call from any caller.
 */
package com.samsung.android.sdk.ssf.contact.util;

import com.samsung.android.sdk.ssf.common.util.CommonLog;

/**
 * Common log utility
 *
 */
public class ContactLog {

    /**
     * Static and not final so that setSubTag can replace it; it stays "ContactLog" until then.
     */
    private static String SUB_TAG = "ContactLog";

    public static final void v(String funcname, String msg) {
        CommonLog.v(SUB_TAG, funcname, msg);
    }

    public static final void v(String funcname, String format, Object arg) {
        CommonLog.v(SUB_TAG, funcname, format, arg);
    }

    public static final void e(String funcname, String msg) {
        CommonLog.e(SUB_TAG, funcname, msg);
    }

    public static final void e(String funcname, String format, Object arg) {
        CommonLog.e(SUB_TAG, funcname, format, arg);
    }

    public static final void d(String funcname, String msg) {
        CommonLog.d(SUB_TAG, funcname, msg);
    }

    public static final void d(String funcname, String format, Object arg) {
        CommonLog.d(SUB_TAG, funcname, format, arg);
    }

    public static final void i(String funcname, String msg) {
        CommonLog.i(SUB_TAG, funcname, msg);
    }

    public static final void i(String funcname, String format, Object arg) {
        CommonLog.i(SUB_TAG, funcname, format, arg);
    }

    public static final void w(String funcname, String msg) {
        CommonLog.w(SUB_TAG, funcname, msg);
    }

    public static final void w(String funcname, String format, Object arg) {
        CommonLog.w(SUB_TAG, funcname, format, arg);
    }


    /**
     * These Throwable overloads share their names with the String ones, so a call such as e(null,
     * "msg") does not compile until the null is cast to one of the two types.
     */
    public static final void e(Throwable tr, String msg) {
        CommonLog.e(SUB_TAG, tr, msg);
    }

    public static final void e(Throwable tr, String format, Object arg) {
        CommonLog.e(SUB_TAG, tr, format, arg);
    }


    public static final void wtf(String funcname, String msg) {
        CommonLog.wtf(SUB_TAG, funcname, msg);
    }

    public static final void setSubTag(String subTag) {
        SUB_TAG = subTag;
    }
}
