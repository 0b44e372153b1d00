/*
 * Detects the current country through a hidden platform class reached by reflection.
 * getSystemService wraps the service object, and detectCountry calls its detectCountry method and
 * passes the result to CountryWrapper, which reads the ISO code.
 */
package com.android.incallui.wrapper;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CountryDetectorWrapper {

    private static final String CLASS_PATH = "android.location.CountryDetector";

    private static final String TAG = "CountryDetectorWrapper";

    /**
     * Resolved once at class load; a null here makes every detectCountry call return null.
     */
    private static Method sMethodDetectCountry =
            ReflectUtil.getMethod(ReflectUtil.classForName(CLASS_PATH), "detectCountry");

    private Object mInstance = null;

    private CountryDetectorWrapper(Object instance) {
        mInstance = instance;
    }

    public static CountryDetectorWrapper getSystemService(Context context) {
        return new CountryDetectorWrapper(
                context.getSystemService(ContextWrapper.COUNTRY_DETECTOR));
    }

    public CountryWrapper detectCountry() {
        CountryWrapper country = null;
        if (sMethodDetectCountry == null || mInstance == null) {
            return null;
        }

        try {
            // A throwing call is logged and yields null, while a null result is still wrapped and
            // reads as a null ISO code.
            country = new CountryWrapper(sMethodDetectCountry.invoke(mInstance));
        } catch (InvocationTargetException | IllegalAccessException e) {
            Log.e(TAG, "Failed to invoke : " + e.getMessage());
        }
        return country;
    }
}
