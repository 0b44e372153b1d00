/*
 * Thin logging facade that forwards each call to SDKLog, always passing this class's simple name
 * first and the caller's tag last. It also turns throwables into stack-trace text and dumps the
 * fields of an SsfResult error at info level.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.ssf.SsfResult;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class ELog {
    private static final String TAG = ELog.class.getSimpleName();

    public static void d(String message, String tag) {
        SDKLog.d(TAG, message, tag);
    }

    public static void e(String message, String tag) {
        SDKLog.e(TAG, message, tag);
    }

    public static void e(Throwable e, String tag) {
        SDKLog.e(TAG, getStringFromThrowable(e), tag);
    }

    /**
     * Captures the whole printStackTrace output, including any causes, in memory and returns it as
     * one string in the platform default charset.
     */
    public static String getStringFromThrowable(Throwable e) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        e.printStackTrace(new PrintStream(out));
        return out.toString();
    }

    public static void i(String message, String tag) {
        SDKLog.i(TAG, message, tag);
    }

    /**
     * Logs the four error fields as separate info lines; a null result logs one line instead of
     * throwing.
     */
    public static void logErrorResponse(SsfResult result, String tag) {
        if (result != null) {
            i("OnResponse:error httpStatusCode: " + result.httpStatusCode, tag);
            i("OnResponse:error resultCode: " + result.resultCode, tag);
            i("OnResponse:error serverErrorCode: " + result.serverErrorCode, tag);
            i("OnResponse:error serverErrorMsg: " + result.serverErrorMsg, tag);
            return;
        }
        i("SsfResult was null.", tag);
    }

    public static void v(String message, String tag) {
        SDKLog.v(TAG, message, tag);
    }

    public static void w(String message, String tag) {
        SDKLog.w(TAG, message, tag);
    }

    public static void wtf(String message, String tag) {
        SDKLog.wtf(TAG, message, tag);
    }
}
