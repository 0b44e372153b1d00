/*
 * Calls keyguardWaitingForActivityDrawn on an activity manager object by reflection, looking the
 * method up once when the class loads. The call is skipped when the lookup failed or no instance
 * was given, and an invoke failure is only logged.
 */
package com.android.incallui.wrapper;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class IActivityManagerWrapper {

    private static final String CLASS_PATH = "android.app.IActivityManager";

    private static final String TAG = "IActivityManagerWrapper";

    private static Method sMethodKeyguardWaitingForActivityDrawn =
            ReflectUtil.getMethod(
                    ReflectUtil.classForName(CLASS_PATH), "keyguardWaitingForActivityDrawn");

    private Object mInstance;

    /**
     * Package-private; the caller supplies the underlying manager object.
     */
    IActivityManagerWrapper(Object instance) {
        mInstance = instance;
    }

    public void keyguardWaitingForActivityDrawn() {
        if (sMethodKeyguardWaitingForActivityDrawn == null || mInstance == null) {
            return;
        }

        try {
            sMethodKeyguardWaitingForActivityDrawn.invoke(mInstance);
        } catch (InvocationTargetException | IllegalAccessException e) {
            Log.e(TAG, "Failed to invoke : " + e.getMessage());
        }
    }
}
