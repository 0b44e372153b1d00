/*
 * Answers network and telephony questions for the SDK through static methods. ConnectivityManager
 * and TelephonyManager are fetched once and kept in static fields, using whichever context arrives
 * first. The connection checks query live state on every call, and isNetworkAvailable tries the
 * mobile network before Wi-Fi. The Wi-Fi-only and SMS answers are worked out once and memoised in
 * flag pairs for the life of the process.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;

public class ConnectivityUtils
{
    private static final String TAG = ConnectivityUtils.class.getSimpleName();

    @SuppressLint("StaticFieldLeak")
	private static ConnectivityManager sConMgr = null;
    @SuppressLint("StaticFieldLeak")
	private static TelephonyManager sTelMgr = null;

    /**
     * Each answer pairs with an Inited flag; once the flag is set, the stored answer is returned
     * without recomputing.
     */
    private static boolean sIsWifiOnlyModelInited = false;
    private static boolean sIsWifiOnlyModel = false;

    private static boolean sIsSmsCapableInited = false;
    private static boolean sisSmsCapable = false;

    public static ConnectivityManager getConnectivityManager(Context context)
    {
        // Once a manager is cached, the contexts of later calls are ignored.
        if (sConMgr == null)
        {
            sConMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return sConMgr;
    }

    private static TelephonyManager getTelephonyManager(Context context)
    {
        if (sTelMgr == null)
        {
            sTelMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return sTelMgr;
    }

    public static boolean isMobileNetworkConnected(Context context)
    {
        NetworkInfo info = getConnectivityManager(context).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // A missing mobile NetworkInfo, as on devices without a mobile radio, counts as not
        // connected.
        return (info != null && NetworkInfo.State.CONNECTED.equals(info.getState()));
    }

    /**
     * check Internet connection status
     *
     * @param context
     * @return available: true, lose : false
     */
    public static boolean isNetworkAvailable(Context context)
    {
        if (isMobileNetworkConnected(context))
        {
            return true;
        }
        else if (isWifiAvailable(context))
        {
            return true;
        }

        return false;
    }

    /**
     * To query whether this device is capable of using SMS.
     */
    @SuppressWarnings("deprecation")
    public static boolean isSmsCapable(Context context)
    {
        if (sIsSmsCapableInited)
        {
            return sisSmsCapable;
        }

        // Devices for which CommonFeature.isLduDevice is true are reported as not SMS capable.
        if (CommonFeature.isLduDevice(context))
        {
            sIsSmsCapableInited = true;
            sisSmsCapable = false;
        }
        else
        {
            // API 21 and later asks TelephonyManager directly. Earlier releases infer SMS support
            // from a CDMA or GSM phone type, so the NONE and SIP types give false.
            if (Build.VERSION.SDK_INT >= 21)
            {
                sisSmsCapable = getTelephonyManager(context).isSmsCapable();
            }
            else
            {
                int cdmaOrGsm = getTelephonyManager(context).getPhoneType();

                if (cdmaOrGsm == TelephonyManager.PHONE_TYPE_CDMA ||
                        cdmaOrGsm == TelephonyManager.PHONE_TYPE_GSM)
                {
                    sisSmsCapable = true;
                }
                else
                {
                    sisSmsCapable = false;
                }
            }

            sIsSmsCapableInited = true;
            SDKLog.i("is SMS capable? : " + sisSmsCapable, TAG);
        }

        return sisSmsCapable;
    }

    public static boolean isWifiAvailable(Context context)
    {
        NetworkInfo info = getConnectivityManager(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Null info means the manager has no Wi-Fi network entry, which counts as unavailable.
        if (info != null)
        {
            return info.isConnected();
        }
        return false;
    }

    public static boolean isWifiOnlyModel(Context context)
    {
        if (sIsWifiOnlyModelInited)
        {
            return sIsWifiOnlyModel;
        }

        // A manager with no mobile NetworkInfo at all marks the device as Wi-Fi only; the current
        // connection state plays no part.
        sIsWifiOnlyModel = getConnectivityManager(context).getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null;
        sIsWifiOnlyModelInited = true;
        return sIsWifiOnlyModel;
    }
}
