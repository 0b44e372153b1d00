/*
 * Static helpers for the sticker provider: they read asset or stream bytes into arrays, read
 * device and build properties, split the SIM operator code into its country and network parts, and
 * test whether a fixed package is installed. The last helper asks a contact provider whether a
 * phone number carries a given app capability. No helper keeps state between calls.
 */
package com.samsung.android.provider.agifcallprovider.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.SemSystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.incallui.InCallApp;
import com.android.incallui.coreapps.EFController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AgifCallUtils {

    /**
     * Returns the empty string when the property is unset.
     */
    public static String getSalesCode() {
        return SemSystemProperties.get("ro.csc.sales_code", "");
    }

    /**
     * True only when getMcc returns exactly "460"; a null result, from a missing or short operator
     * code, gives false.
     */
    public static boolean isChinaMcc(Context context) {
        String mcc = getMcc(context);
        boolean result = false;
        if (mcc != null && mcc.equals("460")) {
            result = true;
        }
        return result;
    }

    /**
     * A failed open is only logged and leaves the stream null, so the call then returns null
     * rather than throwing.
     */
    public static byte[] readAssetBytes(Context context, String assetPath) {
        InputStream is = null;
        try {
            AssetManager manager = context.getResources().getAssets();
            is = manager.open(assetPath);
        } catch (Exception e) {
            Log.e("AgifCallUtils", "assetFileStringToByteArray: ", e);
        }

        return readStreamBytes(is);
    }

    /**
     * Returns null for a null stream or on a read error, since data is set only after the loop
     * ends; the stream is always closed, so callers must not use it afterwards.
     */
    public static byte[] readStreamBytes(InputStream is) {
        ByteArrayOutputStream bos = null;
        byte[] buffer = new byte[1024];
        int len = -1;
        byte[] data = null;
        try {
            bos = new ByteArrayOutputStream();
            if (is != null && bos != null) {
                // Copies in 1024-byte chunks until read returns -1 or 0.
                while ((len = is.read(buffer)) > 0) {
                    bos.write(buffer, 0, len);
                }
                data = bos.toByteArray();
            }
        } catch (IOException e) {
            Log.e("AgifCallUtils", "inputStreamToByteArray error -" + e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                Log.e("AgifCallUtils", "inputStreamToByteArray close error -" + e);
            }
        }
        return data;
    }

    //get the current device model
    public static String getDeviceModel() {
        String deviceModel = Build.MODEL;
        deviceModel = deviceModel.replaceFirst("SAMSUNG-", "");
        return deviceModel;
    }

    //get the Mcc of SIM Card
    public static String getMcc(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
        String networkOperator = telephonyManager.getSimOperator();
        Log.d("AgifCallUtils", "getMcc, networkOperator" + networkOperator);
        String mcc = null;
        // Codes shorter than three characters give null, and no partial prefix is returned.
        if (networkOperator != null && networkOperator.length() >= 3) {
            if (networkOperator.length() == 3) {
                mcc = networkOperator;
            } else {
                mcc = networkOperator.substring(0, 3);
            }
        }

        return mcc;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    //get the Mnc of SIM Card
    public static String getMnc(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
        String networkOperator = telephonyManager.getSimOperator();
        Log.d("AgifCallUtils", "getMnc, networkOperator" + networkOperator);
        String mnc = null;
        if (networkOperator != null && networkOperator.length() >= 3) {
            try {
                mnc = networkOperator.substring(3);
                return mnc;
            } catch (IndexOutOfBoundsException e) {
                Log.e("AgifCallUtils", "getMnc, e : " + e);
            }
        }
        return null;
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent, which leaves the
     * result false.
     */
    public static boolean isStickerCenterInstalled(Context context) {
        boolean isInstalled = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                packageManager.getApplicationInfo("com.samsung.android.stickercenter", PackageManager.GET_META_DATA);
            }
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            // Nothing to do
        }
        return isInstalled;
    }

    /**
     * Uses the application singleton's context rather than a parameter, so it cannot be called
     * before the singleton exists.
     */
    public static boolean hasCoreAppsProfile(String queryNumber) {
        String result = null;

        final String AUTHORITY_PROFILE_CONTACT =
                "content://com.samsung.android.coreapps.contact";

        final String PATH_SUBSCRIPTION_CAPABILITY = "capability_info";
        String PARAM_PHONE_NUMBER = "msisdn";

        // The number travels as the msisdn query parameter on the capability_info path.
        Uri uri = Uri.parse(AUTHORITY_PROFILE_CONTACT).buildUpon()
                .appendPath(PATH_SUBSCRIPTION_CAPABILITY)
                .appendQueryParameter(PARAM_PHONE_NUMBER, queryNumber)
                .build();
        String appId = EFController.APP_ID;
        boolean bExist = false;
        Cursor cursor = InCallApp.getInstance().getApplicationContext().getContentResolver()
                .query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                // Stops at the first row whose data1 column equals the app id; an empty or null
                // cursor gives false.
                while (cursor.moveToNext()) {
                    result = cursor.getString(cursor.getColumnIndex("data1"));
                    if (appId.equals(result)) {
                        Log.d("AgifCallUtils", "getProfileAndCapabilityfromCoreApps appID : matched");
                        bExist = true;
                        break;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return bExist;
    }
}
