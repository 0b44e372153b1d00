/*
 * Calls the hidden canCellularVoiceService method of ServiceState through reflection, resolved
 * once when the class loads. It reports false when the method is missing, the state is null or the
 * call fails.
 */
package com.android.incallui.wrapper;

import android.telephony.ServiceState;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/*
 * This class has the external interface APIs for android.telephony.ServiceState.
 */
public class ServiceStateWrapper {
    private static final String LOG_TAG = "ServiceStateWrapper";
    private static final String CLASS_PATH = "android.telephony.ServiceState";

    /**
     * If the class name does not load, the null class makes getMethod return null, and every call
     * then reports false.
     */
    private static Method sMethodcanCellularVoiceService = ReflectUtil.getMethod(
            ReflectUtil.classForName(CLASS_PATH), "canCellularVoiceService");

    public static boolean canCellularVoiceService(ServiceState serviceState) {
        // Checking serviceState here keeps a null receiver away from invoke, where the resulting
        // NullPointerException would not be caught by the handler below.
        if (sMethodcanCellularVoiceService == null || serviceState == null) {
            return false;
        }

        boolean result = false;
        try {
            result = (boolean) sMethodcanCellularVoiceService.invoke(serviceState);
        } catch (InvocationTargetException | IllegalAccessException e) {
            Log.e(LOG_TAG, "Failed to invoke : " + e.getMessage());
        }
        return result;
    }
}
