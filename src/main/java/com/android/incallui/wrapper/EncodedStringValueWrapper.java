/*
 * Creates and reads an encoded string value from the MMS pdu library by reflection. The
 * constructor builds the hidden object from a charset and raw bytes, and getString returns its
 * text. The class, constructor and method are looked up once in the static block; if any is
 * missing, the wrapper holds null and getString returns null.
 */
package com.android.incallui.wrapper;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EncodedStringValueWrapper {

    private static final String CLASS_PATH = "com.google.android.mms.pdu.EncodedStringValue";

    private static final String TAG = "EncodedStringValue";

    private static Method sMethodGetString;
    private static Constructor sConstructor;

    private Object mInstance = null;

    static {
        Class clazz = ReflectUtil.classForName(CLASS_PATH);
        sMethodGetString = ReflectUtil.getMethod(clazz, "getString");
        // The constructor is looked up with the exact (int, byte[]) parameter list; the code
        // treats a null result as unavailable.
        sConstructor = ReflectUtil.getConstructor(clazz, int.class, byte[].class);
    }

    public EncodedStringValueWrapper(int charset, byte[] value) {
        Object instance = null;
        try {
            // A failed lookup and a throwing constructor both leave mInstance null, so the wrapper
            // can still be used and getString simply returns null.
            instance = sConstructor == null ? null : sConstructor.newInstance(charset, value);
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
            Log.e(TAG, "Failed to newInstance : " + e.getMessage());
        }
        mInstance = instance;
    }

    public String getString() {
        String value = null;
        if (sMethodGetString == null || mInstance == null) {
            return null;
        }

        try {
            value = (String) sMethodGetString.invoke(mInstance);
        } catch (InvocationTargetException | IllegalAccessException e) {
            Log.e(TAG, "Failed to invoke : " + e.getMessage());
        }
        return value;
    }
}
