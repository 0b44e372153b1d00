/*
 * Stand-in for the contacts library's PhoneNumberHelper (AOSP app code that no registry serves):
 * SIP address checks on numbers.
 */
package com.android.contacts.common.util;

import android.telephony.PhoneNumberUtils;

public class PhoneNumberHelper {
    /**
     * A number is a URI (a SIP address) when it holds an '@' or "%40".
     */
    public static boolean isUriNumber(String number) {
        return number != null && (number.contains("@") || number.contains("%40"));
    }

    public static boolean isSipNumber(String number) {
        return isUriNumber(number);
    }

    /**
     * The user part of a SIP address, e.g. "alice" of "alice@example.com".
     */
    public static String getUsernameFromUriNumber(String number) {
        int delimiterIndex = number.indexOf('@');
        if (delimiterIndex < 0) {
            delimiterIndex = number.indexOf("%40");
        }
        if (delimiterIndex < 0) {
            return number;
        }
        return number.substring(0, delimiterIndex);
    }
}
