/*
 * Lazily created singleton that prints messages to standard output, either alone or as "tag:
 * message"; the instance holds no state.
 */
package com.android.incallui.common.logmodule;

public class UnitTestLogger {
    private static UnitTestLogger sInstance = null;

    public static UnitTestLogger getInstance() {
        if (sInstance == null) {
            sInstance = new UnitTestLogger();
        }

        return sInstance;
    }

    public void println(String message) {
        System.out.println(message);
    }

    public void println(String tag, String message) {
        System.out.println(tag + ": " + message);
    }
}
