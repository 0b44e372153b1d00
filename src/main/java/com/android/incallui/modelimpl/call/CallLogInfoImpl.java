/*
 * Holds the call-log fields of one telecom Call as ContentValues, copied when it is built from the
 * call's intent extras and its extras under the same parcelable key. addField and removeField
 * change the local copy and then push it back into the call's extras with putExtras. getPlacesInfo
 * parses a JSON string taken from the intent copy alone.
 */
package com.android.incallui.modelimpl.call;

import android.content.ContentValues;
import android.os.Bundle;
import android.telecom.Call;
import android.text.TextUtils;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.CallLogInfo;

import org.json.JSONException;
import org.json.JSONObject;

class CallLogInfoImpl implements CallLogInfo {

    private final static String TAG = "CallLogInfoImpl";

    private final String mStrCallId;

    private final Call mCall;

    /**
     * Intent-side copy, read only after construction.
     */
    ContentValues mIntentContentValues = new ContentValues();

    /**
     * Editable copy that putExtras pushes to the call.
     */
    ContentValues mContentValues = new ContentValues();

    CallLogInfoImpl(final Call call, final String strCallId) {
        mStrCallId = strCallId;

        mCall = call;
        Bundle intentExtras = mCall.getDetails().getIntentExtras();
        if (intentExtras != null) {
            ContentValues contentValues = intentExtras
                    .getParcelable("com.samsung.telecom.extra.CALL_LOG_INFO");
            if (contentValues != null) {
                Logger.eng(TAG, "getIntentContentValues: " + contentValues);
                mIntentContentValues.putAll(contentValues);
            }
        }

        Bundle extras = mCall.getDetails().getExtras();
        if (extras != null) {
            ContentValues contentValues = extras.getParcelable("com.samsung.telecom.extra.CALL_LOG_INFO");
            if (contentValues != null) {
                Logger.eng(TAG, "getContentValues: " + contentValues);
                mContentValues.putAll(contentValues);
            }
        }
    }

    @Override
    public void addField(final String key, final String value) {
        String currentValue = (String) mContentValues.get(key);
        // The call's extras are written only when the value actually changes. An existing empty
        // value is always overwritten.
        if (!TextUtils.isEmpty(currentValue) && currentValue.equals(value)) {
            return;
        }
        mContentValues.put(key, value);
        log("addField - " + key + " : " + Logger.makePrivateString(value), false);
        putExtras();
    }

    @Override
    public void removeField(final String key) {
        String currentValue = (String) mContentValues.get(key);
        // Nothing happens when the key is missing or holds an empty string.
        if (TextUtils.isEmpty(currentValue)) {
            return;
        }
        mContentValues.remove(key);
        log("removeField - " + key + " : " + Logger.makePrivateString(currentValue), false);
        putExtras(key);
    }

    @Override
    public String getFieldValue(String key) {
        String value = (String) mContentValues.get(key);
        // Both a missing key and an empty value give "", never null.
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        return value;
    }

    @Override
    public JSONObject getPlacesInfo() {
        String placesInfo = mIntentContentValues
                .getAsString("sec_places_info");
        Logger.eng(TAG, "getPlacesInfo: " + placesInfo);

        // Returns null when the field is absent, empty, or not valid JSON; a parse error is only
        // logged.
        if (!TextUtils.isEmpty(placesInfo)) {
            try {
                JSONObject json = new JSONObject(placesInfo);
                return json;
            } catch (JSONException e) {
                Logger.warn(TAG, "getPlacesInfo: " + e);
            }
        }
        return null;
    }

    private void putExtras() {
        putExtras(null);
    }

    private void putExtras(final String removedKey) {
        // Starts from the map currently stored in the call's extras and lays the local values over
        // it, so keys set elsewhere survive. The removed key must be dropped explicitly, because
        // the overlay alone would leave it in the call's map. If the call has no such map, the
        // local map itself is sent.
        ContentValues contentValues = null;
        Bundle extras = mCall.getDetails().getExtras();
        if (extras != null) {
            contentValues = extras.getParcelable("com.samsung.telecom.extra.CALL_LOG_INFO");
        }

        if (contentValues == null) {
            contentValues = mContentValues;
        } else {
            contentValues.putAll(mContentValues);
        }
        if (removedKey != null) {
            contentValues.remove(removedKey);
        }

        log("putExtras - " + Logger.makePrivateString(contentValues), true);

        // Only the one call-log key is placed in the bundle passed to Call.putExtras.
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.samsung.telecom.extra.CALL_LOG_INFO", contentValues);
        mCall.putExtras(bundle);
    }

    private void log(final String msg, final boolean isDev) {
        // isDev selects Logger.dbg; otherwise Logger.d is used. Both prefix the call id.
        if (isDev) {
            Logger.dbg(TAG, mStrCallId + " : " + msg);
        } else {
            Logger.d(TAG, mStrCallId + " : " + msg);
        }
    }
}
