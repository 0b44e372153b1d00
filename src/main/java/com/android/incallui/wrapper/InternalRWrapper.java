/*
 * Reads integer resource IDs from the platform's internal R classes by reflection and exposes them
 * as static constants, grouped like R's nested classes.
 */
package com.android.incallui.wrapper;

import android.util.Log;

import java.lang.reflect.Field;

public class InternalRWrapper {
    private static final String TAG = "InternalRWrapper";

    /**
     * Loads the class by name and reads the static field with get(null). A missing class, a
     * missing field or an access failure leaves the result at 0.
     */
    private static int getValue(String className, String fieldName) {
        int value = 0;
            try {
                Class<?> cls = Class.forName(className);
                Field field = ReflectUtil.getDeclaredField(cls, fieldName, true);
                if (field != null) {
                    value = (Integer) field.get(null);
                    Log.d(TAG, fieldName + ": " + value);
                }
            } catch (ClassNotFoundException | IllegalAccessException e) {
                Log.e(TAG, "getValue: " + e);
            }
        return value;
    }

    public static class attr {
        /**
         * Computed by getValue when this nested class is first initialized, not at compile time,
         * so it is 0 if the lookup failed.
         */
        public static final int buttonStyle = getValue("com.android.internal.R$attr", "buttonStyle");
    }

    public static class bool {
        public static final int config_showNavigationBar = getValue("com.android.internal.R$bool", "config_showNavigationBar");
    }
}
