/*
 * Calls hidden static helpers of PhoneNumberUtils through reflection, each resolved once into a
 * static Method when the class loads. Every public method first checks its Method for null and
 * then invokes it with a null receiver. A missing method and a failed call both turn into the same
 * fixed fallback: null for the number string, 7 for the match length, and false for the boolean
 * checks. A caller therefore cannot tell a real false from an unavailable method.
 */
package com.android.incallui.wrapper;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PhoneNumberUtilsWrapper {
    private static final String TAG = "PhoneNumberUtilsWrapper";

    /**
     * Parameter types must match the target signature exactly; a mismatch leaves the field null,
     * and the wrapper then returns its fallback.
     */
    private static Method sExtractNetworkPortionAlt = ReflectUtil.getMethod(PhoneNumberUtils.class,
            "extractNetworkPortionAlt", String.class);

    private static Method sIsLocalEmergencyNumber = ReflectUtil.getMethod(PhoneNumberUtils.class,
            "isLocalEmergencyNumber", Context.class, int.class, String.class);

    private static Method sIsVoiceMailNumber = ReflectUtil.getMethod(PhoneNumberUtils.class,
            "isVoiceMailNumber", int.class, String.class);

    private static Method sGetLTNContactsMatchLength = ReflectUtil.getMethod(
            PhoneNumberUtils.class, "getLTNContactsMatchLength", Context.class);

    private static Method sIsLTNSpecialNumber = ReflectUtil.getMethod(
            PhoneNumberUtils.class, "isLTNSpecialNumber", String.class);

    public static String extractNetworkPortionAlt(String number) {
        if (sExtractNetworkPortionAlt == null) {
            return null;
        }

        try {
            return (String) sExtractNetworkPortionAlt.invoke(null, number);
        } catch (InvocationTargetException | IllegalAccessException e) {
            Log.e(TAG, "Failed to invoke : " + e.getMessage());
            return null;
        }
    }

    /**
     * The missing-method path and the failed-call path both return 7, so the caller gets that
     * length instead of an exception.
     */
    public static int getLTNContactsMatchLength(Context context) {
        if (sGetLTNContactsMatchLength == null) {
            return 7;
        }

        try {
            return (int) sGetLTNContactsMatchLength.invoke(null, context);
        } catch (InvocationTargetException | IllegalAccessException e) {
            Log.e(TAG, "Failed to invoke : " + e.getMessage());
            return 7;
        }
    }

    public static boolean isLTNSpecialNumber(String number) {
        if (sIsLTNSpecialNumber == null) {
            return false;
        }

        try {
            return (boolean) sIsLTNSpecialNumber.invoke(null, number);
        } catch (InvocationTargetException | IllegalAccessException e) {
            Log.e(TAG, "Failed to invoke : " + e.getMessage());
            return false;
        }
    }

    public static boolean isLocalEmergencyNumber(Context context, int subId, String number) {
        if (sIsLocalEmergencyNumber == null) {
            return false;
        }

        try {
            // subId is boxed by invoke's varargs and unboxed by reflection to match the target's
            // int parameter.
            return (boolean) sIsLocalEmergencyNumber.invoke(null, context, subId, number);
        } catch (InvocationTargetException | IllegalAccessException e) {
            Log.e(TAG, "Failed to invoke : " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns false both when the number is not a voicemail number and when the check could not be
     * made at all.
     */
    public static boolean isVoiceMailNumber(int subId, String number) {
        if (sIsVoiceMailNumber == null) {
            return false;
        }

        try {
            return (boolean) sIsVoiceMailNumber.invoke(null, subId, number);
        } catch (InvocationTargetException | IllegalAccessException e) {
            Log.e(TAG, "Failed to invoke : " + e.getMessage());
            return false;
        }
    }
}
