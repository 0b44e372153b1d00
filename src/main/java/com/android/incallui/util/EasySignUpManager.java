/*
 * Reads sign-up, authorization and service status from the coreapps package and asks it to turn
 * services on or off. Below SDK 23 (isSupprotSettings) the values come from Settings.Global keys;
 * otherwise they come from queries to the content provider at BASE_CONTENT_URI_PUBLIC. The
 * overloads that take an IMSI always query the provider. Service id lists arrive as bracketed,
 * comma-separated strings, which convertToIntArray parses and callers then scan for one id.
 * Turning a service on or off is requested by broadcasts to the same package.
 */
package com.android.incallui.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

public class EasySignUpManager {
    private static final String TAG = "EasySignUpManager";

    public static final String COREAPPS_PACKAGE_NAME = "com.samsung.android.coreapps";
    public static final String EASY_SIGNUP_ACCCOUNT_TYPE = "com.samsung.android.coreapps";

    /**
     * Service ids that are compared with the entries of the sids lists and sent as service_id in
     * the on and off broadcasts.
     */
    public static final int SERVICE_ID_CONTACT = 0;
    public static final int SERVICE_ID_FREE_MESSAGE = 1;
    public static final int SERVICE_ID_RSHARE = 2;
    public static final int SERVICE_ID_SHOP = 3;
    public static final int SERVICE_ID_ESU = 4;

    private static final Uri BASE_CONTENT_URI_PUBLIC = Uri.parse("content://com.samsung.android.coreapps.easysignup.public");

    /**
     * Return values of getServiceStatus.
     */
    public static final int SERVICE_OFF = 0;
    public static final int SERVICE_ON = 1;

