/*
 * Stand-in for the dialer's VoicemailHelper (AOSP app code that no registry serves): whether a
 * number is the voicemail number of its phone account.
 */
package com.android.dialer.util;

import android.content.Context;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.text.TextUtils;

public class VoicemailHelper {
    public static boolean isVoicemailNumber(Context context, PhoneAccountHandle accountHandle,
            String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        TelecomManager telecomManager =
                (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        try {
            return telecomManager != null
                    && telecomManager.isVoiceMailNumber(accountHandle, number);
        } catch (SecurityException e) {
            return false;
        }
    }
}
