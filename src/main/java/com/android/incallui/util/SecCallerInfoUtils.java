/*
 * Keeps the in-call contact info cache in step with a call whose number, caller display name,
 * emergency state or domain changes, and looks up names in SIM phonebook tables.
 * refreshContactInfoCache compares the new call's number and CNAP name with the values stored on
 * its SecCall, copies the new values over and decides whether a fresh lookup is needed.
 * checkToMakeQuery then either waits for a running query, reposting itself every 200 ms, or
 * rebuilds the cache entry, clears the cached item and notifies the listener. The static wait
 * counter is shared by all calls, so overlapping waits draw on one budget. getNameFromFDN and
 * getNameFromSDN both resolve through getNameFromSim, each with its own icc table URI.
 */
package com.android.incallui.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.incallui.Call;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.ContactInfoCache.ContactCacheEntry;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;

public class SecCallerInfoUtils {
    /**
     * Callback run once a call's cached contact info has been dropped, so the caller can start a
     * new lookup or redraw.
     */
    public interface NumberChangedListener {
        void onNumberChanged(Call call);
    }

    private static final String LOG_TAG = "SecCallerInfoUtils";

    /**
     * Milliseconds between checks, as postDelayed takes its delay in milliseconds.
     */
    private static final int WAIT_QUERY_COMPLETE_DELAY = 200;

    /**
     * With a 200 ms delay, five reposts allow about one second of waiting before a query runs
     * anyway.
     */
    private static final int WAIT_QUERY_MAX_COUNT = 5;

    /**
     * Static and shared by every call and entry; it is reset to 0 whenever a wait ends, so each
     * new wait starts with the full budget.
     */
    private static int sQueryWaitCount = 0;

