/*
 * Exposes a static getBytes(String) method of a PDU persister class that is found by name at run
 * time. It returns null when the class or method is missing or when the call fails.
 */
package com.android.incallui.wrapper;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PduPersisterWrapper {
    private static final String CLASS_PATH = "com.google.android.mms.pdu.PduPersister";
    private static final String TAG = "PduPersisterWrapper";
    private static Method sMethodGetBytes = ReflectUtil.getMethod(
            ReflectUtil.classForName(CLASS_PATH), "getBytes",  String.class);

    public static byte[] getBytes(String data) {
        if (sMethodGetBytes == null) {
            return null;
        }

        byte[] result = null;
        try {
            // The target is static, so invoke gets a null receiver; an exception thrown inside
            // getBytes arrives wrapped in InvocationTargetException and ends as a null result.
            result = (byte[]) sMethodGetBytes.invoke(null, data);
        } catch (InvocationTargetException | IllegalAccessException e) {
            Log.e(TAG, "Failed to invoke : " + e.getMessage());
        }
        return result;
    }
}
