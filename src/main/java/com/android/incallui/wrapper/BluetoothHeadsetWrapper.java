/*
 * Invokes BluetoothHeadset.connectAudio(BluetoothDevice) through reflection, with the Method
 * looked up once at class load. connectAudio returns false when the method was not found, the
 * headset is null or the invocation fails. A false result therefore does not tell those cases
 * apart from a false result of the call itself.
 */
package com.android.incallui.wrapper;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BluetoothHeadsetWrapper {
    private static final String LOG_TAG = "BluetoothHeadsetWrapper";

    private static final String CLASS_PATH = "android.bluetooth.BluetoothHeadset";

    private static Method sMethodConnectAudio;
    private static Class baseClass = null;

    static {
        baseClass = ReflectUtil.classForName(CLASS_PATH);
        sMethodConnectAudio = ReflectUtil.getMethod(baseClass, "connectAudio", BluetoothDevice.class);
    }

    public static boolean connectAudio(BluetoothHeadset headset , BluetoothDevice device) {
        boolean connectAudio = false;
        // Only the headset is checked for null; the device is passed through as given.
        if (sMethodConnectAudio != null && headset != null) {
            try {
                connectAudio = (boolean) sMethodConnectAudio.invoke(
                        headset, device);
                Log.d(LOG_TAG,"Success connectAudio, connectAudio : " + connectAudio);
            } catch (InvocationTargetException e) {
                Log.e(LOG_TAG, "Failed to connectAudio invoke : " + e.getMessage());
            } catch (IllegalAccessException e) {
                Log.e(LOG_TAG, "Failed to connectAudio invoke : " + e.getMessage());
            }
        }
        return connectAudio;
    }
}
