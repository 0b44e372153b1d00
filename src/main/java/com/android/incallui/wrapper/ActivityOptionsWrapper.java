/*
 * Calls the hidden ActivityOptions.setLaunchDisplayId through a Method looked up once at class
 * load, so an options object can be tied to a display id.
 */
package com.android.incallui.wrapper;

import android.app.ActivityOptions;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Wrapper class for hidden Framework ActivityOptions API
 */
public class ActivityOptionsWrapper {
	private static final String TAG = "ActivityOptionsWrapper";

	private static final String CLASS_PATH = "android.app.ActivityOptions";

	private static Method sMethodsetLaunchDisplayId = null;

	static {
		Class<?> base = ReflectUtil.classForName(CLASS_PATH);
		sMethodsetLaunchDisplayId = ReflectUtil.getMethod(base, "setLaunchDisplayId", int.class);
	}

	public static ActivityOptions setLaunchDisplayId(ActivityOptions activityOptions,
			int launchDisplayId) {
		ActivityOptions retActivityOptions = null;

		// The broad catch also covers a missing method: invoking a null sMethodsetLaunchDisplayId
		// throws NullPointerException, which is caught and yields null.
		try {
			retActivityOptions = (ActivityOptions) sMethodsetLaunchDisplayId.invoke(
					activityOptions, launchDisplayId);
		} catch (Exception e) {
			Log.e(TAG, "setLaunchDisplayId: " + e);
		}

		// Callers get whatever the hidden method returned, cast to ActivityOptions, or null on any
		// failure.
		return retActivityOptions;
	}
}
