/*
 * Reads SlidingDrawer styleable attribute values from the framework's internal android.R$styleable
 * class by reflection, so they can be used like public resource constants. Each field of the
 * nested styleable class is filled once, when that class initialises: getValues supplies the
 * attribute array and getValue supplies each single index. A failed lookup logs the error and
 * leaves a fallback value instead of throwing.
 */
package com.android.incallui.wrapper;

import android.util.Log;

import java.lang.reflect.Field;

public class AndroidRWrapper {
	private static final String TAG = "AndroidRWrapper";

	public static class styleable {
		/**
		 * The array is the attribute set passed when obtaining styled attributes, and the int
		 * fields below are indexes into it.
		 */
		public static final int[] SlidingDrawer = getValues("android.R$styleable",
				"SlidingDrawer");
		public static final int SlidingDrawer_content = getValue(
				"android.R$styleable", "SlidingDrawer_content");
		public static final int SlidingDrawer_handle = getValue(
				"android.R$styleable", "SlidingDrawer_handle");
		public static final int SlidingDrawer_topOffset = getValue(
				"android.R$styleable", "SlidingDrawer_topOffset");
		public static final int SlidingDrawer_bottomOffset = getValue(
				"android.R$styleable", "SlidingDrawer_bottomOffset");
		public static final int SlidingDrawer_orientation = getValue(
				"android.R$styleable", "SlidingDrawer_orientation");
		public static final int SlidingDrawer_allowSingleTap = getValue(
				"android.R$styleable", "SlidingDrawer_allowSingleTap");
		public static final int SlidingDrawer_animateOnClick = getValue(
				"android.R$styleable", "SlidingDrawer_animateOnClick");
	}

	private static int getValue(String className, String fieldName) {
		// Falls back to 0 when the class is missing, the field is not found, or it cannot be read.
		int value = 0;
		try {
			Class<?> classType = Class.forName(className);
			Field field = ReflectUtil.getDeclaredField(classType, fieldName, true);
			if (field != null) {
				// The field is static, so it is read with a null target. The Integer cast unboxes
				// the stored int constant.
				value = (Integer) field.get(null);
				Log.d(TAG, fieldName + ": " + value);
			}
		} catch (ClassNotFoundException | IllegalAccessException e) {
			Log.e(TAG, "getValue: " + e);
		}

		return value;
	}

	private static int[] getValues(String className, String fieldName) {
		// The fallback is a one-element array holding 0, so value[0] in the log line and in
		// callers works on the failure path too.
		int[] value = {0};
		try {
			Class<?> classType = Class.forName(className);
			Field field = ReflectUtil.getDeclaredField(classType, fieldName, true);
			if (field != null) {
				value = (int[]) field.get(null);
				Log.d(TAG, fieldName + ": " + value[0]);
			}
		} catch (ClassNotFoundException | IllegalAccessException e) {
			Log.e(TAG, "getValues: " + e);
		}

		return value;
	}
}
