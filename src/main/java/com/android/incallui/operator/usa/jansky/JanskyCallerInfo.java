/*
 * Looks up line and device data for multi-line accounts from the provider described by
 * JanskyContract, and caches per-caller line details. A lazily created singleton holds a map from
 * a caller key to an entry built from the first row of a cursor passed to setJanskyInfo.
 * getJanskyInfo and getJanskyLineid read that map until clearJanskyInfo empties it. The static
 * helpers query the provider directly. isNativeLine depends on isActiveJanskyAccount, which in
 * turn requires isEnableNsdsServiceStatus. getJanskyDeviceList resolves the line's msisdn through
 * getMsisdn for each remote device.
 */
package com.android.incallui.operator.usa.jansky;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Base64;

import com.android.incallui.InCallApp;
import com.android.incallui.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Entity contact list for devices which comes from
 * Jansky(NSDS) Server.
 */
public class JanskyCallerInfo {
    private static final String LOG_TAG = JanskyCallerInfo.class.getSimpleName();
    private static JanskyCallerInfo sMe = null;

    private final Context mContext;
    /**
     * Keyed by the caller key given to setJanskyInfo; a second set with the same key replaces the
     * earlier entry.
     */
    private final HashMap<String, JanskyCallerInfoEntry> mJanskyInfoMap =
            new HashMap<>();

    private JanskyCallerInfo(Context context) {
        mContext = context;
    }

    public static String decode(String paramString) {
        // Decodes Base64 text and builds a String from the bytes using the platform default
        // charset.
        byte[] arrayOfByte = Base64.decode(paramString.getBytes(), 2);
        return new String(arrayOfByte);
    }

    public static class JanskyCallerInfoEntry {
        public String janskyLineId;
        public String janskyMultiLineName;
        public String janskyMultiLineIcon;
        public String janskyMultiLineColor;
        public String janskyMsisdn;
    }

    public static class JanskyDeviceEntryList {
        public String deviceId;
        public String deviceName;
        public String msisdn;
    }

    /**
     * Lazily created under the class lock. The context from the first call is kept, and later
     * contexts are ignored.
     */
    public static synchronized JanskyCallerInfo getInstance(Context context) {
        if (sMe == null) {
            sMe = new JanskyCallerInfo(context);
        }
        return sMe;
    }

    public void clearJanskyInfo() {
        if (mJanskyInfoMap != null) {
            mJanskyInfoMap.clear();
        }
    }

    /**
     * Return information of the particular calls.
     * @param callerNumberKey key the information was stored under
     *
     * @return {@link JanskyCallerInfoEntry} JanskyCallerInfoEntry
     */
    public JanskyCallerInfoEntry getJanskyInfo(String callerNumberKey) {
        // Returns null both when the key was never set and after clearJanskyInfo.
        if (mJanskyInfoMap != null && mJanskyInfoMap.get(callerNumberKey) != null) {
            return mJanskyInfoMap.get(callerNumberKey);
        }

        return null;
    }

    public String getJanskyLineid(String callerNumberKey) {
        if (mJanskyInfoMap != null && mJanskyInfoMap.get(callerNumberKey) != null) {
            return mJanskyInfoMap.get(callerNumberKey).janskyLineId;
        }

        return null;
    }

