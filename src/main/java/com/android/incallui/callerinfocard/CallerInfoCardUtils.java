/*
 * Decides which caller information cards to load for an incoming or ongoing call, and starts an
 * asynchronous query through CallerInfoCardAsyncQuery for each card that qualifies. Each card kind
 * has its own bit: 1, 2, 4, 8, 16, 32, 64 and 128. startQuery combines the helpers' results into a
 * mask of the cards that were actually requested. No card is requested while a secure keyguard is
 * locked or emergency mode is on. Some helpers first read a provider themselves, such as message
 * threads, email rows or raw contacts, and pass that cursor to the async query. Other helpers pass
 * null.
 */
package com.android.incallui.callerinfocard;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;

import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.PackageHelpers;
import com.android.incallui.util.PhoneModeUtils;

public class CallerInfoCardUtils {

    private static final String TAG = "CallerInfoCardUtils";

    /**
     * Read once when the class loads. isDefaultSmsApp compares the system default SMS package
     * against this value.
     */
    private static final String MMS_APP_PACKAGE = InCallUIFeature.getMessagePackageName();

    /* The SNS account type */
    private static final String SNS_GOOGLEPLUS_ACCOUNT_TYPE =
            "com.sec.android.app.sns3.googleplus";

    /**
     * Account types checked by getSocialNetworkServiceLoginList. Only one entry is mapped to a
     * login bit there, so a new type added here also needs a matching branch in that method.
     */
    private static final String[] mSocialNetworkServiceAccountList = {
            SNS_GOOGLEPLUS_ACCOUNT_TYPE,
    };

    /**
     * Columns read for each raw contact in startQueryForSocialNetworkService. That method uses
     * ACCOUNT_TYPE_AND_DATA_SET to pick rows and SOURCE_ID for the broadcast. The cursor built
     * with this projection is also passed on to the async query.
     */
    private static final String[] mRawContactsProjection = new String []
    {
        ContactsContract.RawContacts._ID,
        ContactsContract.RawContacts.CONTACT_ID,
        ContactsContract.RawContacts.ACCOUNT_TYPE,
        ContactsContract.RawContacts.ACCOUNT_TYPE_AND_DATA_SET,
        ContactsContract.RawContacts.SOURCE_ID,
        ContactsContract.RawContacts.SYNC2,
    };

    private CallerInfoCardUtils() {
    };

    /**
     * Bit flags that record which social accounts are signed in. ALL_LOGOFF, which is zero, means
     * none are.
     */
    private static class SocialNetworkServiceLogin {
        public static final int ALL_LOGOFF = 0;
        public static final int GOOGLE_PLUS = (1 << 0);
    };

    /**
     * Builds a login bitmask by asking AccountManager for accounts of each listed type. A type
     * sets its bit when at least one account exists. For example, one account of the listed type
     * gives GOOGLE_PLUS, which is 1; no accounts gives ALL_LOGOFF.
     */
    private static int getSocialNetworkServiceLoginList(Context context) {
        int loginList = SocialNetworkServiceLogin.ALL_LOGOFF;
        for (String type : mSocialNetworkServiceAccountList) {
            AccountManager am = AccountManager.get(context);
            Account acc[] = am.getAccountsByType(type);
            if (acc != null && acc.length > 0) {
                // Only the listed type is mapped to a bit here. Any other type in the list would
                // be looked up but would leave the mask unchanged.
                if (SNS_GOOGLEPLUS_ACCOUNT_TYPE.equals(type)) {
                    loginList |= SocialNetworkServiceLogin.GOOGLE_PLUS;
                }
            }
        }
        return loginList;
    }

