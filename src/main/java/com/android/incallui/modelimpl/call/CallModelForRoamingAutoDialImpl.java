/*
 * Rewrites the call's number for display: an incoming number with a Korean country-code prefix
 * becomes the domestic 0-prefix form. A non-emergency outgoing call uses a display number from the
 * call extras when one is present.
 */
package com.android.incallui.modelimpl.call;

import android.telecom.Call;
import android.text.TextUtils;

import com.android.incallui.model.call.ModelFeatureDelegate;

class CallModelForRoamingAutoDialImpl extends CallModelImpl {

    // we need to show Korean numbers as 0 prefix type
    private static final String[] PREFIX_LIST = {
        "+82",
        "+0082",
        "0082",
        "+082",
        "082",
        "82",
        "00682",
        "+00682"
    };

    CallModelForRoamingAutoDialImpl(Call telecomCall, ModelFeatureDelegate delegate) {
        super(telecomCall, delegate);
    }

    @Override
    public String getRadNumber() {
        String number = getNumber();

        if (!TextUtils.isEmpty(number)) {
            if (isIncomingDirection()) {
                number = getRadDisplayNumber();
            } else {
                // outgoing call
                if(!isEmergencyNumber()) {
                    String extraNumber = getCallModelExtras().getRadDisplayNumberForOutgoing();
                    if(!TextUtils.isEmpty(extraNumber)) {
                        number = extraNumber;
                    }
                }
            }
        }
        return number;
    }

    private String getRadDisplayNumber() {
        String number = getNumber();
        // Only numbers longer than 10 characters are rewritten; e.g. "+821012345678" matches "+82"
        // and becomes "01012345678". The loop keeps going after a match, so later prefixes are
        // tested against the rewritten number.
        if (!TextUtils.isEmpty(number) && number.length() > 10) {
            for (String prefix : PREFIX_LIST) {
                if (number.startsWith(prefix)) {
                    number = "0" + number.substring(prefix.length());
                }
            }
        }
        return number;
    }

}
