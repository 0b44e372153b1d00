/*
 * Builds a caller's local-time string for display and tests whether a number belongs to a region
 * other than the device's own. Both parse the number with libphonenumber, using the country ISO
 * that SystemServiceUtils reports for the current locale. getLocalTime narrows through several
 * gates: a geocoder description exists, the type is fixed-line, there is exactly one time zone,
 * its rules differ from the device's, and flight mode is off. Only then does getTargetTime format
 * the current time in that zone. US numbers first go through checkSpecialAreaCode, which can
 * rewrite the parsed number in place before the geocoder and time zone lookups see it.
 */
package com.android.incallui.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberToTimeZonesMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class LocationTimeUtils {
    private static final String LOG_TAG = "LocationTimeUtils";

    /**
     * Digits appended after a replacement area code to form the substitute national number, so
     * checkSpecialAreaCode replaces the rest of the number as well as the area code.
     */
    private static final String USA_DEFAULT_CHECK_NUMBER = "2001111";

    private static final String USA = "US";
    private static final String USA_SPECIAL_DELIMITER = ", ";
    private static final int USA_SPECIAL_DELIMITER_LENGTH = USA_SPECIAL_DELIMITER.length();

    /**
     * Returns false for empty or unparseable input, so only a successful parse can report a number
     * as international. Otherwise it compares region codes: a current ISO of "KR" and a number
     * that parses to region "US" gives true.
     */
    public static boolean isInternational(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }

        Locale locale = context.getResources().getConfiguration().locale;
        String currentIso = SystemServiceUtils.getCountryIso(context, locale);
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        Phonenumber.PhoneNumber phoneNumber = null;
        try {
            phoneNumber = phoneUtil.parse(number, currentIso);
        } catch (NumberParseException e) {
            Log.w(LOG_TAG, "isInternational: NumberParseException for number '" + number + "'");
            return false;
        }

        String targetIso = PhoneNumberUtil.getInstance()
                .getRegionCodeForNumber(phoneNumber);

        Log.d(LOG_TAG, "isInternational targetIso " + targetIso);

        return !TextUtils.equals(currentIso, targetIso);
    }

    /**
     * Returns null for empty input, for an unparseable number (the parse failure is only logged,
     * and localTime stays null) and for any gate below that fails; otherwise it returns the
     * parenthesised time from getTargetTime.
     */
    public static String getLocalTime(Context context, String number) {
        Log.d(LOG_TAG, "getTimeZonesForNumber('" + number + "')...");

        if (TextUtils.isEmpty(number)) {
            return null;
        }

        Log.d(LOG_TAG, "getLocalTime: start", true);
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        PhoneNumberToTimeZonesMapper mapper = PhoneNumberToTimeZonesMapper.getInstance();
        PhoneNumberOfflineGeocoder offlineGeocoder = PhoneNumberOfflineGeocoder.getInstance();
        Locale locale = context.getResources().getConfiguration().locale;

        String countryIso = SystemServiceUtils.getCountryIso(context, locale);
        String localTime = null;

        Phonenumber.PhoneNumber phoneNumber = null;
        try {
            Log.d(LOG_TAG, "parsing '" + number + "' for countryIso '" + countryIso + "'...");
            phoneNumber = phoneUtil.parse(number, countryIso);
            Log.d(LOG_TAG, "- parsed number: " + phoneNumber);
        } catch (NumberParseException e) {
            Log.w(LOG_TAG, "PhoneNumberToTimeZonesMapper: NumberParseException for number '"
                    + number + "'");
        }

        if (phoneNumber != null) {
            if (USA.equals(phoneUtil.getRegionCodeForNumber(phoneNumber))) {
                // Must run before the geocoder and zone mapper calls, because it mutates
                // phoneNumber and they should see the corrected area code.
                checkSpecialAreaCode(context, phoneNumber);
            }
            final String description = offlineGeocoder.getDescriptionForNumber(phoneNumber, locale);
            final PhoneNumberUtil.PhoneNumberType phoneNumberType = phoneUtil.getNumberType(phoneNumber);
            // Only numbers with a known location description and a fixed-line or
            // fixed-line-or-mobile type go on; a mobile-only number, for example, returns null
            // here.
            if (description == null || !shouldDisplayNumberType(phoneNumberType)) {
                return null;
            }
            List<String> tzList = mapper.getTimeZonesForGeographicalNumber(phoneNumber);
            if (tzList != null) {
                Log.d(LOG_TAG, "got Time Zone: '" + tzList + "'");
            }

            // Only a single time zone can be shown
            if (tzList == null || tzList.size() > 1) {
                return null;
            }
            TimeZone tz = TimeZone.getTimeZone(tzList.get(0));

            if (tz != null) {
                boolean isSameTimeZone = tz.hasSameRules(TimeZone.getDefault());
                Log.d(LOG_TAG, "isSameTimeZone : " + tz.getID() + ", currentTimeZone : "
                        + TimeZone.getDefault().getID());

                // The time is withheld in flight mode, when the target zone has the same offsets
                // and DST rules as the device zone (even under a different id), or when the zone
                // id is "Etc/Unknown".
                if (InCallUISystemDB.isFlightMode(context) || isSameTimeZone
                        || TextUtils.equals("Etc/Unknown", tz.getID())) {
                    return null;
                }
                localTime = getTargetTime(context, tz);
            }
        }
        Log.d(LOG_TAG, "getLocalTime: end", true);
        return localTime;
    }

    /**
     * A GregorianCalendar built for a zone starts at the current instant, so this is simply "now"
     * in epoch milliseconds; the zone affects only how the value is formatted later.
     */
    private static long getTargetTimeInMillis(TimeZone timeZone) {
        GregorianCalendar cal = new GregorianCalendar(timeZone);

        return cal.getTimeInMillis();
    }

    /**
     * Formats that instant as a time only, using FORMAT_SHOW_TIME with equal start and end in the
     * target zone id, then wraps it in parentheses, for example "(9:30 PM)" in a 12-hour locale.
     */
    private static String getTargetTime(Context context, TimeZone timeZone) {
        if (timeZone == null) {
            return null;
        }

        long targetTimeInMillis = getTargetTimeInMillis(timeZone);

        final Formatter sb = new Formatter(new StringBuilder(), Locale.getDefault());

        String targetTime = "(" +
                DateUtils.formatDateRange(context, sb, targetTimeInMillis, targetTimeInMillis,
                        DateUtils.FORMAT_SHOW_TIME, timeZone.getID()).toString() + ")";

        Log.d(LOG_TAG, "getTargetTime : " + targetTime);

        return targetTime;
    }

    /**
     * Only FIXED_LINE and FIXED_LINE_OR_MOBILE count; a null type and every other type give false.
     */
    private static boolean shouldDisplayNumberType(PhoneNumberUtil.PhoneNumberType phoneNumberType) {
        boolean shouldDisplay = false;

        if (phoneNumberType != null) {
            Log.d(LOG_TAG, "phoneNumberType " + phoneNumberType);

            if (PhoneNumberUtil.PhoneNumberType.FIXED_LINE.equals(phoneNumberType)
                    || PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE.equals(phoneNumberType)) {
                shouldDisplay = true;
            }
        }

        return shouldDisplay;
    }

    /**
     * Takes the leading area code of the national significant number. If that code appears in the
     * first resource array, the entry at the same index in the correction array plus
     * USA_DEFAULT_CHECK_NUMBER becomes the new national number. The two arrays are paired by
     * index, so they must stay the same length and order. For example, a match at index 2 uses
     * correction entry 2. An empty national number, or one shorter than the area code length,
     * leaves the number untouched.
     */
    private static void checkSpecialAreaCode(Context context, Phonenumber.PhoneNumber phoneNumber) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        int areaLength = phoneUtil.getLengthOfGeographicalAreaCode(phoneNumber);
        String original = PhoneNumberUtil.getInstance().getNationalSignificantNumber(phoneNumber);

        if (TextUtils.isEmpty(original) || original.length() < areaLength) {
            return;
        }
        String areaCode = original.substring(0, areaLength);
        ArrayList<String> areaCodeArray =
                new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(
                                R.array.usa_special_area_code_number)));
        String[] correctionAreaCodes =
                context.getResources().getStringArray(
                        R.array.usa_special_area_code_number_correction);

        if (areaCodeArray.contains(areaCode)) {
            int correctionIdx = areaCodeArray.indexOf(areaCode);

            String newAreaCode = correctionAreaCodes[correctionIdx];

            Log.d(LOG_TAG, "areaCode : " + areaCode + ", newAreaCode : " + newAreaCode);

            // setNationalNumber changes the caller's PhoneNumber object, which is how getLocalTime
            // sees the correction; Long.parseLong throws NumberFormatException if a correction
            // entry holds anything but digits.
            phoneNumber.setNationalNumber(Long.parseLong(newAreaCode +
                    USA_DEFAULT_CHECK_NUMBER));
        }
    }
}