    /**
     * isDefaultSmsApp
     *
     * @return true if the default SMS app package is the configured message app.
     */
    private static boolean isDefaultSmsApp(Context context) {
        // The platform can return null here, for example when no default SMS app is set. The
        // branch below handles that case.
        String defaultSmsApplication = Telephony.Sms.getDefaultSmsPackage(context);
        // If no default package is reported, the result depends on the SDK level. On KitKat or
        // later it is false, so no message card is started. Below KitKat it is true.
        if (defaultSmsApplication == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Log.d(TAG, "SDK ver. >= KITKAT. defaultSmsApplication is null return false");
                return false;
            } else {
                Log.d(TAG, "SDK ver. < KITKAT. defaultSmsApplication is null return true");
                return true;
            }
        } else if (defaultSmsApplication.equals(MMS_APP_PACKAGE)) {
            Log.d(TAG, "DefaultSmsApp is " + MMS_APP_PACKAGE);
            return true;
        } else {
            Log.d(TAG, "default sms is not samsung's, return false");
            return false;
        }
    }

    /**
     * Reports whether at least one account of the hard-coded email account type exists.
     * startQueryForEmail uses it as a gate.
     */
    private static boolean isEmailLogin(Context context) {
        AccountManager am = AccountManager.get(context);
        final Account[] accounts = am.getAccountsByType("com.samsung.android.email");
        boolean result = false;

        // A null array and an empty array both count as not logged in.
        if (accounts == null || accounts.length <= 0) {
            Log.d(TAG, "isEmailLogin: return false");
        } else {
            Log.d(TAG, "isEmailLogin: return true");
            result = true;
        }

        return result;
    }

    /**
     * True only when a keyguard with a secure lock is set and is currently showing. If the
     * keyguard service is unavailable, the result is false.
     */
    public static boolean isKeyguardSecureLocked(Context context) {
        KeyguardManager keyguardManager =
                (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null && keyguardManager.isKeyguardSecure()
                && keyguardManager.isKeyguardLocked()) {
            Log.d(TAG, "isKeyguardSecureLocked - true", true);
            return true;
        } else {
            Log.d(TAG, "isKeyguardSecureLocked - false", true);
            return false;
        }
    }

    /* notify that a Google+ profile is requested */
    private static void sendBroadcastGooglePlusRequested(Context context, String g_sourceid) {
        final String ACTION_GOOGLEPLUS_REQUESTED =
                "com.sec.android.app.sns.profile.ACTION_GOOGLEPLUS_REQUESTED";
        Intent bcIntent = new Intent(ACTION_GOOGLEPLUS_REQUESTED);

        // Removes every "g:" substring from the source id before broadcasting. A null id is sent
        // as a null "id" extra.
        if (g_sourceid != null) {
            g_sourceid = g_sourceid.replace("g:", "");
        }
        bcIntent.putExtra("id", g_sourceid);
        context.sendBroadcast(bcIntent);
    }

    /**
     * Starts the card queries for the request type (0 requests all cards) and
     * returns the bit flags of the queries that were started.
     */
    public static int startQuery(
            Context context,
            int requestType,
            CallerInfoCardAsyncQuery.OnQueryCompleteListener listener,
            ContactInfoCache.ContactCacheEntry contactInfo,
            boolean isPriority) {
        // A requestType of 0 asks for every card. Any other value is compared for equality with a
        // single card bit in each helper, so combined masks such as 3 match none of them.
        Log.d(TAG, "startQuery - type : " + requestType, true);

        // Each helper returns its own card bits, or 0 when it started nothing, and the results are
        // ORed together here. For example, with requestType 0, an existing contact and every other
        // gate passing, the result is 255. With requestType 2 and an existing contact, the result
        // is 2.
        int requestQuery = 0;
        // While a secure lock screen is showing, or in emergency mode, no query is started and 0
        // is returned.
        if (!(isKeyguardSecureLocked(context) || PhoneModeUtils.isEmergencyMode())) {
            requestQuery |= startQueryForPersonalEvents(context, requestType, listener, contactInfo,
                    isPriority);
            requestQuery |= startQueryForLastCallLog(context, requestType, listener, contactInfo,
                    isPriority);
            requestQuery |= startQueryForMemo(context, requestType, listener, contactInfo,
                    isPriority);
            requestQuery |= startQueryForMessage(context, requestType, listener, contactInfo,
                    isPriority);
            requestQuery |= startQueryForEmail(context, requestType, listener, contactInfo,
                    isPriority);
            requestQuery |= startQueryForSocialNetworkService(context, requestType, listener,
                    contactInfo, isPriority);
            Log.d(TAG, "startQuery - queryRequest : " + requestQuery, true);
        }

        return requestQuery;
    }

    /**
     * Starts the card query with bit 1 only for a contact that exists. The card's cursor argument
     * is null.
     */
    private static boolean startQueryForProfile(
            Context context,
            int requestType,
            CallerInfoCardAsyncQuery.OnQueryCompleteListener listener,
            ContactInfoCache.ContactCacheEntry contactInfo,
            boolean isPriority) {
        boolean request_query = false;
        // contactInfo is dereferenced here, so it must not be null whenever requestType is 0 or 1.
        if ((requestType == 0 || requestType == 1)
                && contactInfo.contactExists) {
            CallerInfoCardAsyncQuery.startQuery(1, context, null, listener,
                    contactInfo, isPriority);
            request_query = true;
        }
        return request_query;
    }

    private static boolean startQueryForBirthday(
            Context context,
            int requestType,
            CallerInfoCardAsyncQuery.OnQueryCompleteListener listener,
            ContactInfoCache.ContactCacheEntry contactInfo,
            boolean isPriority) {
        boolean request_query = false;
        if ((requestType == 0 || requestType == 2)
                && contactInfo.contactExists) {
            CallerInfoCardAsyncQuery.startQuery(2, context, null, listener,
                    contactInfo, isPriority);
            request_query = true;
        }
        return request_query;
    }

    private static boolean startQueryForAnniversary(
            Context context,
            int requestType,
            CallerInfoCardAsyncQuery.OnQueryCompleteListener listener,
            ContactInfoCache.ContactCacheEntry contactInfo,
            boolean isPriority) {
        boolean request_query = false;
        if ((requestType == 0 || requestType == 4)
                && contactInfo.contactExists) {
            CallerInfoCardAsyncQuery.startQuery(4, context, null, listener,
                    contactInfo, isPriority);
            request_query = true;
        }
        return request_query;
    }

    /**
     * Runs the profile, birthday and anniversary checks in that order. Each check that starts a
     * query adds its bit, so the result ranges from 0 to 7, for example 7 when all three run.
     */
    private static int startQueryForPersonalEvents(
            Context context,
            int requestType,
            CallerInfoCardAsyncQuery.OnQueryCompleteListener listener,
            ContactInfoCache.ContactCacheEntry contactInfo,
            boolean isPriority) {
        int cardType = 0;
        if (startQueryForProfile(context, requestType, listener, contactInfo, isPriority)) {
            cardType |= 1;
        }
        if (startQueryForBirthday(context, requestType, listener, contactInfo, isPriority)) {
            cardType |= 2;
        }
        if (startQueryForAnniversary(context, requestType, listener, contactInfo, isPriority)) {
            cardType |= 4;
        }
        return cardType;
    }

    /**
     * The last call log card, bit 8, is the only card started without any contact or device check.
     */
    private static int startQueryForLastCallLog(
            Context context,
            int requestType,
            CallerInfoCardAsyncQuery.OnQueryCompleteListener listener,
            ContactInfoCache.ContactCacheEntry contactInfo,
            boolean isPriority) {
        int cardType = 0;
        if (requestType == 0 || requestType == 8) {
            CallerInfoCardAsyncQuery.startQuery(8, context, null,
                    listener, contactInfo, isPriority);
            cardType |= 8;
        }
        return cardType;
    }

    /**
     * Starts the memo card, bit 16, only if the named memo package is installed or PackageHelpers
     * reports memo action support.
     */
    private static int startQueryForMemo(
            Context context,
            int requestType,
            CallerInfoCardAsyncQuery.OnQueryCompleteListener listener,
            ContactInfoCache.ContactCacheEntry contactInfo,
            boolean isPriority) {
        int cardType = 0;
        if ((requestType == 0 || requestType == 16) &&
                (PackageHelpers.isPackageInstalled("com.samsung.android.app.memo") || PackageHelpers
                        .supportActionMemo())) {
            CallerInfoCardAsyncQuery.startQuery(16, context, null, listener,
                    contactInfo, isPriority);
            cardType |= 16;
        }
        return cardType;
    }

    /**
     * Starts the message card, bit 32, when the configured message app is the default SMS app. It
     * first looks up the newest thread for the caller's number and passes that thread cursor to
     * the async query.
     */
    private static int startQueryForMessage(
            Context context,
            int requestType,
            CallerInfoCardAsyncQuery.OnQueryCompleteListener listener,
            ContactInfoCache.ContactCacheEntry contactInfo,
            boolean isPriority) {
        int requestQuery = 0;
        if ((requestType == 0 ||
                requestType == 32)) {
            if (isDefaultSmsApp(context)) {
                long recipientIdForMessageThread = 0;
                Cursor cursor = null;
                Cursor cursorthread = null;

                try {
                    /* retrieve recipient id */
                    Uri sSAUri = Uri.parse("content://mms-sms/canonical-addresses");

                    // Finds the canonical address id for the caller's number, with separators
                    // stripped. PHONE_NUMBERS_EQUAL compares numbers loosely, and sorting _id DESC
                    // makes the first row the newest matching address. If no row matches, the id
                    // stays 0 and the thread lookup below is skipped.
                    cursor = context.getContentResolver().query(
                            sSAUri,
                            new String[] {
                                "_id"
                            },
                            "PHONE_NUMBERS_EQUAL(address, ?, 0)",
                            new String[] {
                                PhoneNumberUtils.stripSeparators(contactInfo.number)
                            },
                            "_id DESC");

                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            int index = cursor.getColumnIndexOrThrow("_id");

                            if (index != -1) {
                                recipientIdForMessageThread = cursor.getLong(index);
                            }
                        }
                    }

                    // In the two-phone branch, the selection also filters by using_mode. Its value
                    // is "10" when the current user is the two-phone user and "0" otherwise. The
                    // literal is concatenated rather than bound as an argument.
                    if (recipientIdForMessageThread != 0) {
                        /* query message thread table for last message thread */
                        if (InCallUIFeature.hasFeature("support_twophone") &&
                                InCallUISystemDB.isTwoPhoneRegistered()) {
                            // The user check uses the application context from InCallApp, not the
                            // context passed in.
                            String using_mode = InCallUtils
                                    .isTwoPhoneUser(InCallApp.getInstance().getApplicationContext()) ? "10"
                                    : "0";

                            /* In case of two-phone model */
                            cursorthread = context.getContentResolver().query(
                                    Uri.withAppendedPath(
                                            Telephony.MmsSms.CONTENT_URI,
                                            "threads"),
                                    new String[] {
                                        "_id"
                                    },
                                    "recipient_ids" + "=?" + " AND " + "(" +
                                            "using_mode" + " = " + using_mode + ")",
                                    new String[] {
                                        Long.toString(recipientIdForMessageThread)
                                    },
                                    "_id DESC"
                            );
                        } else {
                            // Without two-phone support, threads are matched on recipient_ids
                            // alone, newest first.
                            cursorthread = context.getContentResolver().query(
                                    Uri.withAppendedPath(
                                            Telephony.MmsSms.CONTENT_URI,
                                            "threads"),
                                    new String[] {
                                        "_id"
                                    },
                                    "recipient_ids" + "=?",
                                    new String[] {
                                        Long.toString(recipientIdForMessageThread)
                                    },
                                    "_id DESC"
                            );
                        }
                    }
                } catch (Exception ex) {
                    /* on failure the query is started without a thread cursor */
                    cursorthread = null;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // This step runs even when the lookup failed or found nothing. In that case the
                // async query gets a null cursor and bit 32 is still reported.
                try {
                    CallerInfoCardAsyncQuery.startQuery(32, context,
                            cursorthread, listener, contactInfo, isPriority);
                    requestQuery |= 32;
                } finally {
                    // The thread cursor is closed as soon as startQuery returns, so it must not be
                    // read again after this point.
                    if (cursorthread != null) {
                        cursorthread.close();
                    }
                }
            }
        }
        return requestQuery;
    }

    /**
     * Needs an existing contact and an email login. The email card, bit 64, is started only if the
     * contact has at least one email data row. Those rows are passed as the cursor.
     */
    private static int startQueryForEmail(
            Context context,
            int requestType,
            CallerInfoCardAsyncQuery.OnQueryCompleteListener listener,
            ContactInfoCache.ContactCacheEntry contactInfo,
            boolean isPriority) {
        int requestQuery = 0;

        if ((requestType == 0 || requestType == 64)
                && contactInfo.contactExists && isEmailLogin(context)) {
            // The contact id is concatenated directly into the selection, and the mimetype limits
            // rows to email addresses. The projection fetches only the address column.
            Cursor cursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[] {
                        ContactsContract.CommonDataKinds.Email.ADDRESS,
                    },
                    ContactsContract.Data.CONTACT_ID + " = " + contactInfo.personId + " AND mimetype = '"
                            + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'",
                    null,
                    null);
            try {
                // If the contact has no email rows, nothing is started and the method returns 0.
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        CallerInfoCardAsyncQuery.startQuery(64, context, cursor,
                                listener, contactInfo, isPriority);
                        requestQuery |= 64;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return requestQuery;
    }

    /**
     * Walks every raw contact of the caller. For each row whose account type and data set match
     * the social account value, it starts the social card query with that cursor and sends a
     * profile-requested broadcast.
     */
    private static int startQueryForSocialNetworkService(
            Context context,
            int requestType,
            CallerInfoCardAsyncQuery.OnQueryCompleteListener listener,
            ContactInfoCache.ContactCacheEntry contactInfo,
            boolean isPriority) {
        int requestQuery = 0;
        // Returns early for any other request type. This check happens before AccountManager or
        // the contacts provider is queried.
        if (requestType != 0 && requestType != 128) {
            return requestQuery;
        }

        // If the login mask is ALL_LOGOFF, no raw contacts are read. The method then returns 0.
        int accountLoginList = getSocialNetworkServiceLoginList(context);
        Log.d(TAG, "accountLoginList : " + accountLoginList, true);

        /* If no SNS accounts are logged in, won't start SNS query */
        if (accountLoginList == SocialNetworkServiceLogin.ALL_LOGOFF) {
            return requestQuery;
        }

        // Reads every raw contact row of the caller's aggregate contact, with personId
        // concatenated into the selection.
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.RawContacts.CONTENT_URI,
                mRawContactsProjection,
                ContactsContract.RawContacts.CONTACT_ID + " = " + contactInfo.personId,
                null, null);

        if (cursor != null) {
            boolean isQueryWorked = false;
            try {
                // If several rows match, the async query is started and a broadcast is sent once
                // per matching row. Bit 128 is still added only once.
                while (cursor.moveToNext()) {
                    String account_type_and_data_set = null;

                    // The column may be absent in the cursor. In that case the value stays null
                    // and the row cannot match below.
                    int index = cursor.getColumnIndex(
                            ContactsContract.RawContacts.ACCOUNT_TYPE_AND_DATA_SET);
                    if (index != -1) {
                        account_type_and_data_set = cursor.getString(index);
                    }

                    /* Google plus */
                    if (requestType == 0 || requestType == 128) {
                        // The mask check requires the GOOGLE_PLUS bit itself, not just any
                        // signed-in social account.
                        if (SocialNetworkServiceLogin.GOOGLE_PLUS ==
                                (accountLoginList & SocialNetworkServiceLogin.GOOGLE_PLUS)) {
                            if ("com.google/plus".equals(account_type_and_data_set)) {
                                CallerInfoCardAsyncQuery.startQuery(128, context,
                                        cursor, listener, contactInfo, isPriority);
                                isQueryWorked = true;

                                // source_id_index is looked up on the same cursor that was just
                                // handed to the async query. The cursor is still positioned on the
                                // current row.
                                int source_id_index =
                                        cursor.getColumnIndex(ContactsContract.RawContacts.SOURCE_ID);
                                String g_sourceid = "";
                                // The broadcast is sent only if the SOURCE_ID column exists. A
                                // null source id is still broadcast.
                                if (source_id_index != -1) {
                                    g_sourceid = cursor.getString(source_id_index);
                                    sendBroadcastGooglePlusRequested(context, g_sourceid);

                                }
                            }
                        }
                    }

                }
            } finally {
                // The cursor is closed once all rows have been walked, including any row that was
                // passed to the async query.
                cursor.close();
            }
            // Bit 128 is reported only if at least one row matched and started a query. If none
            // matched, the result stays 0.
            if (isQueryWorked) {
                requestQuery |= 128;
            }
        }
        return requestQuery;
    }
}
