/*
 * Stand-in for the contacts library's ContactsUtils (AOSP app code that no registry serves):
 * build facts the lookups depend on.
 */
package com.android.contacts.common;

import android.os.Build;

public class ContactsUtils {
    public static final boolean IS_ABOVE_M = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    // Work-profile contacts are looked up through the enterprise URIs from N on.
    public static final boolean USE_ENTERPRISE_LOOKUP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
}
