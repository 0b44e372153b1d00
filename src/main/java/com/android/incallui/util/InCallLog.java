/*
 * Writes in-call log messages at info level through android.util.Log, under the tag "InCallLog-"
 * followed by a category prefix, the caller's name and a trailing space.
 */
package com.android.incallui.util;

import android.util.Log;

public class InCallLog {
    private static String TAG = "InCallLog-";

    public static void activity(String log) {
        always("InCallActivity", log);
    }

    public static void activity(String where, String log) {
        always("InCallActivity-" + where, log);
    }

    public static void call(String where, String log) {
        always(where, log);
    }

    public static void telecom(String where, String log) {
        always("Telecom-" + where, log);
    }

    public static void flow(String where, String log) {
        always("FLOW-" + where, log);
    }

    /**
     * For example, flow("Dial", msg) logs under the tag "InCallLog-FLOW-Dial ".
     */
    private static void always(String tag, String log) {
        Log.i(TAG + tag + " ", log);
    }
}
