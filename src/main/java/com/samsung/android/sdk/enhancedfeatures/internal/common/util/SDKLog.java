/*
 * Gives the SDK one static logging entry point that forwards each v, d, i, w, e and wtf call to
 * CommonLog with its arguments unchanged. Loading the class first runs CommonLog.init with a fixed
 * label, so no forwarded call can come before it. The ship-build flag is read once at class load,
 * and debugStr uses it to mask values before they are logged on such builds.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.apiInterface.SystemPropertiesRef;
import com.samsung.android.sdk.ssf.common.util.CommonLog;

public class SDKLog {
    /**
     * Read once from the ro.product_ship system property; only the value true, in any letter case,
     * turns on masking in debugStr.
     */
    private static final String mShipBuild = SystemPropertiesRef.get("ro.product_ship");

    static {
        // Runs once, when the class is first used, before any forwarding method below can be
        // called.
        CommonLog.init("EFSDK_1.3.14");
    }

    public static void v(String logTag, String message) {
        CommonLog.v(logTag, message);
    }

    /**
     * The head/tail and head/body/tail overloads pass the pieces to CommonLog separately rather
     * than joining them here.
     */
    public static void v(String logTag, String headMessage,
            String tailMessage) {
        CommonLog.v(logTag, headMessage, tailMessage);
    }

    public static void v(String logTag, String headMessage, Object tailMessage) {
        CommonLog.v(logTag, headMessage, tailMessage);
    }

    public static void v(String logTag, String headMessage,
            String body, Object tailMessage) {
        CommonLog.v(logTag, headMessage, body, tailMessage);
    }

    public static void d(String logTag, String message) {
        CommonLog.d(logTag, message);
    }

    public static void d(String logTag, String headMessage,
            String tailMessage) {
        CommonLog.d(logTag, headMessage, tailMessage);
    }

    public static void d(String logTag, String headMessage, Object tailMessage) {
        CommonLog.d(logTag, headMessage, tailMessage);
    }

    public static void d(String logTag, String headMessage,
            String body, Object tailMessage) {
        CommonLog.d(logTag, headMessage, body, tailMessage);
    }

    public static void i(String logTag, String message) {
        CommonLog.i(logTag, message);
    }

    public static void i(String logTag, String headMessage,
            String tailMessage) {
        CommonLog.i(logTag, headMessage, tailMessage);
    }

    public static void i(String logTag, String headMessage, Object tailMessage) {
        CommonLog.i(logTag, headMessage, tailMessage);
    }

    public static void i(String logTag, String headMessage,
            String body, Object tailMessage) {
        CommonLog.i(logTag, headMessage, body, tailMessage);
    }

    public static void w(String logTag, String message) {
        CommonLog.w(logTag, message);
    }

    public static void w(String logTag, String headMessage,
            String tailMessage) {
        CommonLog.w(logTag, headMessage, tailMessage);
    }

    public static void w(String logTag, String headMessage, Object tailMessage) {
        CommonLog.w(logTag, headMessage, tailMessage);
    }

    public static void w(String logTag, String headMessage,
            String body, Object tailMessage) {
        CommonLog.w(logTag, headMessage, body, tailMessage);
    }

    public static void e(String logTag, String message) {
        CommonLog.e(logTag, message);
    }

    public static void e(String logTag, String headMessage,
            String tailMessage) {
        CommonLog.e(logTag, headMessage, tailMessage);
    }

    public static void e(String logTag, String headMessage, Object tailMessage) {
        CommonLog.e(logTag, headMessage, tailMessage);
    }

    public static void e(String logTag, String headMessage,
            String body, Object tailMessage) {
        CommonLog.e(logTag, headMessage, body, tailMessage);
    }

    /**
     * The Throwable overloads without a tag pass no tag to CommonLog; the tagged ones follow
     * further down.
     */
    public static void e(Throwable e, String message) {
        CommonLog.e(e, message);
    }

    public static void e(Throwable e, String headMessage, Object tailMessage) {
        CommonLog.e(e, headMessage, tailMessage);
    }

    public static void e(String logTag, Throwable e, String message) {
        CommonLog.e(logTag, e, message);
    }

    public static void e(String logTag, Throwable e, String headMessage,
            Object tailMessage) {
        CommonLog.e(logTag, e, headMessage, tailMessage);
    }

    public static void wtf(String logTag, String message) {
        CommonLog.wtf(logTag, message);
    }

    public static void wtf(String logTag, String headMessage, String tailMessage) {
        CommonLog.wtf(logTag, headMessage, tailMessage);
    }

    /**
     * Hides all but the last four characters on ship builds: 0123456789 becomes XXXX...6789, and a
     * value of four characters or fewer becomes XXXX. Null or empty input, and any input on other
     * builds, is returned unchanged.
     */
    public static String debugStr(String msg) {
        boolean isTrue = "true".equalsIgnoreCase(mShipBuild);
        if (isTrue) {
            if (!TextUtils.isEmpty(msg)) {
                int len = msg.length();
                int showLen = 4;
                if (len > showLen) {
                    msg = "XXXX..." + msg.substring(len - showLen, len);
                } else {
                    msg = "XXXX";
                }
            }
        }
        return msg;
    }
}
