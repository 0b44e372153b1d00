/*
 * Forwards debug, info and error messages to SDKLog under the fixed tag "FLog", passing the
 * message text and the caller's own tag as the next two arguments.
 */
package com.samsung.android.sdk.enhancedfeatures.chat.internal.util;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;

public class FLog {
    private static final String TAG = "FLog";

    public static void d(String tag, String locTag) {
        SDKLog.d(TAG, tag, locTag);
    }

    public static void i(String tag, String locTag) {
        SDKLog.i(TAG, tag, locTag);
    }

    public static void e(String tag, String locTag) {
        SDKLog.e(TAG, tag, locTag);
    }
}
