/*
 * Calls hidden PowerManager and WakeLock methods through reflection, with each Method resolved
 * once when the class loads. The wrappers return nothing and catch every exception, including the
 * NullPointerException from a missing Method. A missing method therefore makes the call a logged
 * no-op.
 */
package com.android.incallui.wrapper;

import android.os.PowerManager;
import android.util.Log;

import java.lang.reflect.Method;

public class PowerManagerWrapper {
    private static final String TAG = "PowerManagerWrapper";

    /**
     * Long.TYPE selects the overload that takes a primitive long; looking up with Long.class would
     * not match it.
     */
    private static Method sMethodWakeUp = ReflectUtil.getMethod(PowerManager.class, "wakeUp",
            Long.TYPE);

    private static Method sMethodUserActivity = ReflectUtil.getMethod(PowerManager.class,
            "userActivity", Long.TYPE, Boolean.TYPE);

    private static Method sSetProximityDebounceTime =
            ReflectUtil.getMethod(
                    PowerManager.WakeLock.class,
                    "setProximityDebounceTime", Integer.TYPE, Integer.TYPE);

    /**
     * off and on are passed in that order as the two int arguments on the given wake lock.
     */
    public static void setProximityDebounceTime(PowerManager.WakeLock wakeLock, int off, int on) {
        try {
            sSetProximityDebounceTime.invoke(wakeLock, off, on);
        } catch (Exception e) {
            Log.e(TAG, "setProximityDebounceTime: " + e);
        }
    }

    public static void userActivity(PowerManager powerManager, long when, boolean noChangeLights) {
        try {
            sMethodUserActivity.invoke(powerManager, when, noChangeLights);
        } catch (Exception e) {
            Log.e(TAG, "userActivity: " + e);
        }
    }

    public static void wakeUp(PowerManager powerManager, long when) {
        try {
            sMethodWakeUp.invoke(powerManager, when);
        } catch (Exception e) {
            Log.e(TAG, "wakeUp: " + e);
        }
    }
}
