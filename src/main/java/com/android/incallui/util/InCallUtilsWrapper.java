/*
 * Thin static facade over PhoneNumberUtilsWrapper and the activity-manager wrapper. Most number
 * checks pass straight through. The emergency and voicemail checks also write their result to the
 * debug log. The keyguard call logs instead of failing when no activity manager is available.
 */
package com.android.incallui.util;

import android.content.Context;
import android.util.Log;

import com.android.incallui.wrapper.ActivityManagerNativeWrapper;
import com.android.incallui.wrapper.IActivityManagerWrapper;
import com.android.incallui.wrapper.PhoneNumberUtilsWrapper;

public class InCallUtilsWrapper {
    private static final String LOG_TAG = "InCallUtilsWrapper";

    /**
     * Pure pass-through, so the match length comes entirely from PhoneNumberUtilsWrapper for the
     * given context.
     */
    public static int getLTNContactsMatchLength(Context context) {
        return PhoneNumberUtilsWrapper.getLTNContactsMatchLength(context);
    }

    public static boolean isLTNSpecialNumber(String number) {
        return PhoneNumberUtilsWrapper.isLTNSpecialNumber(number);
    }

    /**
     * The result is logged together with subId, so emergency-number decisions can be traced per
     * subscription.
     */
    public static boolean isLocalEmergencyNumber(Context context, int subId, String number) {
        boolean isLocalEmergencyNumber =
                PhoneNumberUtilsWrapper.isLocalEmergencyNumber(context, subId, number);
        log("isLocalEmergencyNumber subId: " + subId + ", isLocalEmergencyNumber:"
                + isLocalEmergencyNumber);
        return isLocalEmergencyNumber;
    }

    /**
     * Same pattern as the emergency check: the per-subscription voicemail result is logged before
     * it is returned.
     */
    public static boolean isVoiceMailNumber(int subId, String number) {
        boolean isVoiceMailNumber = PhoneNumberUtilsWrapper.isVoiceMailNumber(subId, number);
        log("isVoiceMailNumber subId: " + subId + ", isVoiceMailNumber:" + isVoiceMailNumber);
        return isVoiceMailNumber;
    }

    public static String extractNetworkPortionAlt(String phoneNumber) {
        return PhoneNumberUtilsWrapper.extractNetworkPortionAlt(phoneNumber);
    }

    /**
     * Forwards to the default activity manager wrapper when one exists; if getDefault() returns
     * null, it only logs and does nothing.
     */
    public static void keyguardWaitingForActivityDrawn() {
        IActivityManagerWrapper activityManagerWrapper = ActivityManagerNativeWrapper.getDefault();
        if (activityManagerWrapper != null) {
            activityManagerWrapper.keyguardWaitingForActivityDrawn();
        } else {
            log("activityManagerWrapper is null.");
        }
    }

    private static void log(String msg) {
        Log.d(LOG_TAG, msg);
    }
}
