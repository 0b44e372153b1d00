package com.android.incallui.common;

import com.android.incallui.Log;

/**
 * Strings for logs.
 */
public class MoreStrings {

    /**
     * A form of a name or number that is safe to log: a hash of it, unless verbose logging is
     * on.
     */
    public static String toSafeString(String value) {
        return value == null ? null : Log.pii(value);
    }
}
