/*
 * Reaches the dream manager service by reflection. asInterface turns a binder into the service
 * proxy through its stub class, and the wrapper forwards isDreaming and awaken to that proxy. All
 * three methods are looked up once in the static block. A failed lookup or a null proxy turns
 * awaken into a no-op and makes isDreaming report false.
 */
package com.android.incallui.wrapper;

import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class IDreamManagerWrapper {

    private static final String CLASS_PATH = "android.service.dreams.IDreamManager";

    private static final String TAG = "IDreamManagerWrapper";

    private static Method sMethodAsInterface;
    private static Method sMethodIsDreaming;
    private static Method sMethodAwaken;

    static {
        Class clazz = ReflectUtil.classForName(CLASS_PATH);
        sMethodAsInterface =
                ReflectUtil.getMethod(
                        ReflectUtil.classForName("android.service.dreams.IDreamManager$Stub"),
                        "asInterface",
                        IBinder.class);
        sMethodIsDreaming = ReflectUtil.getMethod(clazz, "isDreaming");
        sMethodAwaken = ReflectUtil.getMethod(clazz, "awaken");
    }

    private Object mInstance;

    private IDreamManagerWrapper(Object instance) {
        mInstance = instance;
    }

    public static IDreamManagerWrapper asInterface(IBinder obj) {
        if (sMethodAsInterface == null) {
            return null;
        }

        IDreamManagerWrapper dreamManager = null;
        try {
            // asInterface is static on the stub, so invoke gets a null receiver. If the call
            // throws, null is returned instead of a wrapper, while a null proxy still gives a
            // wrapper whose methods do nothing.
            dreamManager = new IDreamManagerWrapper(sMethodAsInterface.invoke(null, obj));
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Log.e(TAG, "Failed to invoke : " + e.getMessage());
        }
        return dreamManager;
    }

    public void awaken() {
        if (sMethodAwaken == null || mInstance == null) {
            return;
        }

        try {
            sMethodAwaken.invoke(mInstance);
        } catch (InvocationTargetException | IllegalAccessException e) {
            Log.e(TAG, "Failed to invoke : " + e.getMessage());
        }
    }

    public boolean isDreaming() {
        boolean value = false;
        // Without a dream manager service there is no dream.
        if (sMethodIsDreaming == null || mInstance == null) {
            return false;
        }

        try {
            // An invoke failure is logged and leaves the default of false.
            value = (Boolean) sMethodIsDreaming.invoke(mInstance);
        } catch (InvocationTargetException | IllegalAccessException e) {
            Log.e(TAG, "Failed to invoke : " + e.getMessage());
        }
        return value;
    }
}
