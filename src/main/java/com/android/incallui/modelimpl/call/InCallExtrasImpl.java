/*
 * Keeps key-value data for one telecom Call and mirrors it into the call's extras as a
 * ContentValues parcelable under the key "InCallExtras". The constructor seeds the local map from
 * any existing entry. Each put writes to the local map, merges that map into the call's current
 * entry and pushes the result back with Call.putExtras. Getters read only the local map, so values
 * that reach the call's extras later from elsewhere are not seen.
 */
package com.android.incallui.modelimpl.call;

import android.content.ContentValues;
import android.os.Bundle;
import android.telecom.Call;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.InCallExtras;

class InCallExtrasImpl implements InCallExtras {
    private static final String TAG = "InCallExtrasImpl";

    private final String mStrCallId;
    private final Call mCall;
    /**
     * The local copy, which is the source for every getter.
     */
    ContentValues mContentValues = new ContentValues();

    InCallExtrasImpl(Call call, String strCallId) {
        mStrCallId = strCallId;
        mCall = call;
        Bundle bundle = call.getDetails().getExtras();
        if (bundle != null) {
            ContentValues extras = bundle.getParcelable("InCallExtras");
            if (extras != null) {
                log("Constructor, InCallExtras - " + extras, true);
                mContentValues.putAll(extras);
            }
        }
    }

    @Override
    public void setLatestMergedCallId(int latestMergedCallId) {
        putInt("latest_merged_call_id", latestMergedCallId);
    }

    @Override
    public int getLatestMergedCallId() {
        // Returns 0 when the key has never been set.
        return getInt("latest_merged_call_id", 0);
    }

    @Override
    public void setVideoLocationSettingsValue(int value) {
        putInt("video_location_settings", value);
    }

    @Override
    public int getVideoLocationSettingsValue() {
        return getInt("video_location_settings", 0);
    }

    private void putInt(String key, int value) {
        mContentValues.put(key, value);
        putExtras();
    }

    private int getInt(String key, int def) {
        // The cast requires any value stored under the key to be an Integer. Keys here are written
        // only through putInt, which stores ints.
        Integer value = (Integer) mContentValues.get(key);
        log("getInt - " + key + " : " + value, false);
        return value != null ? value : def;
    }

    private void putString(String key, String value) {
        mContentValues.put(key, value);
        putExtras();
    }

    private String getString(String key) {
        String value = (String) mContentValues.get(key);
        log("getString - " + key + " : " + value, false);
        return value;
    }

    private void putExtras() {
        // Merges local values over the latest extras so that keys already in the call's entry are
        // kept, with local values winning on a clash. When the call has no entry, the local object
        // itself is parcelled.
        ContentValues extras = null;
        Bundle callExtras = mCall.getDetails().getExtras();
        if (callExtras != null) {
            extras = callExtras.getParcelable("InCallExtras");
        }

        if (extras == null) {
            extras = mContentValues;
        } else {
            extras.putAll(mContentValues);
        }
        log("putExtras - " + extras, true);
        Bundle bundle = new Bundle();
        bundle.putParcelable("InCallExtras", extras);
        mCall.putExtras(bundle);
    }

    /**
     * force selects Logger.dbg instead of Logger.d.
     */
    private void log(String s, boolean force) {
        if (force) {
            Logger.dbg(TAG, mStrCallId + " : " + s);
        } else {
            Logger.d(TAG, mStrCallId + " : " + s);
        }
    }
}
