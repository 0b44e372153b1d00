/*
 * Converts between mobile country codes (MCCs), ISO country letters and dialing country codes, and
 * moves phone numbers between local and international forms using libphonenumber and Android's
 * PhoneNumberUtils. Country lookups either walk parallel string-array resources by shared index
 * (an MCC list beside an ISO2 list, and an ISO2 list beside a dialing-code list) or use hard-coded
 * maps that are rebuilt on each call. Several methods read the static mContext, so init must run
 * before convertMCC2CountryCode, removeISO, the one-argument normalizeNumber, removePlusNumber or
 * getLine1Number; the other methods take a Context argument or use CommonApplication's context.
 * The MCC 450 branches add or remove the country code around a leading 010 or 10. Each method
 * reports a miss in its own way: null, an empty string, -1 or "ZZ".
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.samsung.android.sdk.enhancedfeatures.R;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class NumberUtils {
    /**
     * Log tag passed as the second argument to each SDKLog call in this class.
     */
    private static final String TAG = NumberUtils.class.getSimpleName();

    /**
     * Prefix that marks a number as international. normalizeNumber and removePlusNumber test the
     * raw input against it, and it is prepended when a local number on MCC 450 is converted.
     */
    private static final String PLUS_CODE = "+";
    /**
     * Leading digits of an 11-digit local number that normalizeNumber replaces with '+' and the
     * country code when the MCC is 450.
     */
    private static final String PREFIX_010 = "010";
    /**
     * Trunk digit that removePlusNumber puts back in front of a 10-digit remainder starting with
     * "10".
     */
    private static final String PREFIX_0 = "0";
    /**
     * Start of the 10-digit remainder that removePlusNumber accepts after removeISO has cut the
     * country code.
     */
    private static final String PREFIX_10 = "10";

    /**
     * Set only by init. convertMCC2CountryCode, removeISO, normalizeNumber(String),
     * removePlusNumber and getLine1Number dereference it, so they throw NullPointerException if
     * they are called before init.
     */
    private static Context mContext;

    /**
     * Returns the index in ef_ISO_country_code_Letter2 of the country that owns the given MCC, or
     * -1. It first finds the MCC in Account_SSO_MCC and takes the ISO2 letters at the same index,
     * then finds those letters in the country ISO list. An MCC that is not listed leaves the
     * letters null; equals(null) is false for every entry, so the result is then -1. It uses
     * CommonApplication's context, so it does not need init.
     */
    public static int getPositionMCC2CountryCode(String mccCode) {
        Resources res;
        Resources res2;
        res = CommonApplication.getContext().getResources();
        CharSequence[] countryCode = res.getTextArray(R.array.ef_country_code);
        res2 = CommonApplication.getContext().getResources();
        CharSequence[] countryCode_ISO2 = res2.getTextArray(R.array.ef_ISO_country_code_Letter2);

        res = CommonApplication.getContext().getResources();
        // The MCC and ISO2 arrays are read as a pair: index i of one must describe the same
        // country as index i of the other, and ISO2 must be at least as long as MCC.
        CharSequence[] MCC = res.getTextArray(R.array.Account_SSO_MCC);
        res2 = CommonApplication.getContext().getResources();
        CharSequence[] ISO2 = res2.getTextArray(R.array.Account_SSO_ISO2);

        String ofCurrentMCC = null;
        for (int i = 0; i < MCC.length; i++) {
            // The comparison is exact, so "450" matches only "450", not " 450" or "0450". The
            // break keeps the first entry if an MCC is listed twice.
            if (MCC[i].equals(mccCode)) {
                ofCurrentMCC = ISO2[i].toString();
                break;
            }
        }

        for (int i = 0; i < countryCode_ISO2.length; i++) {
            if (countryCode_ISO2[i].equals(ofCurrentMCC)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Maps an MCC to the dialing-code string in ef_country_code. It goes MCC → ISO2 letters → code
     * through two pairs of parallel arrays, using the matching index in each pair. It returns null
     * when either step finds nothing, and it needs init because it reads mContext.
     */
    public static String convertMCC2CountryCode(String mccCode) {
        CharSequence[] countryCode = mContext.getResources().getTextArray(R.array.ef_country_code);
        CharSequence[] countryCode_ISO2 = mContext.getResources().getTextArray(R.array.ef_ISO_country_code_Letter2);

        CharSequence[] MCC = mContext.getResources().getTextArray(R.array.Account_SSO_MCC);
        CharSequence[] ISO2 = mContext.getResources().getTextArray(R.array.Account_SSO_ISO2);

        String ofCurrentMCC = null;
        for (int i = 0; i < MCC.length; i++) {
            if (MCC[i].equals(mccCode)) {
                ofCurrentMCC = ISO2[i].toString();
                break;
            }
        }

        // The index found in countryCode_ISO2 is reused to read countryCode, so those two arrays
        // must share one order and countryCode must be at least as long.
        String ofCurrentCountry_ISO_CountryCode = null;
        for (int i = 0; i < countryCode_ISO2.length; i++) {
            if (countryCode_ISO2[i].equals(ofCurrentMCC)) {
                ofCurrentCountry_ISO_CountryCode = countryCode[i].toString();
                break;
            }
        }
        return ofCurrentCountry_ISO_CountryCode;
    }

    /**
     * Formats a dialed number as E.164, using the country of the SIM's MCC as default region.
     *
     * @param context
     * @param dialedNumber
     * @return
     */
    public static String convertMsisdn(Context context, String dialedNumber) {
        // Returns null when parsing fails; otherwise returns the E.164 string, which always starts
        // with '+'.
        String formatNumber = null;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        // The MCC comes from the subscriber id that SimUtil returns for the argument 1. It only
        // sets the default region, which libphonenumber applies to numbers without a leading '+'.
        String mcc = SimUtil.getMCC(context, SimUtil.getSubscriberId(context, 1));
        // extractNetworkPortion drops formatting such as spaces and dashes before parsing, so
        // "010-1234-5678" is parsed as "01012345678".
        String strippedNumber = PhoneNumberUtils.extractNetworkPortion(dialedNumber);
        // An unknown MCC yields "ZZ". Under that region a number with no country code cannot be
        // parsed, so such input ends in a null result.
        String mccCountryISO2Letter = getCountryCodeLetter2FromMCC(context, mcc);

        try {
            // parseAndKeepRawInput also stores the raw input in the result object, but only the
            // E.164 format is read from it here.
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parseAndKeepRawInput(strippedNumber, mccCountryISO2Letter);
            formatNumber = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            // The exception is logged and formatNumber stays null, which is what the caller
            // receives.
            SDKLog.e(e, TAG);
        }

        return formatNumber;
    }

    /**
     * Returns the SIM's MSISDN in E.164 without the '+', taking the default region from the
     * network country ISO rather than the SIM's. It returns null when SimUtil reports no MSISDN or
     * when libphonenumber cannot parse it. A parse failure is printed to standard error, not
     * written through SDKLog.
     */
    @Deprecated
    public static String getMyNumberWithCountryCode() {
        String iso, myNumber = null;

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumber;

        TelephonyManager tMgr = (TelephonyManager) CommonApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (SimUtil.getSimMSISDN() != null) {
                String simMSISDN = SimUtil.getSimMSISDN();
                if (simMSISDN != null) {
                    // Removes whitespace, hyphens and parentheses; for example "(02) 123-4567"
                    // becomes "021234567".
                    simMSISDN = simMSISDN.replaceAll("[\\s\\-()]", "");
                }
                // Locale.ROOT keeps the uppercasing independent of the device locale, so the
                // region code matches libphonenumber's uppercase codes.
                iso = tMgr.getNetworkCountryIso().toUpperCase(Locale.ROOT);
                SDKLog.d("iso = " + iso, TAG);
                phoneNumber = phoneUtil.parse(simMSISDN, iso);
                // E.164 output always starts with '+'. Removing it leaves bare digits, e.g.
                // "+441234567890" → "441234567890".
                myNumber = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164).replaceAll("[+]", "");
                SDKLog.d("myNumber = " + myNumber, TAG);
            }
        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }
        return myNumber;
    }

    /**
     * Returns the ISO2 letters paired with the MCC in the Account_SSO_MCC and Account_SSO_ISO2
     * resources, or "ZZ" when the MCC is null or not listed. It reads the resources of the given
     * context, so it needs no init. isJapanKDDI compares the result with "JP", and convertMsisdn
     * passes it to libphonenumber as the default region.
     */
    public static String getCountryCodeLetter2FromMCC(Context context, String mccCode) {
        CharSequence[] MCC = context.getResources().getTextArray(R.array.Account_SSO_MCC);
        CharSequence[] ISO2 = context.getResources().getTextArray(R.array.Account_SSO_ISO2);

        String CountryCodeLetter2 = null;
        for (int i = 0; i < MCC.length; i++) {
            if (MCC[i].equals(mccCode)) {
                CountryCodeLetter2 = ISO2[i].toString();
                break;
            }
        }

        // Because of this fallback, callers never receive null. libphonenumber treats "ZZ" as the
        // unknown region.
        if (CountryCodeLetter2 == null)
            CountryCodeLetter2 = "ZZ";

        return CountryCodeLetter2;
    }

    /**
     * Returns true only when the address is non-null, its network portion is non-empty, and every
     * character of that portion passes PhoneNumberUtils.isDialable(char). The test runs on the
     * extracted portion, not on the raw address. An address made only of characters that
     * extractNetworkPortion removes becomes empty and therefore returns false.
     */
    public static boolean isDialable(String address) {
        if (address == null) {
            return false;
        }
        boolean retVal = true;
        String number = PhoneNumberUtils.extractNetworkPortion(address);
        final int count = number.length();
        if (count == 0) {
            retVal = false;
        } else {
            // The loop stops at the first character that fails; a single bad character makes the
            // whole result false.
            for (int i = 0; i < count; i++) {
                if (!PhoneNumberUtils.isDialable(number.charAt(i))) {
                    retVal = false;
                    break;
                }
            }
        }
        return retVal;
    }

    /**
     * Returns true when the SIM's MCC belongs to Japan and the CSC is KDI.
     */
    public static boolean isJapanKDDI(Context context, String subscriberId) {
        // An MCC missing from the resource table maps to "ZZ", so this method returns false for
        // it.
        String currentMCC = SimUtil.getMCC(context, subscriberId);
        String countryCode = NumberUtils.getCountryCodeLetter2FromMCC(context, currentMCC);

        boolean result = false;

        // "JP" is the receiver of equals, so a null country cannot throw here. Because of &&
        // short-circuiting, the CSC comparison runs only when the country is Japan.
        if ("JP".equals(countryCode) && CscUtil.getCSC().equals("KDI")) {
            result = true;
        }

        // getCSC is read again for the log line, separately from the read used in the comparison.
        SDKLog.i("isJapanKDDI   : " + result + " countryCode : " + countryCode + "getCSC : " + CscUtil.getCSC(), TAG);

        return result;
    }

    /**
     * Cuts the leading '+' and the dialing code of the current MCC's country from an already
     * normalized number. The code's length is found through MCC → ISO2 → ef_country_code, as in
     * convertMCC2CountryCode. The number's own digits are never compared with the code; the cut is
     * purely by length. Example: "+821012345678" with a two-digit code loses 3 characters and
     * returns "1012345678". Needs init. A number shorter than the cut throws
     * StringIndexOutOfBoundsException.
     */
    public static String removeISO(String normalizedNumber, String currentMcc) {

        CharSequence[] countryCode = mContext.getResources().getTextArray(R.array.ef_country_code);
        CharSequence[] countryCode_ISO2 = mContext.getResources().getTextArray(R.array.ef_ISO_country_code_Letter2);

        CharSequence[] MCC = mContext.getResources().getTextArray(R.array.Account_SSO_MCC);
        CharSequence[] ISO2 = mContext.getResources().getTextArray(R.array.Account_SSO_ISO2);

        String ofCurrentMCC = null;
        for (int i = 0; i < MCC.length; i++) {
            if (MCC[i].equals(currentMcc)) {
                ofCurrentMCC = ISO2[i].toString();
                break;
            }
        }

        String ofCurrentCountry_ISO_CountryCode = null;
        // This loop has no break, so if the ISO list repeats a country, the last matching entry
        // decides the length.
        for (int i = 0; i < countryCode_ISO2.length; i++) {
            if (countryCode_ISO2[i].equals(ofCurrentMCC)) {
                ofCurrentCountry_ISO_CountryCode = countryCode[i].toString();
            }
        }

        // When no code is found, the length stays 0 and only the first character, normally the
        // '+', is removed.
        int iso2Length = 0;
        if (ofCurrentCountry_ISO_CountryCode != null) {
            iso2Length = ofCurrentCountry_ISO_CountryCode.length();
        }

        // skips the leading '+' together with the country code
        return normalizedNumber.substring(iso2Length + 1, normalizedNumber.length());
    }

    /**
     * Numbers starting with '+' are returned as their network portion; on a Korean
     * network (MCC 450) a local 010 number gets the country code prepended.
     */
    public static String normalizeNumber(String number) {
        // The raw number is tested for '+' below, while this stripped form is what gets returned
        // or rebuilt.
        String normalizedNumber = PhoneNumberUtils.extractNetworkPortion(number);
        String formattedNumber = "";

        // Only a '+' as the first character of the raw input counts; a leading space or bracket
        // sends the number down the local branch.
        if (number.startsWith(PLUS_CODE)) {
            formattedNumber = normalizedNumber;
        } else {
            // The device MCC comes from DeviceUtils. convertMCC2CountryCode reads mContext, so
            // init must have run.
            String mcc = DeviceUtils.getMCC();
            String countryCode = convertMCC2CountryCode(mcc);
            // On MCC 450, a number that matches neither rule below leaves formattedNumber as "",
            // so the caller receives an empty string.
            if (mcc.equals("450")) {
                // An 11-digit number starting with 010 loses its leading 0 and gains '+' plus the
                // country code. With code C: "010-1234-5678" → "01012345678" → "1012345678" →
                // "+C1012345678".
                if ((normalizedNumber.length() == 11)
                        && (normalizedNumber.startsWith(PREFIX_010))) {
                    String replaceNumber;
                    replaceNumber = normalizedNumber.substring(1, 11);
                    formattedNumber = PLUS_CODE + countryCode + replaceNumber;
                } else if (normalizedNumber.startsWith(countryCode)) {
                    formattedNumber = PLUS_CODE + normalizedNumber;
                }
            } else {
                // Outside MCC 450, the stripped number is returned without any country code added.
                formattedNumber = normalizedNumber;
            }
        }

        return formattedNumber;
    }

    /**
     * Applies the same rules as normalizeNumber(String), but the caller supplies the MCC and the
     * dialing code as mccISO, so it needs neither init nor DeviceUtils. With mcc "450" and mccISO
     * "82": "010-1234-5678" → "01012345678" (11 digits, prefix 010) → "1012345678" →
     * "+821012345678"; "821012345678" → "+821012345678"; "02-123-4567" matches neither rule and
     * yields "". Any other MCC returns the stripped digits unchanged.
     */
    public static String normalizeNumber(String mcc, String mccISO, String number) {
        String normalizedNumber = PhoneNumberUtils.extractNetworkPortion(number);
        String formattedNumber = "";
        if (number.startsWith(PLUS_CODE)) {
            formattedNumber = normalizedNumber;
        } else if (mcc.equals("450")) {
            if ((normalizedNumber.length() == 11)
                    && (normalizedNumber.startsWith(PREFIX_010))) {
                String replaceNumber;
                replaceNumber = normalizedNumber.substring(1, 11);
                formattedNumber = PLUS_CODE + mccISO + replaceNumber;
            } else if (normalizedNumber.startsWith(mccISO)) {
                formattedNumber = PLUS_CODE + normalizedNumber;
            }
            SDKLog.d("### formattedNumber : " + formattedNumber + ", number : " + number, TAG);
        } else {
            SDKLog.d("### normalizedNumber : " + normalizedNumber + ", number : " + number, TAG);
            formattedNumber = normalizedNumber;
        }

        return formattedNumber;
    }

    /**
     * Turns an international number back into local form on MCC 450. For a number with a leading
     * '+', removeISO cuts the '+' and the current country's code; a 10-digit remainder starting
     * with "10" then gets a "0" in front. Example: "+82 10-1234-5678" → "+821012345678" →
     * "1012345678" → "01012345678". Any other remainder on MCC 450 yields "". Numbers without '+',
     * and every number on another MCC, are returned exactly as given.
     */
    public static String removePlusNumber(String number) {
        String normalizedNumber = PhoneNumberUtils.extractNetworkPortion(number);
        String formattedNumber = "";

        if (number.startsWith(PLUS_CODE)) {
            String mcc = DeviceUtils.getMCC();
            // removeISO runs for every '+' number before the MCC test. It therefore needs init and
            // a number longer than the cut even when the MCC is not 450.
            String numberWithoutISO = removeISO(normalizedNumber, mcc);
            if (mcc.equals("450")) {
                if (numberWithoutISO.length() == 10
                        && numberWithoutISO.startsWith(PREFIX_10)) {
                    formattedNumber = PREFIX_0 + numberWithoutISO;
                }
                SDKLog.d("### formattedNumber : " + formattedNumber + ", number : " + number, TAG);
                return formattedNumber;
            }
        }
        SDKLog.d("### normalizedNumber : " + normalizedNumber + ", number : " + number, TAG);
        // Returns the original input, spaces and dashes included, not normalizedNumber.
        formattedNumber = number;

        return formattedNumber;
    }

    /**
     * Prefixes the bare MSISDN with '+' and parses it with region "ZZ". This works because the '+'
     * makes libphonenumber read the country code from the digits themselves. On success it returns
     * the INTERNATIONAL format: '+', the country code, then the national number grouped with
     * spaces. On a parse failure it logs and returns the '+'-prefixed input as built.
     */
    public static String convertMsisdnToInternational(String msisdn) {
        String msisdnNumber;
        StringBuilder msisdnBuilder = new StringBuilder();
        msisdnBuilder.append(PLUS_CODE).append(msisdn);
        msisdnNumber = msisdnBuilder.toString();
        Phonenumber.PhoneNumber phoneMsisdnNumber = null;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            phoneMsisdnNumber = phoneUtil.parse(msisdnNumber, "ZZ");
        } catch (NumberParseException e) {
            SDKLog.e("convertMsisdnToInternational:" + e.toString(), TAG);
        }
        // phoneMsisdnNumber stays null only when parsing threw.
        if (phoneMsisdnNumber != null) {
            msisdnNumber = phoneUtil.format(phoneMsisdnNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        }
        return msisdnNumber;
    }

    /**
     * Chooses the destination number. nationalCode, with any '+' removed, is parsed as an int and
     * mapped to a region by libphonenumber, e.g. "+82" → 82 → "KR". If the device's network
     * country equals that region, it returns senderNumber with whitespace, hyphens and parentheses
     * removed. Otherwise it returns msisdn cleaned the same way, or null if msisdn was null. A
     * non-numeric nationalCode makes Integer.parseInt throw NumberFormatException out of this
     * method.
     */
    public static String makeDestNumber(String nationalCode, String senderNumber, String msisdn) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        TelephonyManager tMgr = (TelephonyManager) CommonApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        nationalCode = nationalCode.replace("+", "");
        senderNumber = senderNumber.replaceAll("[\\s\\-()]", "");
        // libphonenumber returns "ZZ" for a calling code it does not know. That can never equal a
        // real network ISO, so the msisdn branch is taken.
        String regionCode = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(nationalCode)).toUpperCase();
        // Both sides are uppercase; Locale.ROOT keeps the network ISO's case change independent of
        // the device locale.
        if (tMgr.getNetworkCountryIso().toUpperCase(Locale.ROOT).equals(regionCode)) {
            msisdn = senderNumber;
        } else if (msisdn != null) {
            msisdn = msisdn.replaceAll("[\\s\\-()]", "");
        }
        return msisdn;
    }

    /**
     * Returns TelephonyManager's line-1 number, turning an empty string into null so callers need
     * only a null check. Reads mContext, so init must run first.
     */
    public static String getLine1Number() {
        String phoneNumber = null;

        TelephonyManager tMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String line1Number = tMgr.getLine1Number();
        if ((line1Number != null) && !line1Number.isEmpty()) {
            phoneNumber = line1Number;
        }

        return phoneNumber;
    }

    /**
     * Stores the context that the mContext-based methods use; call it before them. A later call
     * replaces the stored context for all of them.
     */
    public static void init(Context context) {
        mContext = context;
    }

    /**
     * Returns the national significant number of originalNumber, parsed with the region that
     * libphonenumber maps cloudCountryCode to. For KR a "0" is prepended, because the national
     * number is held as a long without the trunk zero: "+82 10-1234-5678" with "82" → "KR" →
     * 1012345678 → "01012345678". Other regions get the digits only. Returns "" for a null or
     * empty number, a cloudCountryCode that is not an int, or a parse failure.
     */
    public static String getNationalNumber(String originalNumber, String cloudCountryCode) {
        String nationalNumber = "";
        if (!TextUtils.isEmpty(originalNumber)) {
            try {
                String regionCode = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(cloudCountryCode));
                SDKLog.d("originalNumber = " + originalNumber + ", ccc = " + cloudCountryCode + ", regionCode = " + regionCode, TAG);
                Phonenumber.PhoneNumber phonenumber = PhoneNumberUtil.getInstance().parse(originalNumber, regionCode);
                // An unknown calling code maps to "ZZ". A number without '+' then fails to parse,
                // so the result stays "" and this branch is never reached.
                if (regionCode.equals("KR")) {
                    nationalNumber = "0" + String.valueOf(phonenumber.getNationalNumber());
                } else {
                    nationalNumber = String.valueOf(phonenumber.getNationalNumber());
                }
            } catch (NumberParseException | NumberFormatException e) {
                SDKLog.e(e, TAG);
            }
        }

        return nationalNumber;
    }

    /**
     * Returns the SIM's MSISDN for the given subscriber id as E.164 digits without '+'. Returns
     * null when SimUtil gives a null or empty number, or when parsing fails. Unlike
     * getMyNumberWithCountryCode, it takes the default region from the SIM country ISO rather than
     * the network's, and it leaves formatting characters for libphonenumber's parser to skip.
     */
    public static String getDeviceMsisdn(Context context, String subscriberId) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumber = null;
        String deviceNumber = null;

        String simNumber = SimUtil.getSimMSISDN(context, subscriberId);
        if (!TextUtils.isEmpty(simNumber)) {
            TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSimCountryIso is lowercased by convention; libphonenumber region codes are
            // uppercase, hence the Locale.ROOT conversion.
            String iso = tMgr.getSimCountryIso().toUpperCase(Locale.ROOT);
            try {
                phoneNumber = phoneUtil.parse(simNumber, iso);
                deviceNumber = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164).replace("+", "");
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }
        return deviceNumber;
    }

    /**
     * Returns the three-letter country code for an MCC, or null for a null or unlisted MCC. The
     * lookup map is rebuilt from the literals below on every call. Several MCCs can share one
     * value, e.g. 310 to 316 all give "USA".
     */
    public static String getMccToCountryNameAlpha3(Context context, String mccCode) {
        HashMap<String, String> mccName = new HashMap<String, String>();

        mccName.put("412", "AFG"); // AF Afghanistan

        mccName.put("276", "ALB"); // AL Albania

        mccName.put("603", "DZA"); // DZ Algeria / Algérie

        mccName.put("544", "ASM"); // AS American samoa / Samoa americaine
        mccName.put("213", "AND"); // AD Andorra

        mccName.put("631", "AGO"); // AO Angola

        mccName.put("365", "AIA"); // AI Anguilla

        mccName.put("344", "ATG"); // AG Antigua and Barbuda

        mccName.put("722", "ARG"); // AR
        // Argentina
        // /
        // Argentine

        mccName.put("283", "ARM"); // AM Armenia

        mccName.put("363", "ABW"); // AW Aruba

        mccName.put("505", "AUS"); // AU Australia
        mccName.put("232", "AUT"); // AT Austria/Österreich

        mccName.put("400", "AZE"); // AZ Azerbaidjan

        mccName.put("364", "BHS"); // BS Bahamas
        mccName.put("426", "BHR"); // BH Bahrain

        mccName.put("470", "BGD"); // BD Bangladesh

        mccName.put("342", "BRB"); // BB Barbados

        mccName.put("257", "BLR"); // BY Belarus
        mccName.put("206", "BEL"); // BE Belgium / Belgique / Belgi?

        mccName.put("702", "BLZ"); // BZ Belize

        mccName.put("616", "BEN"); // BJ Benin / Bénin

        mccName.put("350", "BMU"); // BM Bermuda

        mccName.put("402", "BTN"); // BT Bhutan

        mccName.put("736", "BOL"); // BO Bolivia

        mccName.put("218", "BIH"); // BA Bosnia and Herzegovina

        mccName.put("652", "BWA"); // BW Botswana

        mccName.put("724", "BRA"); // BR Brazil / Brasil

        mccName.put("528", "BRN"); // BN Brunei

        mccName.put("284", "BGR"); // BG Bulgaria
        mccName.put("613", "BFA"); // BF Burkina Faso

        mccName.put("642", "BDI"); // BI Burundi

        mccName.put("456", "KHM"); // KH Cambodia

        mccName.put("624", "CMR"); // CM Cameroon / Cameroun
        mccName.put("302", "CAN"); // CA Canada

        mccName.put("625", "CPV"); // CV Cape Verde

        mccName.put("346", "CYM"); // KY Cayman Islands
        mccName.put("623", "CAF"); // CF Central African Republic / R?publique c

        mccName.put("622", "TCD"); // TD Chad / Tchad

        mccName.put("730", "CHL"); // CL Chile
        mccName.put("460", "CHN"); // CN China
        mccName.put("461", "CHN"); // CN China

        mccName.put("732", "COL"); // CO Colombia

        mccName.put("654", "COM"); // KM Comoros / Grande Comore

        mccName.put("629", "COG"); // CG Congo
        mccName.put("630", "COD"); // CD Congo, The Democratic Republic of / Ré

        mccName.put("548", "COK"); // CK Cook Islands

        mccName.put("712", "CRI"); // CR Costa Rica
        mccName.put("612", "CIV"); // CI Côte d'Ivoire / C?te d'Ivoire (Ivory Co

        mccName.put("219", "HRV"); // HR Croatia
        mccName.put("368", "CUB"); // CU Cuba

        mccName.put("280", "CYP"); // CY Cyprus
        mccName.put("230", "CZE"); // CZ Czech Republic

        mccName.put("238", "DNK"); // DK Denmark / Danmark

        mccName.put("638", "DJI"); // DJ Djibouti
        mccName.put("366", "DMA"); // DM Dominica
        mccName.put("370", "DOM"); // DO Dominican Republic / République Domini

        mccName.put("740", "ECU"); // EC Ecuador

        mccName.put("602", "EGY"); // EG Egypt / Égypte
        mccName.put("706", "SLV"); // SV El Salvador

        mccName.put("627", "GNQ"); // GQ Equatorial Guinea / Guin?e Equatoriale

        mccName.put("657", "ERI"); // ER Eritrea

        mccName.put("248", "EST"); // EE Estonia / Eesti

        mccName.put("636", "ETH"); // ET Ethiopia / Ethiopie
        mccName.put("750", "FLK"); // FK Falkland Islands/Malvinas / Iles Falkl

        mccName.put("288", "FRO"); // FO Faroe Islands / ?les Faeroe / F?royar
        mccName.put("542", "FJI"); // FJ Fiji

        mccName.put("244", "FIN"); // FI Finland / Suomi
        mccName.put("208", "FRA"); // FR France

        mccName.put("742", "GUF"); // GF French Guiana / Guyane fran?aise

        mccName.put("547", "PYF"); // PF French Polynesia / Polyn?sie fran?aise

        mccName.put("628", "GAB"); // GA Gabon

        mccName.put("607", "GMB"); // GM Gambia

        mccName.put("282", "GEO"); // GE Georgia

        mccName.put("262", "DEU"); // DE Germany / Deutschland

        mccName.put("620", "GHA"); // GH Ghana
        mccName.put("266", "GIB"); // GI Gibraltar
        mccName.put("202", "GRC"); // GR Greece
        mccName.put("290", "GRL"); // GL Greenland
        mccName.put("352", "GRD"); // GD Grenada
        mccName.put("340", "GLP"); // GP Guadeloupe
        mccName.put("535", "GUM"); // GU Guam
        mccName.put("704", "GTM"); // GT Guatemala
        mccName.put("611", "GIN"); // GN Guinea / Guin?e
        mccName.put("632", "GNB"); // GW Guinea-Bissau
        mccName.put("738", "GUY"); // GY Guyana
        mccName.put("372", "HTI"); // HT Haiti
        mccName.put("708", "HND"); // HN Honduras
        mccName.put("454", "HKG"); // HK Hong Kong
        mccName.put("216", "HUN"); // HU Hungary
        mccName.put("274", "ISL"); // IS Iceland / Island
        mccName.put("404", "IND"); // IN India
        mccName.put("405", "IND"); // IN India
        mccName.put("510", "IDN"); // ID Indonesia
        mccName.put("432", "IRN"); // IR Iran
        mccName.put("418", "IRQ"); // IQ Iraq
        mccName.put("272", "IRL"); // IE Ireland

        mccName.put("425", "ISR"); // IL Israel

        mccName.put("222", "ITA"); // IT Italy / Italia

        mccName.put("338", "JAM"); // JM Jamaica
        mccName.put("441", "JPN"); // JP Japan
        mccName.put("440", "JPN"); // JP Japan

        mccName.put("416", "JOR"); // JO Jordan
        mccName.put("401", "KAZ"); // KZ Kazakhstan

        mccName.put("639", "KEN"); // KE Kenya
        mccName.put("545", "KIR"); // KI Kiribati
        mccName.put("467", "PRK"); // KP Korea, North
        mccName.put("450", "KOR"); // KR Korea, South
        mccName.put("419", "KWT"); // KW Kuwait
        mccName.put("437", "KGZ"); // KG Kyrgyz Republic
        mccName.put("457", "LAO"); // LA Laos
        mccName.put("247", "LVA"); // LV Latvia
        mccName.put("415", "LBN"); // LB Lebanon / Liban

        mccName.put("651", "LSO"); // LS Lesotho

        mccName.put("618", "LBR"); // LR Liberia
        mccName.put("606", "LBY"); // LY Libya
        mccName.put("295", "LIE"); // LI Liechtenstein
        mccName.put("246", "LTU"); // LT Lithuania
        mccName.put("270", "LUX"); // LU Luxembourg
        mccName.put("455", "MAC"); // MO Macao
        mccName.put("294", "MKD"); // MK Macedonia
        mccName.put("646", "MDG"); // MG Madagascar / Madagasikara
        mccName.put("650", "MWI"); // MW Malawi
        mccName.put("502", "MYS"); // MY Malaysia
        mccName.put("472", "MDV"); // MV Maldives / Divehi Raajje
        mccName.put("610", "MLI"); // ML Mali
        mccName.put("278", "MLT"); // MT Malta
        mccName.put("551", "MHL"); // MH Marshall Islands
        // 340 was already put as "GLP" above. This later put replaces it, so the lookup for "340"
        // returns "MTQ".
        mccName.put("340", "MTQ"); // MQ Martinique
        mccName.put("609", "MRT"); // MR Mauritania
        mccName.put("617", "MUS"); // MU Mauritius
        mccName.put("334", "MEX"); // MX Mexico
        mccName.put("550", "FSM"); // FM Micronesia (Federated States of) / ?tat
        mccName.put("259", "MDA"); // MD Moldova
        mccName.put("212", "MCO"); // MC Monaco
        mccName.put("428", "MNG"); // MN Mongolia
        mccName.put("297", "MNE"); // ME Montenegro/Crna Gora
        mccName.put("354", "MSR"); // MS Montserrat
        mccName.put("604", "MAR"); // MA Morocco / Maroc
        mccName.put("643", "MOZ"); // MZ Mozambique
        mccName.put("414", "MMR"); // MM Myanmar
        mccName.put("649", "NAM"); // NA Namibia / Namibie
        mccName.put("536", "NRU"); // NR Nauru

        mccName.put("429", "NPL"); // NP Nepal
        mccName.put("204", "NLD"); // NL Netherlands
        mccName.put("362", "ANT"); // AN Netherlands Antilles / Antilles N?erla

        mccName.put("546", "NCL"); // NC New Caledonia / Nouvelle-Cal?donie
        mccName.put("530", "NZL"); // NZ New Zealand

        mccName.put("710", "NIC"); // NI Nicaragua

        mccName.put("614", "NER"); // NE Niger
        mccName.put("621", "NGA"); // NG Nigeria

        mccName.put("555", "NIU"); // NU Niue

        mccName.put("534", "MNP"); // MP Northern Mariana Islands
        mccName.put("242", "NOR"); // NO Norway / Norge / No_orge

        mccName.put("422", "OMN"); // OM Oman

        mccName.put("410", "PAK"); // PK Pakistan

        mccName.put("552", "PLW"); // PW Palau

        mccName.put("423", "PSE"); // PS Palestinian Territory, Occupied

        mccName.put("714", "PAN"); // PA Panama
        mccName.put("537", "PNG"); // PG Papua New Guinea

        mccName.put("744", "PRY"); // PY Paraguay
        mccName.put("716", "PER"); // PE Peru / Pérou
        mccName.put("515", "PHL"); // PH Philippines
        mccName.put("260", "POL"); // PL Poland
        mccName.put("268", "PRT"); // PT Portugal
        mccName.put("330", "PRI"); // PR Puerto Rico
        mccName.put("427", "QAT"); // QA Qatar

        mccName.put("647", "REU"); // RE Reunion/La R?union/R?union
        mccName.put("226", "ROU"); // RO Romania / Roumanie

        mccName.put("250", "RUS"); // RU Russian Federation / F?d?ration russe

        mccName.put("635", "RWA"); // RW Rwanda
        mccName.put("356", "KNA"); // KN Saint Kitts and Nevis
        mccName.put("358", "LCA"); // LC Saint Lucia
        mccName.put("308", "SPM"); // PM St. Pierre and Miquelon / Saint-Pierre
        mccName.put("360", "VCT"); // VC St. Vincent and the Grenadines
        mccName.put("549", "WSM"); // WS Samoa
        mccName.put("292", "SMR"); // SM San Marino
        mccName.put("626", "STP"); // ST S?o Tom? et Pr?ncipe
        mccName.put("420", "SAU"); // SA Saudi Arabia / Arabie saoudite
        mccName.put("608", "SEN"); // SN Senegal / Sénégal
        mccName.put("220", "SRB"); // RS Serbia / Serbie
        mccName.put("633", "SYC"); // SC Seychelles / Seychelles
        mccName.put("619", "SLE"); // SL Sierra Leone
        mccName.put("525", "SGP"); // SG Singapore / ?Malais
        mccName.put("231", "SVK"); // SK Slovakia
        mccName.put("293", "SVN"); // SI Slovenia

        mccName.put("540", "SLB"); // SB Solomon Islands
        mccName.put("637", "SOM"); // SO Somalia / Oummal?
        mccName.put("655", "ZAF"); // ZA South Africa / Afrique du Sud
        mccName.put("659", "SSD"); // SS South Sudan

        mccName.put("214", "ESP"); // ES Spain / Espagne

        mccName.put("413", "LKA"); // LK Sri Lanka
        mccName.put("634", "SDN"); // SD Sudan / Soudan
        mccName.put("746", "SUR"); // SR Suriname / la R?publique du Suriname /
        mccName.put("653", "SWZ"); // SZ Swaziland
        mccName.put("240", "SWE"); // SE Sweden / Sverige
        mccName.put("228", "CHE"); // CH Switzerland / Suisse / Schweiz / Svizzera
        mccName.put("417", "SYR"); // SY Syria / Syrienne
        mccName.put("466", "TWN"); // TW Taiwan
        mccName.put("436", "TJK"); // TJ Tajikistan
        mccName.put("640", "TZA"); // TZ Tanzania, United Republic of
        mccName.put("520", "THA"); // TH Thailand / Thailande
        mccName.put("514", "TLS"); // TL Timor-Leste (East Timor) / Timor oriental
        mccName.put("615", "TGO"); // TG Togo
        mccName.put("539", "TON"); // TO Tonga
        mccName.put("374", "TTO"); // TT Trinidad and Tobago
        mccName.put("605", "TUN"); // TN Tunisia / Tunisie
        mccName.put("286", "TUR"); // TR Turkey / Turquie
        mccName.put("438", "TKM"); // TM Turkmenistan

        mccName.put("376", "TCA"); // TC Turks and Caicos Islands / Iles Turks
        mccName.put("553", "TUV"); // TV Tuvalu

        mccName.put("641", "UGA"); // UG Uganda
        mccName.put("255", "UKR"); // UA Ukraine
        mccName.put("424", "ARE"); // AE United Arab Emirates / ?mirats Arabes U
        mccName.put("430", "ARE"); // AE United Arab Emirates / ?mirats Arabes U
        mccName.put("431", "ARE"); // AE United Arab Emirates / ?mirats Arabes U

        mccName.put("235", "GBR"); // GB United Kingdom
        mccName.put("234", "GBR"); // GB United Kingdom
        mccName.put("310", "USA"); // US United States
        mccName.put("311", "USA"); // US United States
        mccName.put("312", "USA"); // US United States
        mccName.put("313", "USA"); // US United States
        mccName.put("314", "USA"); // US United States
        mccName.put("315", "USA"); // US United States
        mccName.put("316", "USA"); // US United States

        mccName.put("748", "URY"); // UY Uruguay
        mccName.put("434", "UZB"); // UZ Uzbekistan / Uzbekiston / O%u2018zbekis

        mccName.put("541", "VUT"); // VU Vanuatu
        mccName.put("225", "VAT"); // VA Vatican City State (Holy See) / Cit? du
        mccName.put("734", "VEN"); // VE Venezuela / V?n?zuela
        mccName.put("452", "VNM"); // VN Vietnam / Viet Nam
        mccName.put("348", "VGB"); // VG Virgin Islands (British) / Iles Vierges
        mccName.put("332", "VIR"); // VI Virgin Islands (U.S.) / Iles Vierges am

        mccName.put("543", "WLF"); // WF Wallis and Futuna / Wallis-et-Futuna
        mccName.put("421", "YEM"); // YE Yemen

        mccName.put("645", "ZMB"); // ZM Zambia
        mccName.put("648", "ZWE"); // ZW Zimbabwe

        String countryName = null;
        // The null check comes first, so a null mccCode returns null without touching the map.
        if (mccCode != null && mccName.containsKey(mccCode)) {
            countryName = mccName.get(mccCode);
        }

        return countryName;
    }

    /**
     * Returns an MCC for a lowercase two-letter country code, or null for a null or unlisted code.
     * Keys match exactly, so "KR" finds nothing while "kr" gives "450". When a country is put more
     * than once, each put replaces the previous value, so only the last MCC listed for that
     * country is returned.
     */
    public static String getCountryNameAlpha2ToMcc(Context context, String countryName) {
        HashMap<String, String> countryNameAlpha2 = new HashMap<String, String>();
        countryNameAlpha2.put("af", "412");
        countryNameAlpha2.put("al", "276");
        countryNameAlpha2.put("dz", "603");
        countryNameAlpha2.put("as", "544");
        countryNameAlpha2.put("ad", "213");
        countryNameAlpha2.put("ao", "631");
        countryNameAlpha2.put("ai", "365");
        countryNameAlpha2.put("ag", "344");
        countryNameAlpha2.put("ar", "722");
        countryNameAlpha2.put("am", "283");
        countryNameAlpha2.put("aw", "363");
        countryNameAlpha2.put("au", "505");
        countryNameAlpha2.put("at", "232");
        countryNameAlpha2.put("az", "400");
        countryNameAlpha2.put("bs", "364");
        countryNameAlpha2.put("bh", "426");
        countryNameAlpha2.put("bd", "470");
        countryNameAlpha2.put("bb", "342");
        countryNameAlpha2.put("by", "257");
        countryNameAlpha2.put("be", "206");
        countryNameAlpha2.put("bz", "702");
        countryNameAlpha2.put("bj", "616");
        countryNameAlpha2.put("bm", "350");
        countryNameAlpha2.put("bt", "402");
        countryNameAlpha2.put("bo", "736");
        countryNameAlpha2.put("ba", "218");
        countryNameAlpha2.put("bw", "652");
        countryNameAlpha2.put("br", "724");
        countryNameAlpha2.put("vg", "348");
        countryNameAlpha2.put("bn", "528");
        countryNameAlpha2.put("bg", "284");
        countryNameAlpha2.put("bf", "613");
        countryNameAlpha2.put("bi", "642");
        countryNameAlpha2.put("kh", "456");
        countryNameAlpha2.put("cm", "624");
        countryNameAlpha2.put("ca", "302");
        countryNameAlpha2.put("cv", "625");
        countryNameAlpha2.put("ky", "346");
        countryNameAlpha2.put("cf", "623");
        countryNameAlpha2.put("td", "622");
        countryNameAlpha2.put("cl", "730");
        countryNameAlpha2.put("cn", "460");
        // Replaces "460", so "cn" returns "461".
        countryNameAlpha2.put("cn", "461");
        countryNameAlpha2.put("co", "732");
        countryNameAlpha2.put("km", "654");
        countryNameAlpha2.put("cg", "629");
        countryNameAlpha2.put("ck", "548");
        countryNameAlpha2.put("cr", "712");
        countryNameAlpha2.put("ci", "612");
        countryNameAlpha2.put("hr", "219");
        countryNameAlpha2.put("cu", "368");
        countryNameAlpha2.put("cw", "362");
        countryNameAlpha2.put("cy", "280");
        countryNameAlpha2.put("cz", "230");
        countryNameAlpha2.put("cd", "630");
        countryNameAlpha2.put("dk", "238");
        countryNameAlpha2.put("dj", "638");
        countryNameAlpha2.put("dm", "366");
        countryNameAlpha2.put("do", "370");
        countryNameAlpha2.put("tl", "514");
        countryNameAlpha2.put("ec", "740");
        countryNameAlpha2.put("eg", "602");
        countryNameAlpha2.put("sv", "706");
        countryNameAlpha2.put("gq", "627");
        countryNameAlpha2.put("er", "657");
        countryNameAlpha2.put("ee", "248");
        countryNameAlpha2.put("et", "636");
        countryNameAlpha2.put("fk", "750");
        countryNameAlpha2.put("fo", "288");
        countryNameAlpha2.put("fj", "542");
        countryNameAlpha2.put("fi", "244");
        countryNameAlpha2.put("fr", "208");
        countryNameAlpha2.put("gf", "742");
        countryNameAlpha2.put("pf", "547");
        countryNameAlpha2.put("ga", "628");
        countryNameAlpha2.put("gm", "607");
        countryNameAlpha2.put("ge", "282");
        countryNameAlpha2.put("de", "262");
        countryNameAlpha2.put("gh", "620");
        countryNameAlpha2.put("gi", "266");
        countryNameAlpha2.put("gr", "202");
        countryNameAlpha2.put("gl", "290");
        countryNameAlpha2.put("gd", "352");
        countryNameAlpha2.put("gp", "340");
        countryNameAlpha2.put("gu", "535");
        countryNameAlpha2.put("gt", "704");
        countryNameAlpha2.put("gn", "611");
        countryNameAlpha2.put("gw", "632");
        countryNameAlpha2.put("gy", "738");
        countryNameAlpha2.put("ht", "372");
        countryNameAlpha2.put("hn", "708");
        countryNameAlpha2.put("hk", "454");
        countryNameAlpha2.put("hu", "216");
        countryNameAlpha2.put("is", "274");
        countryNameAlpha2.put("in", "404");
        // Replaces "404", so "in" returns "405".
        countryNameAlpha2.put("in", "405");
        countryNameAlpha2.put("id", "510");
        countryNameAlpha2.put("ir", "432");
        countryNameAlpha2.put("iq", "418");
        countryNameAlpha2.put("ie", "272");
        countryNameAlpha2.put("il", "425");
        countryNameAlpha2.put("it", "222");
        countryNameAlpha2.put("jm", "338");
        countryNameAlpha2.put("jp", "441");
        // Replaces "441", so "jp" returns "440".
        countryNameAlpha2.put("jp", "440");
        countryNameAlpha2.put("jo", "416");
        countryNameAlpha2.put("kz", "401");
        countryNameAlpha2.put("ke", "639");
        countryNameAlpha2.put("ki", "545");
        countryNameAlpha2.put("kp", "467");
        countryNameAlpha2.put("kr", "450");
        countryNameAlpha2.put("kw", "419");
        countryNameAlpha2.put("kg", "437");
        countryNameAlpha2.put("la", "457");
        countryNameAlpha2.put("lv", "247");
        countryNameAlpha2.put("lb", "415");
        countryNameAlpha2.put("ls", "651");
        countryNameAlpha2.put("lr", "618");
        countryNameAlpha2.put("ly", "606");
        countryNameAlpha2.put("li", "295");
        countryNameAlpha2.put("lt", "246");
        countryNameAlpha2.put("lu", "270");
        countryNameAlpha2.put("mo", "455");
        countryNameAlpha2.put("mk", "294");
        countryNameAlpha2.put("mg", "646");
        countryNameAlpha2.put("mw", "650");
        countryNameAlpha2.put("my", "502");
        countryNameAlpha2.put("mv", "472");
        countryNameAlpha2.put("ml", "610");
        countryNameAlpha2.put("mt", "278");
        countryNameAlpha2.put("mh", "551");
        countryNameAlpha2.put("mq", "340");
        countryNameAlpha2.put("mr", "609");
        countryNameAlpha2.put("mu", "617");
        countryNameAlpha2.put("mx", "334");
        countryNameAlpha2.put("fm", "550");
        countryNameAlpha2.put("md", "259");
        countryNameAlpha2.put("mc", "212");
        countryNameAlpha2.put("mn", "428");
        countryNameAlpha2.put("me", "297");
        countryNameAlpha2.put("ms", "354");
        countryNameAlpha2.put("ma", "604");
        countryNameAlpha2.put("mz", "643");
        countryNameAlpha2.put("mm", "414");
        countryNameAlpha2.put("na", "649");
        countryNameAlpha2.put("nr", "536");
        countryNameAlpha2.put("np", "429");
        countryNameAlpha2.put("nl", "204");
        countryNameAlpha2.put("nc", "546");
        countryNameAlpha2.put("nz", "530");
        countryNameAlpha2.put("ni", "710");
        countryNameAlpha2.put("ne", "614");
        countryNameAlpha2.put("ng", "621");
        countryNameAlpha2.put("nu", "555");
        countryNameAlpha2.put("mp", "534");
        countryNameAlpha2.put("no", "242");
        countryNameAlpha2.put("om", "422");
        countryNameAlpha2.put("pk", "410");
        countryNameAlpha2.put("pw", "552");
        countryNameAlpha2.put("ps", "423");
        countryNameAlpha2.put("pa", "714");
        countryNameAlpha2.put("pg", "537");
        countryNameAlpha2.put("py", "744");
        countryNameAlpha2.put("pe", "716");
        countryNameAlpha2.put("ph", "515");
        countryNameAlpha2.put("pl", "260");
        countryNameAlpha2.put("pt", "268");
        countryNameAlpha2.put("pr", "330");
        countryNameAlpha2.put("qa", "427");
        countryNameAlpha2.put("re", "647");
        countryNameAlpha2.put("ro", "226");
        countryNameAlpha2.put("ru", "250");
        countryNameAlpha2.put("rw", "635");
        countryNameAlpha2.put("kn", "356");
        countryNameAlpha2.put("lc", "358");
        countryNameAlpha2.put("pm", "308");
        countryNameAlpha2.put("vc", "360");
        countryNameAlpha2.put("ws", "549");
        countryNameAlpha2.put("sm", "292");
        countryNameAlpha2.put("st", "626");
        countryNameAlpha2.put("sa", "420");
        countryNameAlpha2.put("sn", "608");
        countryNameAlpha2.put("rs", "220");
        countryNameAlpha2.put("sc", "633");
        countryNameAlpha2.put("sl", "619");
        countryNameAlpha2.put("sg", "525");
        countryNameAlpha2.put("sk", "231");
        countryNameAlpha2.put("si", "293");
        countryNameAlpha2.put("sb", "540");
        countryNameAlpha2.put("so", "637");
        countryNameAlpha2.put("za", "655");
        countryNameAlpha2.put("es", "214");
        countryNameAlpha2.put("lk", "413");
        countryNameAlpha2.put("sd", "634");
        countryNameAlpha2.put("sr", "746");
        countryNameAlpha2.put("sz", "653");
        countryNameAlpha2.put("se", "240");
        countryNameAlpha2.put("ch", "228");
        countryNameAlpha2.put("sy", "417");
        countryNameAlpha2.put("tw", "466");
        countryNameAlpha2.put("tj", "436");
        countryNameAlpha2.put("tz", "640");
        countryNameAlpha2.put("th", "520");
        countryNameAlpha2.put("tg", "615");
        countryNameAlpha2.put("to", "539");
        countryNameAlpha2.put("tt", "374");
        countryNameAlpha2.put("tn", "605");
        countryNameAlpha2.put("tr", "286");
        countryNameAlpha2.put("tm", "438");
        countryNameAlpha2.put("tc", "376");
        countryNameAlpha2.put("tv", "553");
        countryNameAlpha2.put("ug", "641");
        countryNameAlpha2.put("ua", "255");
        countryNameAlpha2.put("ae", "424");
        countryNameAlpha2.put("ae", "430");
        // After three puts, "ae" returns "431".
        countryNameAlpha2.put("ae", "431");
        countryNameAlpha2.put("gb", "235");
        // Replaces "235", so "gb" returns "234".
        countryNameAlpha2.put("gb", "234");
        countryNameAlpha2.put("us", "310");
        countryNameAlpha2.put("us", "311");
        countryNameAlpha2.put("us", "312");
        countryNameAlpha2.put("us", "313");
        countryNameAlpha2.put("us", "314");
        countryNameAlpha2.put("us", "315");
        // Only this last put survives, so "us" returns "316", never 310 to 315.
        countryNameAlpha2.put("us", "316");
        countryNameAlpha2.put("vi", "332");
        countryNameAlpha2.put("uy", "748");
        countryNameAlpha2.put("uz", "434");
        countryNameAlpha2.put("vu", "541");
        countryNameAlpha2.put("va", "225");
        countryNameAlpha2.put("ve", "734");
        countryNameAlpha2.put("vn", "452");
        countryNameAlpha2.put("wf", "543");
        countryNameAlpha2.put("ye", "421");
        countryNameAlpha2.put("zm", "645");
        countryNameAlpha2.put("zw", "648");

        String mccCode = null;

        if (countryName != null && countryNameAlpha2.containsKey(countryName)) {
            mccCode = countryNameAlpha2.get(countryName);
        }

        return mccCode;
    }

    /**
     * Parses the decimal string as a long and shifts it left one bit, which doubles it: "1234" →
     * 1234 → 2468. A null input returns 0. Text that is not a decimal long, such as one with
     * spaces or dashes, prints a stack trace and also gives 0. decodeNumber restores the value
     * only for inputs from -2^62 to 2^62-1; a larger magnitude loses its top bit in the shift.
     */
    public static long encodeNumber(String number) {
        long encodedNumber = 0;
        if (number != null) {
            try {
                encodedNumber = Long.parseLong(number);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The shift also runs after a parse failure, where 0 stays 0.
            encodedNumber = encodedNumber << 1;
        }
        return encodedNumber;
    }

    /**
     * Reverses encodeNumber with an arithmetic shift, which halves the value and keeps its sign:
     * 2468 → 1234. An odd input drops its low bit, e.g. 2469 → 1234.
     */
    public static long decodeNumber(long encodedNumber) {
        return (encodedNumber >> 1);
    }

    /**
     * Appends to out each string from in that out does not already contain, and returns out
     * itself, changed in place. Because out grows during the loop, a value repeated within in is
     * added only once: in [a, b, a] with out [b] gives [b, a]. If either list is null, it logs an
     * error and returns null without changing out. Each contains call is a linear scan, so the
     * cost grows with the product of the two sizes.
     */
    public static ArrayList<String> addAllCheckDup(ArrayList<String> in, ArrayList<String> out) {
        if ((in == null) || (out == null)) {
            SDKLog.e("addAll in == null || out == null", TAG);
            return null;
        }

        for (String s : in) {
            if (!out.contains(s))
                out.add(s);
        }
        return out;
    }

    /**
     * Returns the lowercase two-letter country code for an MCC, or null for a null or unlisted
     * MCC. The map is rebuilt on every call, and several MCCs can map to one code, e.g. 460 and
     * 461 both give "cn".
     */
    public static String getMccToCountryNameAlpha2(Context context, String mccCode) {

        HashMap<String, String> mccName = new HashMap<String, String>();
        mccName.put("412", "af");
        mccName.put("276", "al");
        mccName.put("603", "dz");
        mccName.put("544", "as");
        mccName.put("213", "ad");
        mccName.put("631", "ao");
        mccName.put("365", "ai");
        mccName.put("344", "ag");
        mccName.put("722", "ar");
        mccName.put("283", "am");
        mccName.put("363", "aw");
        mccName.put("505", "au");
        mccName.put("232", "at");
        mccName.put("400", "az");
        mccName.put("364", "bs");
        mccName.put("426", "bh");
        mccName.put("470", "bd");
        mccName.put("342", "bb");
        mccName.put("257", "by");
        mccName.put("206", "be");
        mccName.put("702", "bz");
        mccName.put("616", "bj");
        mccName.put("350", "bm");
        mccName.put("402", "bt");
        mccName.put("736", "bo");
        mccName.put("218", "ba");
        mccName.put("652", "bw");
        mccName.put("724", "br");
        mccName.put("348", "vg");
        mccName.put("528", "bn");
        mccName.put("284", "bg");
        mccName.put("613", "bf");
        mccName.put("642", "bi");
        mccName.put("456", "kh");
        mccName.put("624", "cm");
        mccName.put("302", "ca");
        mccName.put("625", "cv");
        mccName.put("346", "ky");
        mccName.put("623", "cf");
        mccName.put("622", "td");
        mccName.put("730", "cl");
        mccName.put("460", "cn");
        mccName.put("461", "cn");
        mccName.put("732", "co");
        mccName.put("654", "km");
        mccName.put("629", "cg");
        mccName.put("548", "ck");
        mccName.put("712", "cr");
        mccName.put("612", "ci");
        mccName.put("219", "hr");
        mccName.put("368", "cu");
        mccName.put("362", "cw");
        mccName.put("280", "cy");
        mccName.put("230", "cz");
        mccName.put("630", "cd");
        mccName.put("238", "dk");
        mccName.put("638", "dj");
        mccName.put("366", "dm");
        mccName.put("370", "do");
        mccName.put("514", "tl");
        mccName.put("740", "ec");
        mccName.put("602", "eg");
        mccName.put("706", "sv");
        mccName.put("627", "gq");
        mccName.put("657", "er");
        mccName.put("248", "ee");
        mccName.put("636", "et");
        mccName.put("750", "fk");
        mccName.put("288", "fo");
        mccName.put("542", "fj");
        mccName.put("244", "fi");
        mccName.put("208", "fr");
        mccName.put("742", "gf");
        mccName.put("547", "pf");
        mccName.put("628", "ga");
        mccName.put("607", "gm");
        mccName.put("282", "ge");
        mccName.put("262", "de");
        mccName.put("620", "gh");
        mccName.put("266", "gi");
        mccName.put("202", "gr");
        mccName.put("290", "gl");
        mccName.put("352", "gd");
        mccName.put("340", "gp");
        mccName.put("535", "gu");
        mccName.put("704", "gt");
        mccName.put("611", "gn");
        mccName.put("632", "gw");
        mccName.put("738", "gy");
        mccName.put("372", "ht");
        mccName.put("708", "hn");
        mccName.put("454", "hk");
        mccName.put("216", "hu");
        mccName.put("274", "is");
        mccName.put("404", "in");
        mccName.put("405", "in");
        mccName.put("510", "id");
        mccName.put("432", "ir");
        mccName.put("418", "iq");
        mccName.put("272", "ie");
        mccName.put("425", "il");
        mccName.put("222", "it");
        mccName.put("338", "jm");
        mccName.put("441", "jp");
        mccName.put("440", "jp");
        mccName.put("416", "jo");
        mccName.put("401", "kz");
        mccName.put("639", "ke");
        mccName.put("545", "ki");
        mccName.put("467", "kp");
        mccName.put("450", "kr");
        mccName.put("419", "kw");
        mccName.put("437", "kg");
        mccName.put("457", "la");
        mccName.put("247", "lv");
        mccName.put("415", "lb");
        mccName.put("651", "ls");
        mccName.put("618", "lr");
        mccName.put("606", "ly");
        mccName.put("295", "li");
        mccName.put("246", "lt");
        mccName.put("270", "lu");
        mccName.put("455", "mo");
        mccName.put("294", "mk");
        mccName.put("646", "mg");
        mccName.put("650", "mw");
        mccName.put("502", "my");
        mccName.put("472", "mv");
        mccName.put("610", "ml");
        mccName.put("278", "mt");
        mccName.put("551", "mh");
        // 340 was first mapped to "gp"; this put replaces it, so the result for "340" is "mq".
        mccName.put("340", "mq");
        mccName.put("609", "mr");
        mccName.put("617", "mu");
        mccName.put("334", "mx");
        mccName.put("550", "fm");
        mccName.put("259", "md");
        mccName.put("212", "mc");
        mccName.put("428", "mn");
        mccName.put("297", "me");
        mccName.put("354", "ms");
        mccName.put("604", "ma");
        mccName.put("643", "mz");
        mccName.put("414", "mm");
        mccName.put("649", "na");
        mccName.put("536", "nr");
        mccName.put("429", "np");
        mccName.put("204", "nl");
        mccName.put("546", "nc");
        mccName.put("530", "nz");
        mccName.put("710", "ni");
        mccName.put("614", "ne");
        mccName.put("621", "ng");
        mccName.put("555", "nu");
        mccName.put("534", "mp");
        mccName.put("242", "no");
        mccName.put("422", "om");
        mccName.put("410", "pk");
        mccName.put("552", "pw");
        mccName.put("423", "ps");
        mccName.put("714", "pa");
        mccName.put("537", "pg");
        mccName.put("744", "py");
        mccName.put("716", "pe");
        mccName.put("515", "ph");
        mccName.put("260", "pl");
        mccName.put("268", "pt");
        mccName.put("330", "pr");
        mccName.put("427", "qa");
        mccName.put("647", "re");
        mccName.put("226", "ro");
        mccName.put("250", "ru");
        mccName.put("635", "rw");
        mccName.put("356", "kn");
        mccName.put("358", "lc");
        mccName.put("308", "pm");
        mccName.put("360", "vc");
        mccName.put("549", "ws");
        mccName.put("292", "sm");
        mccName.put("626", "st");
        mccName.put("420", "sa");
        mccName.put("608", "sn");
        mccName.put("220", "rs");
        mccName.put("633", "sc");
        mccName.put("619", "sl");
        mccName.put("525", "sg");
        mccName.put("231", "sk");
        mccName.put("293", "si");
        mccName.put("540", "sb");
        mccName.put("637", "so");
        mccName.put("655", "za");
        mccName.put("214", "es");
        mccName.put("413", "lk");
        mccName.put("634", "sd");
        mccName.put("746", "sr");
        mccName.put("653", "sz");
        mccName.put("240", "se");
        mccName.put("228", "ch");
        mccName.put("417", "sy");
        mccName.put("466", "tw");
        mccName.put("436", "tj");
        mccName.put("640", "tz");
        mccName.put("520", "th");
        mccName.put("615", "tg");
        mccName.put("539", "to");
        mccName.put("374", "tt");
        mccName.put("605", "tn");
        mccName.put("286", "tr");
        mccName.put("438", "tm");
        mccName.put("376", "tc");
        mccName.put("553", "tv");
        mccName.put("641", "ug");
        mccName.put("255", "ua");
        mccName.put("424", "ae");
        mccName.put("430", "ae");
        mccName.put("431", "ae");
        mccName.put("235", "gb");
        mccName.put("234", "gb");
        mccName.put("310", "us");
        mccName.put("311", "us");
        mccName.put("312", "us");
        mccName.put("313", "us");
        mccName.put("314", "us");
        mccName.put("315", "us");
        mccName.put("316", "us");
        mccName.put("332", "vi");
        mccName.put("748", "uy");
        mccName.put("434", "uz");
        mccName.put("541", "vu");
        mccName.put("225", "va");
        mccName.put("734", "ve");
        mccName.put("452", "vn");
        mccName.put("543", "wf");
        mccName.put("421", "ye");
        mccName.put("645", "zm");
        mccName.put("648", "zw");

        String CountryCodeLetter2 = null;

        // The null check comes first, so a null mccCode returns null without touching the map.
        if (mccCode != null && mccName.containsKey(mccCode)) {
            CountryCodeLetter2 = mccName.get(mccCode);
        }

        return CountryCodeLetter2;
    }
}
