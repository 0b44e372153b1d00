/*
 * Routes the social module's logging through SDKLog under the fixed tag "SocialLog", with static
 * methods for the d, e, i, v and w levels. Each method forwards its arguments unchanged; the
 * overloads take a plain message, a format with one entity, or, for errors only, a Throwable.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.util;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;

public class SocialLog {
    /**
     * Passed as the tag on every call, so all social entries share one tag for filtering.
     */
    private static final String TAG = "SocialLog";

    public static final void d(String methodName, String message) {
        SDKLog.d(TAG, methodName, message);
    }

    public static final void d(String methodName, String format, Object entity) {
        SDKLog.d(TAG, methodName, format, entity);
    }

    public static final void e(String methodName, String message) {
        SDKLog.e(TAG, methodName, message);
    }

    public static final void e(String methodName, String format, Object entity) {
        SDKLog.e(TAG, methodName, format, entity);
    }

    /**
     * The Throwable comes before methodName here, matching the argument order of the SDKLog.e call
     * it forwards to.
     */
    public static final void e(Throwable tr, String methodName) {
        SDKLog.e(TAG, tr, methodName);
    }

    public static final void e(Throwable tr, String methodName, Object entity) {
        SDKLog.e(TAG, tr, methodName, entity);
    }

    public static final void i(String methodName, String message) {
        SDKLog.i(TAG, methodName, message);
    }

    public static final void i(String methodName, String format, Object entity) {
        SDKLog.i(TAG, methodName, format, entity);
    }

    public static final void v(String methodName, String message) {
        SDKLog.v(TAG, methodName, message);
    }

    public static final void v(String methodName, String format, Object entity) {
        SDKLog.v(TAG, methodName, format, entity);
    }

    public static final void w(String methodName, String message) {
        SDKLog.w(TAG, methodName, message);
    }

    public static final void w(String methodName, String format, Object entity) {
        SDKLog.w(TAG, methodName, format, entity);
    }
}
