/*
 * Offers null-safe checks for emptiness and equality of character sequences.
 */
package com.android.incallui.common.util;

public class StringUtil {

    private StringUtil() {
        throw new IllegalStateException("Utility class");
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean equals(CharSequence e1, CharSequence e2) {
        // Uses e1.equals, so a String and a StringBuilder holding the same characters compare
        // unequal. Two nulls are equal.
        return e1 != null ? e1.equals(e2) : e2 == null;
    }
}
