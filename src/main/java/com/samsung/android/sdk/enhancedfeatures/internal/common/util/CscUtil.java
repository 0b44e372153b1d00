package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.content.Context;
import android.os.Build;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.apiInterface.SystemPropertiesRef;

/**
 * The sales code (CSC) and product code of the device, read once from system properties by
 * setCSCs(context). Both are "" when the device has none.
 */
public class CscUtil {
    private static String sCsc = "";
    private static String sProductCode = "";

    public static void setCSCs(Context context) {
        sCsc = SystemPropertiesRef.get("ro.csc.sales_code", "");
        if (sCsc == null) {
            sCsc = "";
        }
        sProductCode = SystemPropertiesRef.get("ril.product_code", Build.MODEL);
        if (sProductCode == null) {
            sProductCode = "";
        }
    }

    public static String getCSC() {
        return sCsc;
    }

    public static String getProductCode() {
        return sProductCode;
    }
}
