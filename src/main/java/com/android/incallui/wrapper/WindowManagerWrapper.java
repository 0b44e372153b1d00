package com.android.incallui.wrapper;

import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * Window attributes that are hidden from apps.
 */
public class WindowManagerWrapper {

    public static class LayoutParams {
        public static final int INPUT_FEATURE_DISABLE_USER_ACTIVITY =
                WindowManager.LayoutParams.INPUT_FEATURE_DISABLE_USER_ACTIVITY;

        /**
         * Sets the flag in the named int field of the window attributes.
         */
        public static void addFlag(WindowManager.LayoutParams params, String fieldName, int flag) {
            Field field = ReflectUtil.getField(WindowManager.LayoutParams.class, fieldName);
            Object value = ReflectUtil.getFieldValue(params, null, field);
            if (value instanceof Integer) {
                ReflectUtil.setFieldValue(params, field, (Integer) value | flag);
            }
        }

        /**
         * Clears the flag in the named int field of the window attributes.
         */
        public static void removeFlag(WindowManager.LayoutParams params, String fieldName,
                int flag) {
            Field field = ReflectUtil.getField(WindowManager.LayoutParams.class, fieldName);
            Object value = ReflectUtil.getFieldValue(params, null, field);
            if (value instanceof Integer) {
                ReflectUtil.setFieldValue(params, field, (Integer) value & ~flag);
            }
        }
    }
}
