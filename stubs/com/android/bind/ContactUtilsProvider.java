/*
 * Stand-in for the dialer's binding of the contact interactions extension (AOSP app code that no
 * registry serves). This host has no such extension, so there is none to bind.
 */
package com.android.bind;

import android.content.Context;

import com.android.incallui.ContactUtils;

public class ContactUtilsProvider {
    public static ContactUtils getContactUtils(Context context) {
        return null;
    }
}
