/*
 * Stand-in for the contacts library's PermissionsUtil (AOSP app code that no registry serves):
 * whether the app holds a permission.
 */
package com.android.contacts.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionsUtil {
    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
