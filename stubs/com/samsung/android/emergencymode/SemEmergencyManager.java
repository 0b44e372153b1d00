/*
 * Stand-in for the device maker's emergency (power saving) mode service. The mode is kept in the
 * system setting "emergency_mode", which is unset (off) on this host.
 */
package com.samsung.android.emergencymode;

import android.content.Context;
import android.provider.Settings;

public class SemEmergencyManager {
    public static boolean isEmergencyMode(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "emergency_mode", 0) == 1;
    }
}
