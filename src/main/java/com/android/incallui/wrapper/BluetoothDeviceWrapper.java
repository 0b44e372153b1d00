/*
 * Calls three device methods, semGetAliasName, semGetAppearance and semGetManufacturerData, on
 * BluetoothDevice through reflection. The class and methods are looked up once when this class
 * loads and are cached in static fields. Each getter checks its cached Method and the device for
 * null and then invokes it. If the method is missing, the device is null or the invocation throws
 * a reflection exception, the getter logs and returns null, or 0 for the appearance.
 */
package com.android.incallui.wrapper;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BluetoothDeviceWrapper {
    private static final String LOG_TAG = "BluetoothDeviceWrapper";

    private static final String CLASS_PATH = "android.bluetooth.BluetoothDevice";

    /**
     * Filled by the static block; the getters treat null as "not available".
     */
    private static Method sMethodGetAppearance;
    private static Method sMethodGetManufacturerData;
    private static Method sMethodGetAliasName;
    private static Class baseClass = null;

    static {
        baseClass = ReflectUtil.classForName(CLASS_PATH);
        sMethodGetAliasName = ReflectUtil.getMethod(baseClass, "semGetAliasName");
        sMethodGetAppearance = ReflectUtil.getMethod(baseClass, "semGetAppearance");
        sMethodGetManufacturerData = ReflectUtil.getMethod(baseClass, "semGetManufacturerData");
    }

    public static byte[] GetManufacturerData(BluetoothDevice device) {
        byte[] GetManufacturerData = null;
        if (sMethodGetManufacturerData != null && device != null) {
            try {
                GetManufacturerData = (byte[]) sMethodGetManufacturerData.invoke(
                        device);

                if (GetManufacturerData != null) {
                    // new String decodes the raw bytes with the platform default charset only for
                    // this log line; the array returned is the one the call produced.
                    Log.d(LOG_TAG,"Success GetManufacturerData, GearManagerName : " + new String(GetManufacturerData));
                }
            } catch (InvocationTargetException e) {
                Log.e(LOG_TAG, "Failed to GetManufacturerData invoke : " + e.getMessage());
            } catch (IllegalAccessException e) {
                Log.e(LOG_TAG, "Failed to GetManufacturerData invoke : " + e.getMessage());
            }
        }
        return GetManufacturerData;
    }

    /**
     * Returns null when the method is missing, the device is null or the call fails.
     */
    public static String getAliasName(BluetoothDevice device) {
        String aliasName = null;
        if (sMethodGetAliasName != null && device != null) {
            try {
                aliasName = (String) sMethodGetAliasName.invoke(device);
                Log.d(LOG_TAG,"Success getAliasName, aliasName : " + aliasName);
            } catch (InvocationTargetException e) {
                Log.e(LOG_TAG, "Failed to getAliasName invoke : " + e.getMessage());
            } catch (IllegalAccessException e) {
                Log.e(LOG_TAG, "Failed to getAliasName invoke : " + e.getMessage());
            }
        }
        return aliasName;
    }

    public static int getAppearance(BluetoothDevice device) {
        int connectAppearance = 0;
        if (sMethodGetAppearance != null && device != null) {
            try {
                // 0 stays the result when the method is missing or the call fails;
                // BluetoothDevicePreferenceWrapper treats 0 as no appearance.
                connectAppearance = (int) sMethodGetAppearance.invoke(device);
                Log.d(LOG_TAG,"Success getAppearance, appearance : " + connectAppearance);
            } catch (InvocationTargetException e) {
                Log.e(LOG_TAG, "Failed to connectAudio invoke : " + e.getMessage());
            } catch (IllegalAccessException e) {
                Log.e(LOG_TAG, "Failed to connectAudio invoke : " + e.getMessage());
            }
        }
        return connectAppearance;
    }
}
