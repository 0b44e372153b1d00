/*
 * Reads the ISO country code from a country object by reflection, such as one returned by
 * CountryDetectorWrapper.detectCountry. getCountryIso yields null when the method lookup failed,
 * the wrapped object is null, or the call throws.
 */
package com.android.incallui.wrapper;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CountryWrapper {

    private static final String CLASS_PATH = "android.location.Country";

    private static final String TAG = "CountryWrapper";

    private static Method sMethodGetCountryIso =
            ReflectUtil.getMethod(ReflectUtil.classForName(CLASS_PATH), "getCountryIso");

    private Object mInstance = null;

    /**
     * Package-private, so instances are created only by code in this package.
     */
    CountryWrapper(Object instance) {
        mInstance = instance;
    }

    public final String getCountryIso() {
        String countryIso = null;
        if (sMethodGetCountryIso == null || mInstance == null) {
            return null;
        }

        try {
            countryIso = (String) sMethodGetCountryIso.invoke(mInstance);
        } catch (InvocationTargetException | IllegalAccessException e) {
            Log.e(TAG, "Failed to invoke : " + e.getMessage());
        }
        return countryIso;
    }
}
