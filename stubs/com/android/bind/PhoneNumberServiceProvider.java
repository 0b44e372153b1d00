/*
 * Stand-in for the dialer's binding of a remote number lookup service (AOSP app code that no
 * registry serves). This host has no such service, so there is none to bind.
 */
package com.android.bind;

import android.content.Context;

import com.android.incallui.service.PhoneNumberService;

public class PhoneNumberServiceProvider {
    public static PhoneNumberService newPhoneNumberService(Context context) {
        return null;
    }
}
