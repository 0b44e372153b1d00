package com.android.incallui.service;

import android.os.IBinder;

import com.android.incallui.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SecServiceManager {
    private static final String LOG_TAG = "SecServiceManager";

    /**
     * Uses reflection to get the {@link IBinder} of the named service directly from
     * ServiceManager. Returns null if the lookup fails.
     */
    public static IBinder getService(String name) {
        IBinder service = null;
        try {
            Class serviceManager = Class.forName("android.os.ServiceManager");
            Method getService = serviceManager.getMethod("getService", String.class);
            // getService is static, so the receiver passed to invoke is ignored.
            service = (IBinder) getService.invoke(serviceManager, name);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            // Only reflection failures are caught here. Exceptions thrown inside getService arrive
            // wrapped as InvocationTargetException.
            Log.d(LOG_TAG, "Exception thrown when trying to invoke getService() method using"
                    + " reflection", e);
        }
        return service;
    }
}
