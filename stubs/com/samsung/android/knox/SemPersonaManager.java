/*
 * Stand-in for the device maker's com.samsung.android.knox.SemPersonaManager (work and secure
 * folder profiles, kiosk mode). This host has no such profiles and no kiosk mode.
 */
package com.samsung.android.knox;

import android.content.Context;

public class SemPersonaManager {
    public static boolean isKioskModeEnabled(Context context) {
        return false;
    }

    public static boolean isKnoxId(int userId) {
        return false;
    }

    public static boolean isSecureFolderId(int userId) {
        return false;
    }

    public boolean isKnoxKeyguardShown() {
        return false;
    }
}
