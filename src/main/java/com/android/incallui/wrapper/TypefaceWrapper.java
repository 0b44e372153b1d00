package com.android.incallui.wrapper;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * The device maker's per-app font setting, where the platform has it.
 */
public class TypefaceWrapper {
    private static final String TAG = "TypefaceWrapper";

    private static final Method sSetAppTypeface = ReflectUtil.getMethod(Typeface.class,
            "setAppTypeface", Context.class, String.class);

    public static void setAppTypeface(Context context, String packageName) {
        if (sSetAppTypeface == null) {
            return;
        }
        try {
            sSetAppTypeface.invoke(null, context, packageName);
        } catch (Exception e) {
            Log.e(TAG, "setAppTypeface: " + e);
        }
    }
}
