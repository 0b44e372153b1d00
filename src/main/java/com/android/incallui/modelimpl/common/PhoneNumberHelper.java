/*
 * Recognizes SIP-style addresses, those with "@" or its URL-encoded form "%40", and extracts the
 * part before that sign.
 */
package com.android.incallui.modelimpl.common;

import com.android.incallui.common.logmodule.Logger;

public class PhoneNumberHelper {
    private static final String AT_SIGN_1 = "@";
    private static final String AT_SIGN_2 = "%40";
    private static final String LOG_TAG = "PhoneNumberHelper";

    private PhoneNumberHelper() {
        throw new IllegalStateException("Utility class");
    }

    public static boolean isUriNumber(final String number) {
        // A null number is simply not a URI.
        return (number != null) && (number.contains(AT_SIGN_1) || number.contains(AT_SIGN_2));
    }

    /**
     * Unlike `isUriNumber`, this needs a non-null number, since `indexOf` is called on it at once.
     */
    public static String getUsernameFromUriNumber(final String number) {
        int delimiterIndex = number.indexOf(AT_SIGN_1);

        if (delimiterIndex < 0) {
            // A raw "@" is tried first; only if it is absent does "%40" count. For example,
            // "user%40host" gives "user", and "u@h%40x" gives "u".
            delimiterIndex = number.indexOf(AT_SIGN_2);
        }

        if (delimiterIndex < 0) {
            Logger.warn(
                    LOG_TAG,
                    "getUsernameFromUriNumber: no delimiter found in SIP addr '"
                            + Logger.makePrivateString(number)
                            + '\'');
            // Without either sign the input is returned unchanged, after a warning.
            return number;
        }
        return number.substring(0, delimiterIndex);
    }
}