    /**
     * Takes ownership of searchResult and always closes it. With a null cursor, nothing is stored.
     * Otherwise an entry is stored even if reading fails partway, for example on an empty cursor,
     * in which case the fields that could not be read stay null. janskyMsisdn is never filled
     * here.
     */
    public void setJanskyInfo(Cursor searchResult, String callerNumberKey) {
        JanskyCallerInfoEntry callerInfo = new JanskyCallerInfoEntry();

        if (searchResult != null) {
            Log.d(LOG_TAG, "getLines: found " + callerNumberKey + " " + searchResult
                    .getCount() + " counts."
                    , true);
            try {
                searchResult.moveToFirst();
                callerInfo.janskyLineId = searchResult.getString(searchResult.getColumnIndex(
                        "_id"));
                callerInfo.janskyMultiLineName = searchResult.getString(searchResult
                        .getColumnIndex("friendly_name"));
                callerInfo.janskyMultiLineIcon = searchResult.getString(searchResult
                        .getColumnIndex("icon"));
                callerInfo.janskyMultiLineColor = searchResult.getString(searchResult
                        .getColumnIndex("color"));

                Log.d(LOG_TAG, "getLines janskyLineId: " + callerInfo.janskyLineId + ""
                        + ", janskyMultiLineName: " + callerInfo.janskyMultiLineName);

            } catch (Exception e) {
                Log.e(LOG_TAG, "An error has been occurred.", true);
            } finally {
                if (searchResult != null) {
                    searchResult.close();
                }
            }
            mJanskyInfoMap.put(callerNumberKey, callerInfo);
        }

    }

    /**
     * Defaults to true. Only when an account is active, the caller number is non-empty and
     * orgMstdn is not an emergency number is the Lines table consulted. In that case the result is
     * true only if the matching row's is_native is "1", and false when no row matches.
     */
    public static boolean isNativeLine(String callerMstdn, String orgMstdn) {
        //Native line identifying
        boolean IS_NATIVE = true;

        boolean isEmergencyNumber = PhoneNumberUtils.isEmergencyNumber(orgMstdn);

        if (isActiveJanskyAccount() && !TextUtils.isEmpty(callerMstdn) && !isEmergencyNumber) {
            Uri lineUri = JanskyContract.Lines.CONTENT_URI;
            // A leading "+" is removed before matching against msisdn, so "+15551230000" is looked
            // up as "15551230000".
            String callerMstdnStripped =
                    callerMstdn.startsWith("+") ? callerMstdn.substring(1) : callerMstdn;
            String[] selectionArgs = {callerMstdnStripped};
            String strSelection = "msisdn = ?";
            Cursor lineCursor =
                    InCallApp.getInstance().getContentResolver().query(lineUri, null, strSelection,
                            selectionArgs, null);
            String isNative;
            if (lineCursor != null && lineCursor.moveToFirst()) {
                isNative = lineCursor.getString(lineCursor.getColumnIndex("is_native"));
                Log.d(LOG_TAG, "isNativeLine: " + isNative, true);
                if ("1".equals(isNative)) {
                    IS_NATIVE = true;
                } else {
                    IS_NATIVE = false;
                }
            } else {
                IS_NATIVE = false;
            }
            if (lineCursor != null) {
                lineCursor.close();
            }
            Log.d(LOG_TAG, "isNativeLine isNative: " + IS_NATIVE, true);
        }
        return IS_NATIVE;
    }

    /**
     * Devices List from the jansy server with multiple accounts.
     *
     * @return {@link ArrayList} ArrayList
     */
    public static ArrayList getJanskyDeviceList(Context context, String janskyLineId) {
        ArrayList deviceList = new ArrayList();
        JanskyDeviceEntryList deviceInfo;
        long lineId = Long.parseLong(janskyLineId);
        Uri deviceUri = JanskyContract.Lines.buildDevicesUri(lineId);
        // Selects only devices whose is_local is 0.
        String selection = "is_local = 0";
        Cursor cursr = context.getContentResolver().query(deviceUri, null, selection, null, null);
        Log.d(LOG_TAG, "getJanskyDeviceList lineId :" + janskyLineId, true);
        if (cursr != null) {
            Log.d(LOG_TAG, "getDevice: found " + cursr.getCount() + " counts.", true);
            try {
                cursr.moveToFirst();
                // One entry is added per row. If reading a row throws, the loop stops and the
                // devices collected so far are still returned.
                while (!cursr.isAfterLast()) {
                    deviceInfo = new JanskyDeviceEntryList();
                    deviceInfo.deviceName = (cursr
                            .getString(cursr.getColumnIndex("device_name"))
                    );
                    deviceInfo.deviceId = (cursr
                            .getString(cursr.getColumnIndex("device_uid"))
                    );
                    // Runs a separate Lines query for every device row, although each row gets the
                    // same msisdn for this line.
                    deviceInfo.msisdn = getMsisdn(janskyLineId);
                    Log.d(LOG_TAG, "getDevice: deviceName: " + deviceInfo.deviceName + ""
                            + " deviceId: " + deviceInfo.deviceId
                            + " msisdn: " + deviceInfo.msisdn);
                    cursr.moveToNext();
                    deviceList.add(deviceInfo);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "An error has been occurred.", true);
            } finally {
                if (cursr != null) {
                    cursr.close();
                }
            }
        } else {
            Log.d(LOG_TAG, "getJanskyDeviceList cursor is null", true);
        }
        return deviceList;
    }

