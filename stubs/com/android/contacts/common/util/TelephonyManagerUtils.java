/*
 * Stand-in for the contacts library's TelephonyManagerUtils (AOSP app code that no registry
 * serves): the voicemail label and the current country, from the TelephonyManager.
 */
package com.android.contacts.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class TelephonyManagerUtils {
    public static String getVoiceMailAlphaTag(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null ? tm.getVoiceMailAlphaTag() : null;
    }

    /**
     * The network's country, else the SIM's, else the locale's; upper case, e.g. "US".
     */
    public static String getCurrentCountryIso(Context context, Locale locale) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryIso = tm != null ? tm.getNetworkCountryIso() : null;
        if (TextUtils.isEmpty(countryIso) && tm != null) {
            countryIso = tm.getSimCountryIso();
        }
        if (TextUtils.isEmpty(countryIso)) {
            countryIso = locale.getCountry();
        }
        return countryIso.toUpperCase(Locale.US);
    }
}
