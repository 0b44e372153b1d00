/*
 * Queries the telephony service's roaming state by reflection. asInterface turns a binder into the
 * service proxy through its stub class, and the two roaming checks forward to that proxy. Each
 * check returns false when its method was not found, the proxy is null, or the call throws. The
 * Method objects are resolved once in the static block and shared by all instances.
 */
package com.android.incallui.wrapper;

import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ITelephonyWrapper {

    private static final String CLASS_PATH = "com.android.internal.telephony.ITelephony";

    private static final String TAG = "ITelephonyWrapper";

    private static Method sMethodIsDomesticRoaming;
    private static Method sMethodIsInternationalRoaming;
    private static Method sMethodAsInterface;

    static {
        Class clazz = ReflectUtil.classForName(CLASS_PATH);
        sMethodAsInterface =
                ReflectUtil.getMethod(
                        ReflectUtil.classForName("com.android.internal.telephony.ITelephony$Stub"),
                        "asInterface",
                        IBinder.class);
        // The names are looked up spelled exactly as written, capital first letter included; a
        // null result turns off the matching check.
        sMethodIsDomesticRoaming = ReflectUtil.getMethod(clazz, "IsDomesticRoaming");
        sMethodIsInternationalRoaming = ReflectUtil.getMethod(clazz, "IsInternationalRoaming");
    }

    private Object mInstance;

    private ITelephonyWrapper(Object instance) {
        mInstance = instance;
    }

    public static ITelephonyWrapper asInterface(IBinder obj) {
        if (sMethodAsInterface == null) {
            return null;
        }

        ITelephonyWrapper iTel = null;
        try {
            // asInterface is static, so the receiver is null; a throwing call makes this return
            // null instead of a wrapper.
            iTel = new ITelephonyWrapper(sMethodAsInterface.invoke(null, obj));
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Log.e(TAG, "Failed to invoke : " + e.getMessage());
        }
        return iTel;
    }

    /**
     * Returns false both when not roaming and when the state cannot be read, so callers cannot
     * tell the two apart.
     */
    public boolean IsDomesticRoaming() {
        boolean value = false;
        if (sMethodIsDomesticRoaming == null || mInstance == null) {
            return false;
        }

        try {
            value = (Boolean) sMethodIsDomesticRoaming.invoke(mInstance);
        } catch (InvocationTargetException | IllegalAccessException e) {
            Log.e(TAG, "Failed to invoke : " + e.getMessage());
        }
        return value;
    }

    /**
     * Follows the same rules as IsDomesticRoaming, using its own Method object.
     */
    public boolean IsInternationalRoaming() {
        boolean value = false;
        if (sMethodIsInternationalRoaming == null || mInstance == null) {
            return false;
        }

        try {
            value = (Boolean) sMethodIsInternationalRoaming.invoke(mInstance);
        } catch (InvocationTargetException | IllegalAccessException e) {
            Log.e(TAG, "Failed to invoke : " + e.getMessage());
        }
        return value;
    }
}
