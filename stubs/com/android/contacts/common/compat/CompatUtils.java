/*
 * Stand-in for the contacts library's CompatUtils (AOSP app code that no registry serves):
 * which platform APIs the running SDK has.
 */
package com.android.contacts.common.compat;

import android.os.Build;

public class CompatUtils {
    public static boolean isMCompatible() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * PhoneLookup has its CONTACT_ID column from N on.
     */
    public static boolean isPhoneLookupContactIdCompatible() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
