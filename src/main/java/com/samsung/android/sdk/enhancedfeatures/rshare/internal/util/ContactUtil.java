/*
 * Turns recipient phone numbers into server PhoneNumber entries, each holding a country code, a
 * national number and an index string. The calling region is found by matching the SIM's MCC
 * against one resource array and taking the ISO2 code at the same position in a parallel array. If
 * a number cannot be parsed, the code falls back to a country code mapped from the MCC and keeps
 * the raw input. isValidateNumber uses the same region lookup but only reports whether parsing
 * succeeds.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.samsung.android.sdk.enhancedfeatures.R;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.NumberUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.RecipientInfo;
import com.samsung.android.sdk.ssf.share.io.PhoneNumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * This class provides a method for handling phone numbers.
 */
public class ContactUtil {

    private final static String TAG = "ContactUtil";

    /**
     * Copies each recipient's phone number, and its index as a decimal string, into two parallel
     * arrays, then hands off to the array overload. An empty list gives an empty result.
     */
    public static List<PhoneNumber> convertSharingListForServer(ArrayList<RecipientInfo> sharingList) {
        int size = sharingList.size();
        String[] phoneNumbers = new String[size];
        String[] indexes = new String[size];
        int i = 0;
        for (RecipientInfo info : sharingList) {
            phoneNumbers[i] = info.getPhoneNumber();
            indexes[i] = Integer.toString(info.getIndex());
            i++;
        }

        return convertSharingListForServer(phoneNumbers, indexes);
    }

    /**
     * Used when there is no recipient index: every entry gets the index "0".
     */
    public static List<PhoneNumber> convertSharingListForServer(String[] phoneNumbers) {
        String[] indexes = new String[phoneNumbers.length];
        String zero = "0";

        Arrays.fill(indexes, zero);

        return convertSharingListForServer(phoneNumbers, indexes);
    }

    /**
     * Gives one entry per input number, in input order. indexes must be at least as long as
     * phoneNumbers, because inc reads indexes[inc] for every number.
     */
    public static List<PhoneNumber> convertSharingListForServer(String[] phoneNumbers, String[] indexes) {
        ArrayList<PhoneNumber> numbers = new ArrayList<PhoneNumber>();
        Context context = CommonApplication.getContext();

        String imsi = SimUtil.getIMSI();
        String mcc = SimUtil.getMCC(context, imsi);

        // The two arrays are read as parallel: the MCC at position y in ta selects the region code
        // at position y in tb.
        CharSequence[] ta = context.getResources().getTextArray(R.array.Account_SSO_MCC);
        CharSequence[] tb = context.getResources().getTextArray(R.array.Account_SSO_ISO2);

        String myRegion = "ZZ"; // default value in case of ZZ, formated number is
                                    // written as is. (+82...)

        int y = 0;
        // A linear scan where the first matching MCC wins. If nothing matches, myRegion stays
        // "ZZ".
        for (CharSequence s : ta) {
            if (s.equals(mcc)) {
                myRegion = tb[y].toString();
                break;
            }

            y++;
        }

        RLog.i("rg=" + myRegion, TAG);

        int inc = 0;
        for (String phoneNumber : phoneNumbers) {
            try {
                RLog.d("parsing number : " + phoneNumber, TAG);
                // With region "KR", for example, "010-1234-5678" parses to country code 82 and
                // national number 1012345678, because the leading national prefix 0 is dropped.
                Phonenumber.PhoneNumber p = PhoneNumberUtil.getInstance().parse(phoneNumber, myRegion);
                RLog.i("Parsing number", TAG);
                RLog.d(String.format(Locale.US, "my region=%s org=%s cc = %d, num =%d", myRegion,
                        p, p.getCountryCode(), p.getNationalNumber()), TAG);
                PhoneNumber n = new PhoneNumber(Integer.toString(p.getCountryCode()),
                        Long.toString(p.getNationalNumber()), indexes[inc++]);
                numbers.add(n);
            } catch (NumberParseException e) {
                RLog.e(Log.getStackTraceString(e), TAG);
                String countryCode = NumberUtils.convertMCC2CountryCode(mcc);
                PhoneNumber n = null;

                RLog.e(String.format(Locale.US, "rg=%s mcc=%s ccc=%s c.number=%s",
                        myRegion, mcc, countryCode, phoneNumber), TAG);

                n = new PhoneNumber(countryCode, phoneNumber, indexes[inc++]);
                numbers.add(n);
            }
        }

        return numbers;
    }

    /**
     * Returns false for null or empty input. Otherwise it returns true whenever libphonenumber can
     * parse the number for the SIM region; isValidNumber is never called, so a parseable but
     * unassigned number still passes.
     */
    public static boolean isValidateNumber(String number) {
        boolean result = false;

        if (TextUtils.isEmpty(number)) {
            return false;
        }

        Context context = CommonApplication.getContext();

        CharSequence[] ta = context.getResources().getTextArray(R.array.Account_SSO_MCC);
        CharSequence[] tb = context.getResources().getTextArray(R.array.Account_SSO_ISO2);

        String imsi = SimUtil.getIMSI();
        String mcc = SimUtil.getMCC(context, imsi);
        String myRegion = "ZZ";

        int y = 0;
        for (CharSequence s : ta) {
            if (s.equals(mcc)) {
                myRegion = tb[y].toString();
                break;
            }
            y++;
        }
        try {
            PhoneNumberUtil.getInstance().parse(number, myRegion);
            result = true;
        } catch (NumberParseException e) {
            RLog.d("isValidateNumber parsing error, wrong number", TAG);
        }

        return result;
    }
}