    /**
     * Removes every square bracket, then splits on commas, so "[0,2,4]" becomes {0, 2, 4}. Null,
     * empty or "[]" input returns null, which callers treat as no ids. An element that
     * Integer.parseInt rejects is left at 0.
     */
    private int[] convertToIntArray(String sidsString) {
        int[] retArray = null;

        if (!TextUtils.isEmpty(sidsString) && !sidsString.equals("[]")) {
            String sids = sidsString.replaceAll("\\[", "");
            sids = sids.replaceAll("\\]", "");
            String[] array = sids.split(",");

            retArray = new int[array.length];
            for (int i = 0; i < array.length; ++i) {
                try {
                    retArray[i] = Integer.parseInt(array[i]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        return retArray;
    }

    /**
     * Returns -1 when the current user's serial number is not 0, when the setting is absent or
     * when the provider returns no row. Otherwise it returns the stored features value for
     * serviceId.
     */
    public static int getSupportedFeatures(Context context, int serviceId) {
        int res = -1;
        Cursor cursor = null;

        if (isOwner(context)) {
            if (isSupprotSettings()) {
                // For example, serviceId 1 reads the global key coreapps_features_sid_1, with -1
                // as the default.
                res = Settings.Global.getInt(context.getContentResolver(),
                        "coreapps_features_sid_" + serviceId, -1);
            } else {
                // Builds the features path with serviceId appended and reads the features column
                // of the first row.
                Uri getSupportedFeature = Uri.withAppendedPath(Uri.withAppendedPath(
                        BASE_CONTENT_URI_PUBLIC, "features"), String.valueOf(serviceId));

                try {
                    cursor = context.getContentResolver().query(
                        getSupportedFeature, new String[] {"features"}, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            res = cursor.getInt(cursor.getColumnIndex("features"));
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            }
        }

        Log.d(TAG, "serviceId : " + serviceId + ", features : " + res);
        return res;
    }

    /**
     * Only the user whose serial number is 0 counts. A missing UserManager gives false.
     */
    private static boolean isOwner(Context context) {
        UserHandle currentUserHandle = android.os.Process.myUserHandle();
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);

        if (userManager != null) {
            long userSerialNumber = userManager.getSerialNumberForUser(currentUserHandle);
            Log.d(TAG, "userSerialNumber = " + userSerialNumber);

            if (0 == userSerialNumber) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true below SDK 23, which selects the Settings.Global path. From SDK 23 on, callers
     * query the content provider.
     */
    private static boolean isSupprotSettings() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Below SDK 23, the coreapps global setting must equal 1, and an absent setting counts as 0.
     * Otherwise any row returned from the is_auth path means authorized, and a null cursor means
     * not authorized.
     */
    public static boolean isAuth(Context context) {
        boolean result = false;
        Cursor cursor = null;

        if (isSupprotSettings()) {
            result = (Settings.Global.getInt(context.getContentResolver(), "coreapps",
                    0) == 1);
        } else {
            Uri uri = BASE_CONTENT_URI_PUBLIC.buildUpon().appendPath("is_auth").build();

            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    result = (cursor.getCount() > 0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        Log.d(TAG, "isAuth is " + result);
        return result;
    }

    /**
     * Returns true when at least one account of the EASY_SIGNUP_ACCCOUNT_TYPE type exists. It does
     * not look at any sids list.
     */
    public static boolean isJoined(Context context) {
        boolean result = false;

        AccountManager am = AccountManager.get(context);
        final Account[] accounts = am.getAccountsByType(EASY_SIGNUP_ACCCOUNT_TYPE);

        if (accounts.length <= 0) {
            Log.i(TAG, "isJoined - false");
            result = false;
        } else {
            Log.i(TAG, "isJoined - true");
            result = true;
        }

        return result;
    }

    /**
     * Returns SERVICE_ON when serviceId appears in the list of enabled sids, else SERVICE_OFF.
     * Below SDK 23 the list is read only if isAuth is true; otherwise it comes from the sids
     * column of the provider's first row. For example, sids "[0,1]" with serviceId 1 gives
     * SERVICE_ON.
     */
    public int getServiceStatus(Context context, int serviceId) {
        int result = SERVICE_OFF;
        String sids = "";
        Cursor cursor = null;

        if (isSupprotSettings()) {
            if (isAuth(context)) {
                sids = Settings.Global.getString(context.getContentResolver(), "coreapps_on_sids");
            }
        } else {
            Uri uri = BASE_CONTENT_URI_PUBLIC.buildUpon().appendPath("sids").build();

            try {
                cursor = context.getContentResolver().query(
                    uri, new String[] {"sids"}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        sids = cursor.getString(cursor.getColumnIndex("sids"));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        Log.d(TAG, "getServiceStatus - sids : " + sids);
        int[] sidsArray = convertToIntArray(sids);

        if (sidsArray != null) {
            for (int i = 0; i < sidsArray.length; i++) {
                if (serviceId == sidsArray[i]) {
                    result = SERVICE_ON;
                    break;
                }
            }
        }

        if (result == SERVICE_ON) {
            Log.d(TAG, "getServiceStatus : serviceId (" + serviceId + ") is ON");
        } else {
            Log.d(TAG, "getServiceStatus : serviceId (" + serviceId + ") is OFF");
        }

        return result;
    }

    /**
     * Always queries the provider, with the IMSI as a query parameter on is_auth, and has no
     * Settings fallback. Any returned row means authorized.
     */
    public boolean isAuth(Context context, String imsi) {
        boolean result = false;
        Cursor cursor = null;
        Uri uri = BASE_CONTENT_URI_PUBLIC.buildUpon().appendPath("is_auth").appendQueryParameter(
                "imsi", imsi).build();

        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                result = (cursor.getCount() > 0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.d(TAG, "isAuth regarding imsi is " + result);
        return result;
    }

    /**
     * Reads the first column of the first row from sdk_sids for this IMSI. It returns true only if
     * sdkService is in that list; no row or an empty list gives false.
     */
    public boolean isSDKServiceEnable(Context context, String imsi, int sdkService) {
        boolean result = false;
        Cursor cursor = null;
        Uri uri = BASE_CONTENT_URI_PUBLIC.buildUpon().appendPath("sdk_sids").appendQueryParameter(
                "imsi", imsi).build();

        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String sidsList = cursor.getString(0);
                    Log.i(TAG, "sdkService : " + sdkService + ", sidsList : " + sidsList);

                    int[] sidsArray = convertToIntArray(sidsList);

                    if (sidsArray != null) {
                        for (int i = 0; i < sidsArray.length; i++) {
                            if (sdkService == sidsArray[i]) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, "isSDKServiceEnable : serviceId (" + sdkService + ") is enabled " + result);
        return result;
    }

    /**
     * Same scan as isSDKServiceEnable, but on the join_sids column of the join_sids path for this
     * IMSI.
     */
    public boolean isJoined(Context context, String imsi, int serviceId) {
        boolean result = false;
        Cursor cursor = null;
        Uri uri = BASE_CONTENT_URI_PUBLIC.buildUpon().appendPath("join_sids").appendQueryParameter(
                "imsi", imsi).build();

        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String sids = cursor.getString(cursor.getColumnIndex("join_sids"));
                    Log.i(TAG, "join : " + serviceId + ", sids : " + sids);

                    int[] sidsArray = convertToIntArray(sids);

                    if (sidsArray != null) {
                        for (int i = 0; i < sidsArray.length; i++) {
                            if (serviceId == sidsArray[i]) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.d(TAG, "isJoined : serviceId (" + serviceId + ") is joined " + result);
        return result;
    }

    /**
     * Works like getServiceStatus, but on the joined list. Below SDK 23 it reads
     * coreapps_join_sids, only when authorized; otherwise it reads the provider's join_sids
     * column. For example, "[1,4]" with serviceId 4 gives true, while a null or "[]" list gives
     * false.
     */
    public boolean isJoined(Context context, int serviceId) {
        boolean isJoined = false;
        String sids = "";
        Cursor cursor = null;

        if (isSupprotSettings()) {
            if (isAuth(context)) {
                sids = Settings.Global.getString(context.getContentResolver(), "coreapps_join_sids");
            }
        } else {
            Uri uri = BASE_CONTENT_URI_PUBLIC.buildUpon().appendPath("join_sids").build();

            try {
                cursor = context.getContentResolver().query(
                    uri, new String[] {"join_sids"}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        sids = cursor.getString(cursor.getColumnIndex("join_sids"));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        Log.d(TAG, "isJoined - join sids : " + sids);
        int[] sidsArray = convertToIntArray(sids);

        if (sidsArray != null) {
            for (int i = 0; i < sidsArray.length; i++) {
                if (serviceId == sidsArray[i]) {
                    isJoined = true;
                    break;
                }
            }
        }

        Log.d(TAG, "isJoined : serviceId (" + serviceId + ") is joined " + isJoined);

        return isJoined;
    }

    /**
     * Uses key both as the last path segment and as the data_name query parameter. Returns true
     * only if the first column of the first row is exactly "true"; null, any other text or no row
     * gives false.
     */
    public boolean getData(Context context, String key) {
        String result = null;
        Cursor cursor = null;
        boolean getResult = false;
        Uri uri = BASE_CONTENT_URI_PUBLIC.buildUpon().appendPath(key).appendQueryParameter(
                "data_name", key).build();

        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = cursor.getString(0);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.d(TAG, "getData : " + key + " = " + result);

        if ("true".equals(result)) {
            getResult = true;
        }

        return getResult;
    }

    /**
     * Reads the contact_sync_agreement entry through getData, so only the stored string "true"
     * gives true.
     */
    public boolean getContactSyncAgreement(Context context) {
        String key = "contact_sync_agreement";
        return getData(context, key);
    }

    /**
     * setPackage limits delivery to the coreapps package, and FLAG_INCLUDE_STOPPED_PACKAGES lets
     * the broadcast reach that package while it is stopped. The method returns nothing, so the
     * outcome can be read back through getServiceStatus.
     */
    public void serviceOn(Context context, int serviceId) {
        Log.d(TAG, "serviceOn - serviceId : " + serviceId);

        Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON");
        intent.setPackage(COREAPPS_PACKAGE_NAME);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("service_id", serviceId);

        context.sendBroadcast(intent);
    }

    public void serviceOff(Context context, int serviceId) {
        Log.d(TAG, "serviceOff - serviceId : " + serviceId);

        // Same broadcast as serviceOn except for the action. setFlags replaces all flags, so
        // FLAG_INCLUDE_STOPPED_PACKAGES is the only one set.
        Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF");
        intent.setPackage(COREAPPS_PACKAGE_NAME);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("service_id", serviceId);

        context.sendBroadcast(intent);
    }
}
