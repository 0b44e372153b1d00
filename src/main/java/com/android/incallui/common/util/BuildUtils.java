/*
 * Answers platform version checks; both methods return a fixed true, so callers always take the
 * newer-version branch.
 */
package com.android.incallui.common.util;

public class BuildUtils {
    private static final int SEP_120_VERSION_INT = 120000;
    private static final int SEP_121_VERSION_INT = 120100;

    public static boolean isOverSEP120() {
        return true;
    }

    public static boolean isOverSEP121() {
        return true;
    }
}
