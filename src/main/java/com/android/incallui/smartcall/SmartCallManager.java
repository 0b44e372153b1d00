/*
 * Wraps a content provider's call and query interfaces for caller-identity lookup, spam
 * categories, user reports and call or block events. Each method packs its arguments into a
 * Bundle, a serialized map or query selection arguments and hands them to the ContentResolver
 * taken from the constructor's context, which is the only state the methods share. The two lookups
 * each start a new thread and pass the raw Cursor, with the call id, to a SmartCallerInfoListener.
 * Errors are caught and logged instead of thrown, so a failed request yields nothing, or an empty
 * result for the category lookup. Call events go through the public sendPhoneEvent, which builds
 * the fields, and then the private one, which tags and sends them.
 */
package com.android.incallui.smartcall;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.Log;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.CallerInfo;
import com.android.incallui.smartcall.database.CallerInfoColumns;
import com.android.incallui.smartcall.database.ContentProviderInfoColumns;
import com.android.incallui.util.PhoneModeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class SmartCallManager {

    private static final String TAG = "SmartCallManager";

    private Context mContext;
    private ContentResolver mContentResolver;

    /**
     * Caller columns come first and the source-provider columns last, so any reader that indexes
     * the listener's cursor by position depends on this array's order.
     */
    private static final String[] DEFAULT_CALLER_INFO_PROJECTION = new String[] {
            CallerInfoColumns.PHONE_NUMBER,
            CallerInfoColumns.NAME,
            CallerInfoColumns.IMAGE_URL,
            CallerInfoColumns.REPUTATION_TYPE_CODE,
            CallerInfoColumns.REPUTATION_CATEGORY_CODE,
            CallerInfoColumns.MANAGER_MESSAGE,
            CallerInfoColumns.ADDRESS_CITY,
            CallerInfoColumns.ADDRESS_STATE,
            CallerInfoColumns.ADDRESS_COUNTRY,
            CallerInfoColumns.ADDRESS_DISPLAY_LOCATION,
            CallerInfoColumns.REPUTATION_CATEGORY_NAME,
            CallerInfoColumns.ENTITY_TYPE,
            CallerInfoColumns.BUSINESS_TEXT,
            CallerInfoColumns.EXTRA_TEXT,
            CallerInfoColumns.PROFILE_TAG,
            ContentProviderInfoColumns.ID,
            ContentProviderInfoColumns.NAME,
            ContentProviderInfoColumns.IMAGE_URL,
            ContentProviderInfoColumns.URL
    };

    public SmartCallManager(Context context) {
        mContext = context;
        mContentResolver = context.getContentResolver();
    }

    /**
     * Writes interaction_type into the caller's own map, replacing any value already under that
     * key, then sends the map as one Serializable under "smart_call". Any exception is logged and
     * dropped, so the caller never learns whether the event was delivered.
     */
    private void sendPhoneEvent(HashMap<String, String> data) {
        try {
            // Add interaction_type
            data.put("interaction_type", "call");

            Bundle bundle = new Bundle();
            bundle.putSerializable ("smart_call", data);
            mContentResolver.call(SmartCallContract.SMART_CALL_URI,
                    "phone_event", null, bundle);
        } catch (Exception e) {
            Log.e(TAG, "[SmartCall]Fail to sendPhoneEvent()" + e);
        }
    }

    /**
     * When the provider sends a key list, the result is a LinkedHashMap in that order; otherwise
     * it is a TreeMap sorted by ascending key. Example: keys [3, 1] with categories {1:"A", 3:"B"}
     * gives {3:"B", 1:"A"}. A key with no category maps to null. Only IllegalArgumentException is
     * caught, so any other failure of the call propagates.
     */
    public Map<Integer, String> getSpamCategory() {
        Bundle res = null;
        try {
            res = mContentResolver.call(SmartCallContract.SMART_CALL_URI, "GET_SPAM_CATEGORY", null, null);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException : " + e);
        }

        Map<Integer, String> categories = new HashMap<>();
        // Both start as empty collections, so a null or failed response reaches the LinkedHashMap
        // branch and returns an empty map, not the TreeMap branch.
        ArrayList<Integer> sortedCategoryKeys = new ArrayList<>();
        if (res != null) {
            // Unchecked casts: getSerializable returns null for an absent key, and a value of
            // another type throws ClassCastException here.
            categories = (HashMap<Integer, String>) res.getSerializable("SPAM_CATEGORIES");
            sortedCategoryKeys = (ArrayList<Integer>) res.getSerializable("SPAM_CATEGORIES_KEY");
        }

        Map<Integer, String> resultMap = null;
        // Null here means the response had no key list, and only then is the category map sorted
        // by key.
        if (sortedCategoryKeys != null) {
            resultMap = new LinkedHashMap<>();
            for (Integer key : sortedCategoryKeys) {
                if (categories != null) {
                    resultMap.put(key, categories.get(key));
                }
            }
        } else {
            resultMap = categories != null ? new TreeMap<>(categories) : new TreeMap<Integer, String>();
        }
        return resultMap;
    }

    /**
     * Every call starts its own thread, and onResult runs on that worker thread, not on the
     * caller's thread. The cursor may be null, and this method never closes it. On
     * IllegalArgumentException the listener is not called at all.
     */
    public void queryCallerInfo(final String phoneNumber, final SmartCallerInfoListener smartCallerInfoListener, final String callId) {
        Log.e(getClass().getSimpleName(), "queryCallerInfo");
        new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    String isOutgoing = "false";
                    String cancel = "false";
                    // If no call matches the id, both flags stay "false".
                    Call call = CallList.getInstance().getCallById(callId);
                    if (call != null) {
                        isOutgoing = call.isIncomingDirection() ? "false" : "true";
                        // A missing disconnect cause counts as code 0, and only code 5 sets cancel
                        // to "true".
                        int disconnectCauseCode = call.getDisconnectCause() == null ? 0 : call.getDisconnectCause().getCode();
                        cancel = disconnectCauseCode == 5 ? "true" : "false";
                    }
                    // The selection arguments reach the provider in this order: number, outgoing
                    // flag, a fixed "false", cancel flag.
                    Cursor cursor = mContentResolver.query(SmartCallContract.CALLER_INFO_URI,
                            DEFAULT_CALLER_INFO_PROJECTION,
                            CallerInfoColumns.PHONE_NUMBER + " like ? ",
                            new String[]{phoneNumber, isOutgoing, "false", cancel}, null);
                    smartCallerInfoListener.onResult(cursor, callId);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "IllegalArgumentException ");
                }
            }
        }.start();
    }

    /**
     * Finds image-cache rows whose srcUrl equals the given URL exactly. A null projection asks for
     * every column. Threading and error handling are the same as in queryCallerInfo.
     */
    public void queryImageUri(final String imgSrcurl, final SmartCallerInfoListener smartCallerInfoListener, final String callId) {
        Log.e(TAG, "queryImageUri");
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Cursor cursor = mContentResolver.query(SmartCallContract.IMAGE_CACHE_URI, null,
                            "srcUrl = ? ", new String[]{imgSrcurl}, null);
                    smartCallerInfoListener.onResult(cursor, callId);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "IllegalArgumentException ");
                }
            }
        }.start();
    }

    /**
     * Sends the report under the keys TYPE and CATEGORY, with an access token. The other overload
     * uses INTERACTION_TYPE and CATEGORY_CODE, so the two are not interchangeable. Only
     * IllegalArgumentException is caught here.
     */
    public void report(String number, int categoryCode, int interactionType, String reportMsg, String accessToken) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("PHONE_NUMBER", number);
            bundle.putString("MESSAGE", reportMsg);
            bundle.putString("ACCESS_TOKEN", accessToken);
            bundle.putInt("TYPE", interactionType);
            bundle.putInt("CATEGORY", categoryCode);
            mContentResolver.call(SmartCallContract.SMART_CALL_URI, "REPORT", null, bundle);
            Log.e(TAG, "CALL_report: ");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException ");
        }
    }

    /**
     * NEW_NAME is added only for a non-null, non-empty name. Unlike the token overload, this one
     * catches and logs every exception.
     */
    public void report(final String phoneNumber, final String newName, final int categoryCode, final int interactionType, final String reportMsg) {
        try {
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(newName)) {
                bundle.putString("NEW_NAME", newName);
            }
            bundle.putString("PHONE_NUMBER", phoneNumber);
            bundle.putString("MESSAGE", reportMsg);
            bundle.putInt("CATEGORY_CODE", categoryCode);
            bundle.putInt("INTERACTION_TYPE", interactionType);
            mContentResolver.call(SmartCallContract.SMART_CALL_URI, "REPORT", null, bundle);
        } catch (Exception e) {
            Log.e(TAG, "[SmartCall] Fail to report() - " + e);
        }
    }

    /**
     * The eventType argument goes under interaction_type. The URI is built from a fixed authority
     * string rather than SMART_CALL_URI, and the resolver is fetched again from mContext, not
     * taken from mContentResolver.
     */
    public void sendBlockEvent(final String eventType, final String phoneNumber, final boolean isBlocked) {
        try {
            HashMap<String, String> data = new HashMap<>();
            data.put("interaction_type", eventType);
            data.put("phone_number", phoneNumber);
            data.put("is_blocked", isBlocked ? "true" : "false");

            Bundle bundle = new Bundle();
            bundle.putSerializable("smart_call", data) ;
            String uriString = "content://" + "com.samsung.android.smartcallprovider.directory" + ".provider/";
            Uri uri = Uri.parse(uriString);
            mContext.getContentResolver().call(uri, "block_event", null, bundle);
        } catch (Exception e) {
            Log.e(TAG, "[SmartCall]Fail to sendBlockEvent()" + e);
        }
    }

    /**
     * Sends nothing in emergency or ultra power saving mode. is_outgoing is true only for
     * OUTGOING_TYPE and is_missed only for MISSED_TYPE, so any other type sends both as false.
     * is_contact is left out when callerInfo is null. Example: MISSED_TYPE, time 1000, duration 0
     * gives is_outgoing "false", is_missed "true", timestamp "1000", duration "0".
     */
    public void sendPhoneEvent(CallerInfo callerInfo, String phoneNumber, int callType, long time, long duraion) {
        boolean ismissed = false;
        boolean emergencyMode = PhoneModeUtils.isEmergencyMode();
        if (emergencyMode || PhoneModeUtils.isUltraPowerSavingMode()) {
            return;
        }

        HashMap<String, String> phoneEvent = new HashMap<>();
        phoneEvent.put("phone_number", phoneNumber);
        phoneEvent.put("timestamp", String.valueOf(time));
        phoneEvent.put("duration", String.valueOf(duraion));
        boolean isOutgoing = callType == CallLog.Calls.OUTGOING_TYPE;

        phoneEvent.put("is_outgoing", isOutgoing ? "true" : "false");
        if (callerInfo != null) {
            phoneEvent.put("is_contact", callerInfo.contactExists ?
                    "true" : "false");
        }
        if (callType == CallLog.Calls.MISSED_TYPE) {
            ismissed = true;
        }

        phoneEvent.put("is_missed", ismissed ? "true" : "false");

        sendPhoneEvent(phoneEvent);
    }
}
