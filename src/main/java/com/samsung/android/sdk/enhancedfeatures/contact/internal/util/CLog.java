/*
 * Logging front end for the contact module. Every method passes its arguments unchanged to the
 * SDKLog method of the same name and adds the fixed tag in TAG as the first argument, so callers
 * never supply a tag themselves.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.util;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;

public class CLog {
    /**
     * Every SDKLog call made through this class gets this tag, whatever class name the caller
     * passes, so all output from these helpers shares one tag.
     */
    private static final String TAG = "CLog";

    public final static void d(String classSimpleName, String msg) {
        SDKLog.d(TAG, classSimpleName, msg);
    }

    public final static void d(String classSimpleName, String methodName, Object msg) {
        SDKLog.d(TAG, classSimpleName, methodName, msg);
    }

    public final static void i(String classSimpleName, String msg) {
        SDKLog.i(TAG, classSimpleName, msg);
    }

    public final static void i(String classSimpleName, String methodName, Object msg) {
        SDKLog.i(TAG, classSimpleName, methodName, msg);
    }

    public final static void e(String classSimpleName, String msg) {
        SDKLog.e(TAG, classSimpleName, msg);
    }

    /**
     * In the overloads that take a Throwable, it comes before the class name, following SDKLog's
     * argument order.
     */
    public final static void e(Throwable exception, String classSimpleName) {
        SDKLog.e(TAG, exception, classSimpleName);
    }

    public final static void e(Throwable exception, String classSimpleName, Object msg) {
        SDKLog.e(TAG, exception, classSimpleName, msg);
    }

    public final static void e(String classSimpleName, String methodName, Object msg) {
        SDKLog.e(TAG, classSimpleName, methodName, msg);
    }

    public final static void w(String classSimpleName, String msg) {
        SDKLog.w(TAG, classSimpleName, msg);
    }

    public final static void w(String classSimpleName, String methodName, Object msg) {
        SDKLog.w(TAG, classSimpleName, methodName, msg);
    }

    public final static void v(String classSimpleName, String msg) {
        SDKLog.v(TAG, classSimpleName, msg);
    }

    public final static void v(String classSimpleName, String methodName, Object msg) {
        SDKLog.v(TAG, classSimpleName, methodName, msg);
    }

}
