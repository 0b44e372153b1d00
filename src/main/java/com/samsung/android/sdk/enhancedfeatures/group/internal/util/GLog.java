/*
 * Thin logging facade that passes every call to SDKLog under the fixed tag "GLog", with the
 * caller's own tag sent on as an extra argument.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.util;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;

public class GLog {
    private static final String TAG = "GLog";

    /**
     * The d, i, v and w pairs differ only in an optional object that is passed on unchanged. The e
     * overloads also accept a Throwable in place of the message.
     */
    public static final void d(String message, String tag, Object obj) {
        SDKLog.d(TAG, message, tag, obj);
    }

    public static final void d(String message, String tag) {
        SDKLog.d(TAG, message, tag);
    }

    public static final void e(String message, String tag, Object obj) {
        SDKLog.e(TAG, message, tag, obj);
    }

    public static final void e(String message, String tag) {
        SDKLog.e(TAG, message, tag);
    }

    public static final void e(Throwable e, String tag) {
        SDKLog.e(TAG, e, tag);
    }

    public static final void e(Throwable e, String tag, Object obj) {
        SDKLog.e(TAG, e, tag, obj);
    }

    public static final void i(String message, String tag, Object obj) {
        SDKLog.i(TAG, message, tag, obj);
    }

    public static final void i(String message, String tag) {
        SDKLog.i(TAG, message, tag);
    }

    public static final void v(String message, String tag, Object obj) {
        SDKLog.v(TAG, message, tag, obj);
    }

    public static final void v(String message, String tag) {
        SDKLog.v(TAG, message, tag);
    }

    public static final void w(String message, String tag, Object obj) {
        SDKLog.w(TAG, message, tag, obj);
    }

    public static final void w(String message, String tag) {
        SDKLog.w(TAG, message, tag);
    }

}
