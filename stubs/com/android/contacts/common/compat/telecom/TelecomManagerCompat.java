/*
 * Stand-in for the contacts library's TelecomManagerCompat (AOSP app code that no registry serves):
 * TelecomManager calls.
 */
package com.android.contacts.common.compat.telecom;

import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

public class TelecomManagerCompat {
    public static PhoneAccount getPhoneAccount(TelecomManager telecomManager,
            PhoneAccountHandle accountHandle) {
        return telecomManager == null ? null : telecomManager.getPhoneAccount(accountHandle);
    }

    public static String getDefaultDialerPackage(TelecomManager telecomManager) {
        return telecomManager == null ? null : telecomManager.getDefaultDialerPackage();
    }
}
