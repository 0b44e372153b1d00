/*
 * Reads lock-related flags from the hidden framework class LockPatternUtils through reflection, so
 * the code builds without linking against that class. The class, its Context constructor and the
 * isCarrierLockPlusEnabled method are resolved once into static fields when this class loads. Each
 * public method builds a fresh instance from the given Context and invokes one target method with
 * a single int argument. Failed lookups leave these fields null, and ReflectUtil logs the failure
 * instead of throwing.
 */
package com.android.incallui.wrapper;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class LockPatternUtilsWrapper {
    private static final String TAG = "LockPatternUtilsWrapper";
    private static final String CLASS_NAME_LOCK_PATTERN_UTILS = "com.android.internal.widget.LockPatternUtils";

    private static final String IS_CARRIER_LOCK_PLUS_MODE_METHOD = "isCarrierLockPlusEnabled";
    private static final String IS_FMM_LOCK_ENABLED_METHOD = "isFMMLockEnabled";
    private static final String GET_REJECT_MODE_LOCKED_METHOD = "getRejectModeLocked";

    /**
     * Resolved when the class loads and null if the name cannot be loaded; a null class in turn
     * makes the method and constructor lookups below return null.
     */
    private static Class sLockPatternUtilsClass =
            ReflectUtil.classForName(CLASS_NAME_LOCK_PATTERN_UTILS);
    private static Method sMethodIsCarrierLockPlusEnabled = ReflectUtil
            .getMethod(sLockPatternUtilsClass, IS_CARRIER_LOCK_PLUS_MODE_METHOD, Integer.TYPE);
    private static Constructor sLockPatternUtilsConstructor =
            ReflectUtil.getConstructor(sLockPatternUtilsClass, Context.class);

    public static boolean getRejectModeLocked(Context context, int userId) {
        // Looked up again on every call, unlike the carrier-lock method, which is cached in a
        // static field.
        Method method =
                ReflectUtil.getMethod(sLockPatternUtilsClass, GET_REJECT_MODE_LOCKED_METHOD,
                        Integer.TYPE);

        Object callerInstance = null;
        try {
            // A failed construction only logs, leaving callerInstance null, so ReflectUtil.invoke
            // below skips the call and returns null.
            callerInstance = sLockPatternUtilsConstructor.newInstance(context);
        } catch (Exception exception) {
            Log.e(TAG, "Exception occured, instance was not created.");
        }

        boolean res = (boolean) ReflectUtil.invoke(callerInstance, method, userId);
        Log.i(TAG, "getRejectModeLocked: " + res);
        return res;
    }

    public static boolean isCarrierLockPlusEnabled(Context context) {
        Object callerInstance = null;
        try {
            callerInstance = sLockPatternUtilsConstructor.newInstance(context);
        } catch (Exception e) {
            Log.e(TAG, "Exception occured, instance was not created.");
        }

        // The flag is read for the current foreground user rather than for a user id supplied by
        // the caller.
        int currentUser = ActivityManager.getCurrentUser();
        Log.d(TAG, "isCarrierLockPlusEnabled: currentUser = " + currentUser);
        // Stays false when the invoke throws, for example when the method lookup failed and
        // sMethodIsCarrierLockPlusEnabled is null.
        boolean retValue = false;
        try {
            retValue = (boolean) sMethodIsCarrierLockPlusEnabled.invoke(callerInstance, currentUser);
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred, invoking reflection is failed.");
        }

        Log.d(TAG, "isCarrierLockPlusEnabled: retValue = " + retValue);
        return retValue;
    }

    public static boolean isFMMLockEnabled(Context context,int param) {
        Method method = ReflectUtil.getMethod(sLockPatternUtilsClass, IS_FMM_LOCK_ENABLED_METHOD,
                Integer.TYPE);

        Object callerInstance = null;
        try {
            callerInstance = sLockPatternUtilsConstructor.newInstance(context);
        } catch (Exception exception) {
            Log.e(TAG, "Exception occured, instance was not created.");
        }

        // Follows the same flow as getRejectModeLocked, with param passed through unchanged as the
        // single int argument.
        boolean res = (boolean) ReflectUtil.invoke(callerInstance, method, param);
        Log.i(TAG, "isFMMLockEnabled: " + res);
        return res;
    }

}
