package com.android.incallui.common.util;

import android.telephony.PhoneNumberUtils;

/**
 * Text for the screen reader.
 */
public class TtsUtils {

    private TtsUtils() {
    }

    /**
     * Marks a phone number so that it is read out digit by digit. Null stays null.
     */
    public static CharSequence getTtsPhoneNumber(String phoneNumber) {
        return phoneNumber == null ? null : PhoneNumberUtils.createTtsSpannable(phoneNumber);
    }
}
