/*
 * Reads the system contacts store to answer lookups: whether a normalized number or data IDs
 * exist, whether a subscriber number is among synced contacts, which starred numbers exist, and
 * the profile status text. extractContactEntry turns a phone-row cursor into a ContactRequestInfo,
 * building an E.164 number when the row has no normalized one. It takes the region for that number
 * from the user's own MSISDN. Every query catches its own exceptions and logs them, returning the
 * default value: false, an empty list or null.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.sync;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.ssf.contact.io.ContactRequestInfo;

import java.util.ArrayList;

public class ContactQueryHelper extends QueryHelper{
    private final static String TAG = ContactQueryHelper.class.getSimpleName();

    /**
     * Scans every phone data row in Java and compares DATA4 by exact string equality, stopping at
     * the first match. A null number matches only a row whose DATA4 is also null.
     */
    public static Boolean isContact(Context context, String number) {
        boolean isContact = false;
        try (Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.DATA4},
                ContactsContract.Data.MIMETYPE + "=?",
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null)) {
            if (c != null) {
                while (c.moveToNext()) {
                    if (TextUtils.equals(c.getString(0), number)) {
                        isContact = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            CLog.e(e, TAG);
        }

        CLog.e("isContact : " + isContact, TAG);
        return isContact;
    }

    /**
     * Builds an OR of _ID placeholders and binds the given IDs. The result is true if the query
     * returns any row.
     */
    public static Boolean isContact(Context context, String[] conIDs) {
        boolean isContact = false;
        String selection;
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(ContactsContract.Contacts.Data._ID).append("=?");
        if (conIDs.length > 1) {

            for (int i=0; i<conIDs.length; i++) {
                strBuilder.append(" OR ").append(ContactsContract.Contacts.Data._ID).append("=?");
            }
        }
        selection = strBuilder.toString();
        String[] projection = {ContactsContract.Data.DATA1};
        try (Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, conIDs, null)) {
            if (c != null) {
                if (c.getCount() > 0)
                    isContact = true;
            }
        } catch (Exception e) {
            CLog.e(e, TAG);
        }

        CLog.e("isContact : " + isContact, TAG);
        return isContact;
    }

    /**
     * Uses the same account filters as the sync comparison, so a number held only in an excluded
     * account, such as SIM when SIM sync is off, is reported as not found. The MSISDN must match
     * the stored normalized number exactly.
     */
    public static boolean canFindContactByMSISDN(Context context, String msisdn) {
        boolean isSubscriptionContact = false;

        String[] projection = {ContactsContract.Data.DATA1};

        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append(ContactsContract.RawContacts.ACCOUNT_TYPE)
                .append(" IS NOT NULL AND ")
                .append(ContactsContract.RawContacts.ACCOUNT_TYPE).append(" NOT LIKE '").append("com.samsung.android.coreapps").append("' AND ");
        if (!CommonFeature.SUPPORT_SYNC_SIM_CONTACT) {
            selectionBuilder.append(ContactsContract.RawContacts.ACCOUNT_TYPE)
                    .append(" NOT LIKE '").append(ContactComparator.SIM_ACCOUNT_TYPE).append("' AND ");
        }
        selectionBuilder.append(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER).append(" = ?")
                .append(" AND ")
                .append(ContactsContract.Data.MIMETYPE).append(" IS '").append(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).append("'");
        String[] selectionArgs = {msisdn};

        try (Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selectionBuilder.toString(), selectionArgs, null)) {
            if (c != null) {
                if (c.getCount() > 0)
                    isSubscriptionContact = true;
            }
        } catch (Exception e) {
            CLog.e(e, TAG);
        }

        return isSubscriptionContact;
    }

    public static ContactRequestInfo extractContactEntry(Context context, Cursor cursor) {
        return ContactQueryHelper.extractContactEntry(context, cursor, false);
    }

    /**
     * With the feature flag set and an empty normalized number, the raw number is converted to
     * E.164 using the user's own region. The result may be null if conversion fails.
     */
    public static ContactRequestInfo extractContactEntry(Context context, Cursor cursor, boolean extractNumber) {
        String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));
        if(CommonFeature.SUPPORT_NOT_NORMALIZED_NUMBER && TextUtils.isEmpty(number)){
            String notNormalizedNumber = cursor.getString(
                    cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            number = makeNormalizedNumber(context, notNormalizedNumber);
            CLog.d("make normalized number = " + number, TAG);
        }
        // The parse uses no default region, so only numbers written in international form with a
        // leading "+" pass. Others make the method return null instead of an entry.
        if (extractNumber) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                // only checks that the number can be parsed
                phoneUtil.parse(PhoneNumberUtils.extractNetworkPortion(number), null);
            } catch (NumberParseException e) {
                CLog.e(e, TAG);
                return null;
            }
        }

        // The stored number is the network portion: separators are stripped and dialable
        // characters are kept.
        return new ContactRequestInfo(
                cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)),
                PhoneNumberUtils.extractNetworkPortion(number),
                cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
    }

    /**
     * Parsing with a null region requires international form. Any parse failure returns null
     * instead of a region code.
     */
    private static String getRegionCode(String e164PhoneNumber) {
        String regionCode = null;

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber tmpe164Number;
        try {
            tmpe164Number = phoneUtil.parse(e164PhoneNumber, null);
        } catch (NumberParseException e) {
            CLog.e(e, TAG);

            return null;
        }
        regionCode = phoneUtil.getRegionCodeForNumber(tmpe164Number);

        return regionCode;
    }

    /**
     * Only the part of the MSISDN before the first colon is kept, and "+" is prepended if missing.
     * For example, "821012345678:x" becomes "+821012345678", so the region can be parsed from it.
     */
    private static String makeNormalizedNumber(Context context, String phoneNumber) {
        String msisdn = EasySignUpInterface.getMsisdn(context);
        if(null != msisdn) {
            msisdn = msisdn.split(":")[0];
            if (!msisdn.startsWith("+")) {
                msisdn = "+" + msisdn;
            }
        }
        // The region from the user's own number is the default for interpreting the contact's
        // local-format number.
        return PhoneNumberUtils.formatNumberToE164(phoneNumber, getRegionCode(msisdn));
    }

    /**
     * Returns the DATA4 value of every starred phone row, skipping empty values. Duplicates are
     * kept, and the list is empty on error or when nothing matches.
     */
    public static ArrayList<String> getPhonenumbersForFavorites(Context context) {
        ArrayList<String> favoritesNumbers = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.DATA4},
                ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.Data.STARRED + "=?",
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "1"}, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (!TextUtils.isEmpty(cursor.getString(0))) {
                        favoritesNumbers.add(cursor.getString(0));
                    }
                }
            }
        } catch (Exception e) {
            CLog.e(e, TAG);
        }
        return favoritesNumbers;
    }

    /**
     * Each buildUpon and build step adds one part to the profile URI: the raw_contacts path, then
     * the account name and account type parameters.
     */
    public static String getProfileStatusMessage(Context context) {
        String statusMessage = null;
        Uri profileUri = ContactsContract.Profile.CONTENT_URI;
        Uri.Builder builder = profileUri.buildUpon();
        builder.appendEncodedPath("raw_contacts");
        builder = builder.build().buildUpon();
        builder.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, "vnd.sec.contact.phone");
        builder = builder.build().buildUpon();
        builder.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, "vnd.sec.contact.phone");

        // Only the first matching raw contact is read. The result is null when there is no row,
        // the value is empty in the store, or the query fails.
        try (Cursor c = context.getContentResolver().query(builder.build(),
                new String[]{ContactsContract.RawContacts.SYNC4}, null, null, null)) {
            if (c != null) {
                if (c.moveToFirst()) {
                    statusMessage = c.getString(c.getColumnIndex(ContactsContract.RawContacts.SYNC4));
                }
            }
        } catch (Exception e) {
            CLog.e(e, TAG);
        }
        return statusMessage;
    }
}
