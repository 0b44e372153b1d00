package com.android.incallui.service;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.incallui.Call;
import com.android.incallui.ContactInfoCache.ContactCacheEntry;
import com.android.incallui.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Enhanced caller ID: for a caller who is not a contact, asks the operator's caller-ID provider
 * for a name and city, keeps the answer per call, and tells the listener when it arrives.
 */
public class EcidClient {
    private static final String TAG = "EcidClient";

    /** The operator's caller-ID provider; a number is appended as the last path segment. */
    public static final Uri ECID_LOOKUP_URI = Uri.parse("content://com.android.ecid/lookup");
    private static final String[] PROJECTION = new String[] {"name", "city"};

    public interface Listener {
        void onUpdate(Call call);
    }

    private static final class EcidInfo {
        String name;
        String city;
    }

    private static final Map<String, EcidInfo> sInfoByCallId = new HashMap<>();
    private static final Set<String> sContactCallIds = new HashSet<>();

    public static void newIncoming(Call call) {
        if (call != null) {
            sInfoByCallId.remove(call.getId());
            sContactCallIds.remove(call.getId());
        }
    }

    /** The caller is a contact: no lookup is made for this call. */
    public static void addContact(String callId) {
        sContactCallIds.add(callId);
    }

    public static void clearAllCalls() {
        sInfoByCallId.clear();
        sContactCallIds.clear();
    }

    public static void startEcidLookupQuery(final Call call, Context context,
            ContactCacheEntry entry, final Listener listener) {
        if (call == null || context == null || TextUtils.isEmpty(call.getNumber())
                || sContactCallIds.contains(call.getId())
                || (entry != null && entry.contactExists)) {
            return;
        }
        Log.d(TAG, "startEcidLookupQuery: " + call.getId());
        new AsyncQueryHandler(context.getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                try {
                    if (cursor == null || !cursor.moveToFirst()) {
                        return;
                    }
                    EcidInfo info = new EcidInfo();
                    info.name = cursor.getString(0);
                    info.city = cursor.getString(1);
                    sInfoByCallId.put(call.getId(), info);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (listener != null) {
                    listener.onUpdate(call);
                }
            }
        }.startQuery(0, null, Uri.withAppendedPath(ECID_LOOKUP_URI, Uri.encode(call.getNumber())),
                PROJECTION, null, null, null);
    }

    /** Fills the name and city of a caller that is not a contact from the lookup's answer. */
    public static void updateContactInfo(Call call, ContactCacheEntry entry) {
        EcidInfo info = call == null ? null : sInfoByCallId.get(call.getId());
        if (info == null || entry == null || entry.contactExists) {
            return;
        }
        if (!TextUtils.isEmpty(info.name)) {
            entry.namePrimary = info.name;
        }
        if (!TextUtils.isEmpty(info.city)) {
            entry.location = info.city;
        }
    }

    /** The city of the caller as the lookup named it, or null. */
    public static String getCityId(Call call) {
        EcidInfo info = call == null ? null : sInfoByCallId.get(call.getId());
        return info == null ? null : info.city;
    }
}
