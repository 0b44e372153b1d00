/*
 * Small static helpers. closeSilently does nothing on null and swallows any exception from
 * close(). The two convertToIntArray overloads delegate unchanged to the ssf library's
 * CommonUtils.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import java.io.Closeable;
import java.util.List;

public class CommonUtils {
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // ignored
        }
    }

    public static int[] convertToIntArray(String intListStr) {
        return com.samsung.android.sdk.ssf.common.util.CommonUtils.convertToIntArray(intListStr);
    }

    public static int[] convertToIntArray(List<Integer> intList) {
        return com.samsung.android.sdk.ssf.common.util.CommonUtils.convertToIntArray(intList);
    }
}
