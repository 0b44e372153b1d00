/*
 * Calls the InputMethodManager methods focusIn(View) and focusOut(View) through reflection,
 * looking both up once when the class loads. A call is skipped with a log line when the view is
 * null or the lookup found nothing. Reflection errors during a call are logged rather than thrown.
 */
package com.android.incallui.wrapper;

import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InputMethodManagerWrapper {
    private static final String CLASS_PATH = "android.view.inputmethod.InputMethodManager";

    private static final String LOG_TAG = "InputMethodManagerWrapper";

    private static Class baseClass;

    private static Method sMethodFocusIn;

    private static Method sMethodFocusOut;

    static {
        baseClass = null;

        baseClass = ReflectUtil.classForName(CLASS_PATH);

        // Resolved once in the static block and shared by every call; a null here turns focusIn
        // and focusOut into no-ops.
        sMethodFocusIn = ReflectUtil.getMethod(baseClass, "focusIn", View.class);
        sMethodFocusOut = ReflectUtil.getMethod(baseClass, "focusOut", View.class);
    }

    public static void focusIn(InputMethodManager inputMethodManager, View v) {
        if (v == null || sMethodFocusIn == null) {
            Log.d(LOG_TAG, "sMethodFocusIn or view is null");
            return;
        }

        try {
            // Invoked on the caller's manager instance. An exception thrown inside focusIn arrives
            // wrapped in InvocationTargetException and is only logged.
            sMethodFocusIn.invoke(inputMethodManager, v);
        } catch (InvocationTargetException | IllegalAccessException e) {
            Log.e(LOG_TAG, "Failed to focusIn invoke : " + e.getMessage());
        }
    }

    public static void focusOut(InputMethodManager inputMethodManager, View v) {
        if (v == null || sMethodFocusOut == null) {
            Log.d(LOG_TAG, "sMethodFocusOut or view is null");
            return;
        }

        try {
            sMethodFocusOut.invoke(inputMethodManager, v);
        } catch (InvocationTargetException | IllegalAccessException e) {
            Log.e(LOG_TAG, "Failed to focusOut invoke : " + e.getMessage());
        }
    }
}
