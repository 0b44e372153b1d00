/*
 * Reaches the hidden ActivityManagerNative.getDefault through reflection and wraps the result in
 * IActivityManagerWrapper. The method is looked up once, in the static block.
 */
package com.android.incallui.wrapper;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ActivityManagerNativeWrapper {
	private static final String TAG = "ActivityManagerNativeWrapper";

	private static final String CLASS_PATH = "android.app.ActivityManagerNative";

	private static Method sMethodGetDefault = null;

	static {
		Class<?> base = ReflectUtil.classForName(CLASS_PATH);

		sMethodGetDefault = ReflectUtil.getMethod(base, "getDefault");
	}

	public static IActivityManagerWrapper getDefault() {
		// getDefault skips the call when the lookup in the static block left this null.
		if (sMethodGetDefault != null) {
			try {
				// The method is static, so the receiver passed to invoke is null.
				return new IActivityManagerWrapper(sMethodGetDefault.invoke(null));
			} catch (InvocationTargetException
					| IllegalAccessException e) {
				Log.e(TAG, "Failed to invoke : " + e.getMessage());
			}
		}
		// Null is returned when the method was not found or the call threw, so callers must check
		// the result.
		return null;
	}
}
