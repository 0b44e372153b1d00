/*
 * Stand-in for the contacts library's GeoUtil (AOSP app code that no registry serves): the
 * geocoded location of a phone number, through libphonenumber's offline geocoder.
 */
package com.android.contacts.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.util.Locale;

public class GeoUtil {
    /** Upper-case ISO country of the network, else of the locale. */
    public static String getCurrentCountryIso(Context context) {
        // Unlike AOSP's GeoUtil, which asks the country detector system service, this stub and
        // getGeocodedLocationFor below take the network's country and then the default locale's.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryIso = tm != null ? tm.getNetworkCountryIso() : null;
        if (countryIso == null || countryIso.isEmpty()) {
            countryIso = Locale.getDefault().getCountry();
        }
        return countryIso.toUpperCase(Locale.US);
    }

    public static String getGeocodedLocationFor(Context context, String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryIso = tm != null ? tm.getNetworkCountryIso() : null;
        if (countryIso == null || countryIso.isEmpty()) {
            countryIso = Locale.getDefault().getCountry();
        }
        try {
            Phonenumber.PhoneNumber number = PhoneNumberUtil.getInstance().parse(phoneNumber,
                    countryIso.toUpperCase(Locale.US));
            return PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(number,
                    context.getResources().getConfiguration().getLocales().get(0));
        } catch (NumberParseException e) {
            return null;
        }
    }
}