    /**
     * Retries itself through a Handler while the entry's query is still running, then requeries;
     * once the budget runs out it proceeds even though queryCompleted is still false.
     */
    private static void checkToMakeQuery(final Call call, final ContactCacheEntry entry, final NumberChangedListener listener) {
        if (call == null) {
            return;
        }

        if (entry.queryCompleted == false && sQueryWaitCount < WAIT_QUERY_MAX_COUNT) {
            // Handler() binds to the current thread's Looper, so this must run on a thread that
            // has one, such as the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkToMakeQuery(call, entry, listener);
                }
            }, WAIT_QUERY_COMPLETE_DELAY);
            sQueryWaitCount++;
            Log.d(LOG_TAG, "checkToMakeQuery: Now querying about previous number, update later, " + sQueryWaitCount);
        } else {
            // numberChanged is set by refreshContactInfoCache when a post-dial change arrived
            // mid-query; then a requery happens only if the finished query found no contact, and
            // the flag is cleared either way.
            if (entry.numberChanged == true) {
                if (entry.contactExists == false) {
                    SecCallerInfoUtils.makeQueryAfterRemovePreviousInfo(call, entry, listener);
                }
                entry.numberChanged = false;
            } else {
                SecCallerInfoUtils.makeQueryAfterRemovePreviousInfo(call, entry, listener);
            }
            sQueryWaitCount = 0;
        }
    }

    public static String getNameFromFDN(Context context, String phoneNumber) {
        return getNameFromSim(context, phoneNumber, Uri.parse("content://icc/fdn"));
    }

    public static String getNameFromSDN(Context context, String phoneNumber) {

        // With the feature flag on, the SDN table is read only for SIMs whose country code is
        // listed; any other SIM, or one reporting no operator, gets null.
        if (InCallUIFeature.hasFeature("feature_tfg")) {
            Log.d(LOG_TAG, "sales version is TFG");

            String networkOperator = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            int mcc = 0;
            if (networkOperator != null && networkOperator.length() > 0) {
                // The first three characters of the SIM operator are the country code, e.g.
                // "334020" gives 334; an empty operator leaves mcc at 0, which fails the test.
                mcc = Integer.parseInt(networkOperator.substring(0, 3));
            }
            if (!(mcc == 734 // Venezuela
                    || mcc == 334 // Mexico
                    || mcc == 740 // Ecuador
                    || mcc == 732) // Colombia
                    ) {
                return null;
            }
        }
        return getNameFromSim(context, phoneNumber, Uri.parse("content://icc/sdn"));
    }

    /**
     * Scans the table row by row, with the name in column 0 and the number in column 1, and
     * returns the name of the first row whose number matches; it returns null for a null context
     * or URI, no match, or any exception during the query.
     */
    public static String getNameFromSim(Context context, String phoneNumber, Uri content) {
        if (context == null || content == null) {
            return null;
        }

        Cursor cursor = null;
        String name = null;

        try {
            cursor = context.getContentResolver().query(content, null, null, null, null);

            if (cursor != null) {
                Log.d(LOG_TAG, "getNameFromSim cursor != null size = " + cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        String number = cursor.getString(1);
                        name = cursor.getString(0);
                        Log.d(LOG_TAG, "getNameFromSim - query - " + name + " " + number);
                        // PhoneNumberUtils.compare matches loosely, ignoring separators, so
                        // formatted and unformatted forms of a number still match.
                        if (PhoneNumberUtils.compare(number, phoneNumber)) {
                            cursor.close();
                            return name;
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "getNameFromSim query error" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Rebuilds the entry from the call's current number and state, then drops the cached item for
     * the call's id so the listener's next lookup can't reuse stale data; listener must be
     * non-null.
     */
    private static void makeQueryAfterRemovePreviousInfo(Call call, ContactCacheEntry entry, NumberChangedListener listener) {
        Log.d(LOG_TAG, "makeQueryAfterRemovePreviousInfo", true);
        Context context = InCallApp.getInstance().getApplicationContext();
        ContactInfoCache.buildCacheEntryFromCall(context, call, call.getState() == Call.State.INCOMING);
        ContactInfoCache.getInstance(context).clearCache(call.getId());
        listener.onNumberChanged(call);
    }

    /**
     * Decides from the differences between the stored and new call data whether the contact lookup
     * must be redone, and returns without changes for voicemail or when the two calls aren't the
     * same.
     */
    public static void refreshContactInfoCache(Call call, Call newCall, ContactCacheEntry entry, NumberChangedListener listener) {
        Log.d(LOG_TAG, "refreshContactInfoCache call "
                + newCall);

        boolean isVoiceMailNumber;

        boolean haveToMakeQuery = false;

        boolean postDialRequery = false;

        // Voicemail is taken from the cache entry first and only otherwise looked up, per
        // subscription when multi-SIM is on.
        if (call == null) {
            isVoiceMailNumber = false;
        } else if ((entry != null && entry.isVoiceMail == true)) {
            isVoiceMailNumber = true;
        } else {
            if (InCallUIFeature.hasFeature("feature_multisim")) {
                isVoiceMailNumber = InCallUtilsWrapper.isVoiceMailNumber(InCallUtilsMultiSIM.getSubId(call),
                        call.getNumber());
            } else {
                isVoiceMailNumber = PhoneNumberUtils.isVoiceMailNumber(call.getNumber());
            }
        }

        if (isVoiceMailNumber) {
            Log.d(LOG_TAG, "no update (voicemail) ");
            return;
        }

        if (Call.areSame(call, newCall) == false) {
            return;
        }

        {
            // normalizeNumber keeps only dialable characters, so "(555) 123-4567" becomes
            // "5551234567" before comparison.
            String primaryNumber = newCall.getSecCall().getAddress();
            String newNumber = newCall.getNumber();
            primaryNumber = PhoneNumberUtils.normalizeNumber(primaryNumber);
            newNumber = PhoneNumberUtils.normalizeNumber(newNumber);

            Log.d(LOG_TAG, "primaryNumber : " + primaryNumber
                    + " newNumber : " + newNumber);

            String newCallAddress = newCall.getSecCall().getAddress();

            Log.d(LOG_TAG, "newCallAddress : " + newCallAddress);
            // A change means empty to non-empty, non-empty to empty, or a case-insensitive
            // difference; two empty numbers count as unchanged.
            if ((TextUtils.isEmpty(primaryNumber) && !TextUtils.isEmpty(newNumber))
                    || (!TextUtils.isEmpty(primaryNumber) && TextUtils.isEmpty(newNumber))
                    || (!TextUtils.isEmpty(primaryNumber) && !primaryNumber.equalsIgnoreCase(newNumber))) {
                // A post-dial change is an address equal to the number plus its post-dial string,
                // or one holding ',' or ';' pause characters; a finished query that found a
                // contact needs nothing, one that found none is redone, and an unfinished one is
                // flagged for checkToMakeQuery.
                if ((newCallAddress != null && newCallAddress.equals(newCall.getNumber() + SecCallExtraUtils.getPostDialString(newCall)))
                            || (!TextUtils.isEmpty(newCallAddress) && (newCallAddress.contains(",") || newCallAddress.contains(";")))) {
                    if (entry.queryCompleted == true) {
                        if (entry.contactExists == true) {
                            Log.d(LOG_TAG, "postDial string, ignore repeated query", true);
                        } else {
                            postDialRequery = true;
                            Log.d(LOG_TAG, "postDial string.", true);
                            haveToMakeQuery = true;
                        }
                    } else {
                        entry.numberChanged = true;
                        Log.d(LOG_TAG, "postDial string, query is not completed.", true);

                        haveToMakeQuery = true;
                    }
                } else if (!TextUtils.isEmpty(primaryNumber) && !TextUtils.isEmpty(newNumber) &&
                            PhoneNumberUtils.compare(primaryNumber, newNumber) && !primaryNumber.startsWith("*") && !primaryNumber.startsWith("#")) {
                    // Numbers that compare as equal and don't start with * or # only force a
                    // lookup when the feature_usa flag is set.
                    haveToMakeQuery = InCallUIFeature.hasFeature("feature_usa") ? true : false;
                    Log.d(LOG_TAG, "number is changed" + (haveToMakeQuery ? "......" : ", but they're identical enough for caller ID purposes."), true);
                } else {
                    Log.d(LOG_TAG, "number is changed.", true);

                    haveToMakeQuery = true;
                }

                // Storing the new number makes the next refresh compare against it, so the same
                // change isn't detected twice.
                newCall.getSecCall().setAddress(newCall.getNumber());
            }
            String primaryName = newCall.getSecCall().getCallerDisplayName();
            String newCallerDisplayName = newCall.getCnapName();

            Log.d(LOG_TAG, "primaryName : " + primaryName
                    + " newName : " + newCallerDisplayName);

            // The same three-way test as for the number; any CNAP name change forces a lookup.
            if ((TextUtils.isEmpty(primaryName) && !TextUtils.isEmpty(newCallerDisplayName))
                    || (!TextUtils.isEmpty(primaryName) && TextUtils.isEmpty(newCallerDisplayName))
                    || (!TextUtils.isEmpty(primaryName) && !primaryName.equalsIgnoreCase(newCallerDisplayName))) {
                newCall.getSecCall().setCallerDisplayName(newCall.getCnapName());
                haveToMakeQuery = true;
            }
        }

        if (InCallUIFeature.hasFeature("emergency_call_state_update_after_dial")) {
            // The update flag on the call makes this trigger at most once per call.
            if (InCallUtils.needToUpdateEmerencyCallState(newCall) && !newCall.getEmergencyCallUpdateState()) {
                newCall.setEmergencyCallUpdateState(true);
                haveToMakeQuery = true;
                Log.d(LOG_TAG, "setEmergencyCallUpdateState : haveToMakeQuery " + haveToMakeQuery);
            }
        }

        // An incoming call moving from the PS to the CS domain always gets a fresh lookup.
        if ((CallTypeUtils.isPSDomain(call.getDomain()) && CallTypeUtils.isCSDomain(newCall.getDomain())) && newCall.getState() == Call.State.INCOMING) {
            haveToMakeQuery = true;
        }

        Log.d(LOG_TAG, "refreshContactInfoCache : haveToMakeQuery " + haveToMakeQuery);

        if (haveToMakeQuery) {
            SecCallerInfoUtils.checkToMakeQuery(newCall, entry, listener);
        }

        // Clearing queryCompleted only after checkToMakeQuery has run makes that call requery at
        // once instead of waiting on its own flag.
        if (postDialRequery) {
            entry.queryCompleted = false;
        }
    }
}
