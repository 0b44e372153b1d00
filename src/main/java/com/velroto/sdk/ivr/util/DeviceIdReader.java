/*
 * Reads the device identifier through TelephonyManager.getDeviceId, the same lookup as
 * DeviceIdProvider.
 */
package com.velroto.sdk.ivr.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceIdReader {

    public static String getDeviceId3(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
}
