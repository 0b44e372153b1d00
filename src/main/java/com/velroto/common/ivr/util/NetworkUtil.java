/*
 * Asks the connectivity service for the active network and maps it to a short name, checking Wi-Fi
 * first and then the mobile subtype.
 */
package com.velroto.common.ivr.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Names the active network: "w" for Wi-Fi, "2g", "3g" or "4g" for mobile data, null with none.
 */
public class NetworkUtil {

	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is handled like having no network, giving null instead of
		// failing.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return null;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "w";
		}
		// Only the listed subtypes give 2g or 4g; any other subtype number, including an unknown
		// one from a connected non-Wi-Fi network, falls to 3g.
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return "2g";
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_NR:
				return "4g";
			default:
				return "3g";
		}
	}
}