    /**
     * msisdn of dfferent lines.
     *
     * @return {@link String} String
     */
    private static String getMsisdn(String janskyLineId) {
        Uri lineUri = JanskyContract.Lines.CONTENT_URI;
        String msisdn = null;
        String selection = "_id = ?";
        String[] selectionArgs = {janskyLineId};
        Cursor cursor = InCallApp.getInstance().getContentResolver().query(lineUri, null, selection,
                selectionArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            Log.d(LOG_TAG, "cursor size: " + cursor.getCount());
            // Keeps the msisdn of the last matching row; null when no row matches the id or the
            // cursor is null.
            while (!cursor.isAfterLast()) {
                msisdn = (cursor.getString(cursor.getColumnIndex("msisdn")));
                cursor.moveToNext();
            }

        } else {
            Log.d(LOG_TAG, "cursor is null in getMsisdn");
        }
        if (cursor != null) {
            cursor.close();
        }
        return msisdn;
    }

    /**
     * Returns false without querying accounts unless the NSDS service status is enabled. Otherwise
     * it is true when any row has is_active "1" and a non-empty _id; the loop keeps only the last
     * row's id.
     */
    public static boolean isActiveJanskyAccount() {
        boolean status = false;
        String activeAccount = null;
        if (isEnableNsdsServiceStatus()) {
            Uri accountUri = JanskyContract.Accounts.CONTENT_URI;
            // check if account status is active
            String[] accountSelectionArgs = {"1"};
            String accountSelection = "is_active = ?";
            Cursor accountCursor = InCallApp.getInstance().getContentResolver().query(accountUri,
                    null
                    , accountSelection, accountSelectionArgs, null);
            if (accountCursor != null && accountCursor.moveToFirst()) {

                while (!accountCursor.isAfterLast()) {
                    activeAccount = (accountCursor.getString(accountCursor.getColumnIndex(
                                    "_id")
                            ));
                    Log.d(LOG_TAG, "isActiveJanskyAccount: " + activeAccount);
                    accountCursor.moveToNext();
                }
            }
            if (accountCursor != null) {
                accountCursor.close();
            }
            if (!TextUtils.isEmpty(activeAccount)) {
                Log.d(LOG_TAG, "isActiveJanskyAccount true", true);
                status = true;
            } else {
                Log.d(LOG_TAG, "isActiveJanskyAccount false", true);
            }
        }
        return status;
    }

    /**
     * True only when the first row's nsds_service_status is the string "1"; a null cursor, no rows
     * or any other value gives false.
     */
    public static boolean isEnableNsdsServiceStatus() {
        boolean status = false;
        Uri uri = JanskyContract.Devices.buildNsdsServiceStatusUri();
        Cursor devicesCursor = InCallApp.getInstance().getContentResolver().query(uri, null, null,
                null, null);
        if (devicesCursor != null && devicesCursor.moveToFirst()) {
            if ("1".equals(devicesCursor.getString(devicesCursor.getColumnIndex(
                    "nsds_service_status")))) {
                status = true;
            }
        }
        if (devicesCursor != null) {
            devicesCursor.close();
        }
        Log.d(LOG_TAG, "isEnableNsdsServiceStatus: " + status);
        return status;
    }

}
