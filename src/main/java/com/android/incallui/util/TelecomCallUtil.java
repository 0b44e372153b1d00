/*
 * Reads the address of a telecom Call. getHandle returns the call's handle URI. getNumber prefers
 * the gateway's original address over that handle and returns its scheme-specific part.
 * isEmergencyCall checks that part against the platform's emergency numbers.
 */
package com.android.incallui.util;

import android.net.Uri;
import android.telecom.Call;
import android.telephony.PhoneNumberUtils;

public class TelecomCallUtil {
    public static Uri getHandle(Call call) {
        return call == null ? null : call.getDetails().getHandle();
    }

    public static String getNumber(Call call) {
        String callSchemeSpecificPart = null;
        if (call != null) {
            if (call.getDetails().getGatewayInfo() != null) {
                callSchemeSpecificPart = call.getDetails().getGatewayInfo().getOriginalAddress().getSchemeSpecificPart();
            } else {
                Uri handle = getHandle(call);
                if (handle != null) {
                    callSchemeSpecificPart = handle.getSchemeSpecificPart();
                }
            }
        }
        return callSchemeSpecificPart;
    }

    /**
     * Unlike the other two methods, this one requires a non-null call. A null handle is checked as
     * the empty string.
     */
    public static boolean isEmergencyCall(Call call) {
        Uri handle = call.getDetails().getHandle();
        return PhoneNumberUtils.isEmergencyNumber(handle == null ? "" : handle.getSchemeSpecificPart());
    }
}
