/*
 * Returns the telephony device identifier from TelephonyManager.getDeviceId, which needs
 * phone-state permission and may return null.
 */
package com.velroto.sdk.ivr.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * DeviceId 提供类
 */
@SuppressWarnings("deprecation")
public class DeviceIdProvider {

    public static String getDeviceId2(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
}
