/*
 * Collects static feature flags and device facts that the rest of the SDK reads; some are fixed
 * constants and some are set at run time. Loading the class evaluates the LDU sales-code check,
 * the SIM-contact and button-background floating features, and the static block that detects
 * Samsung devices and the Russian CSC. During setup CommonApplication calls makeFeature and later
 * init, which adjust database encryption and number normalisation. The profile account name and
 * type switch on whether the device is a Samsung one. The core-apps join-auth check is worked out
 * once and cached as a three-state int.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CscUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.DeviceUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.NumberUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.apiInterface.FloatingFeatureRef;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.apiInterface.SystemPropertiesRef;

import java.util.regex.Pattern;

public class CommonFeature {
	private static final String TAG = "CommonFeature";

	public static final String ACCOUNTTYPE_DEVICE = "vnd.sec.contact.phone";	// device account type
	public static final String ACCOUNTNAME_DEVICE = "vnd.sec.contact.phone";

	public static final boolean SUPPORT_DEFAULT_FEATURES_ONLY = false;

	public static final boolean FREE_MESSAGE_DEFAULT_ON = true;
	public static final boolean FREE_MESSAGE_WIFI_ONLY = false;
	public static final boolean FREE_MESSAGE_DEV_SERVER = true;
	public static final boolean FREE_MESSAGE_SUPPORT_FILE_TRANSFER = true;

	public static boolean USE_MESSAGE_BACKGROUND_SENDER = true;

	public static final boolean PREPRD_SERVER_FEATURE = true;
	public static final String LDU_CSC = "PAP";

	public static boolean SUPPORT_PRESENCE_FEATURE = false;

	public static boolean SUPPORT_DEV_FILE_UPLOAD = false;
	public static boolean LOCAL_DB_ENCRYPTION = true;

	public static boolean SUPPORT_GCM = true;

	public static boolean CONTACT_PROFILE_SERVICE_ENABLE = true;

	public static boolean ONLY_USE_EASHSHARE_APP = false;

	public static boolean DEBUG_LOG = false;

	private static boolean isSamsungDevice = false;
	private static boolean isSupportedSamsungDevice = false;

	private static final boolean IS_LDU_DEVICE = TextUtils.equals(SystemPropertiesRef.get("ro.csc.sales_code"), LDU_CSC);

	public static boolean SUPPORT_SYNC_SIM_CONTACT = FloatingFeatureRef.isSupportLinkSimContactEnabled();

	private static boolean isRussiaDevice = false;
	private static String sCscFreeMessage = null;
	private static boolean sCscContact = true;

	public static boolean SUPPORT_NOT_NORMALIZED_NUMBER = false;

	public static boolean getIsRussiaDevice() {
		return isRussiaDevice;
	}

	public static boolean getIsSamsungDevice() {
		return isSamsungDevice;
	}

	public static boolean getIsSupportedSamsungDevice() {
		return isSupportedSamsungDevice;
	}

	public static String ACCOUNTNAME_COREAPPS = null;

	/**
	 * @return vnd.sec.contact.phone on Samsung devices, otherwise the MSISDN in international format
	 */
	public static String getProfileAccountName() {
		// On other devices the international MSISDN is cached in ACCOUNTNAME_COREAPPS after the
		// first successful lookup. With no MSISDN, the literal "No results" is converted and
		// returned without being cached, so later calls try again.
		if (isSamsungDevice) {
			return ACCOUNTNAME_DEVICE;
		} else {
			if (ACCOUNTNAME_COREAPPS != null) {
				return ACCOUNTNAME_COREAPPS;
			} else {
				String msisdn = EasySignUpInterface.getMsisdn(CommonApplication.getContext(), SimUtil.getIMSI());
				if (msisdn == null) {
					SDKLog.e("MSISDN is null!", TAG);
					return NumberUtils.convertMsisdnToInternational("No results");
				}

				ACCOUNTNAME_COREAPPS = NumberUtils.convertMsisdnToInternational(msisdn);

				return ACCOUNTNAME_COREAPPS;
			}
		}
	}

	/**
	 * @return vnd.sec.contact.phone on Samsung devices, otherwise com.samsung.android.coreapps
	 */
	public static String getProfileAccountType() {
		if (isSamsungDevice) {
			return ACCOUNTTYPE_DEVICE;
		} else {
			return "com.samsung.android.coreapps";
		}
	}

	/**
	 * The package counts as present when getPackageInfo returns without NameNotFoundException. A
	 * null PackageManager also gives false.
	 */
	public static boolean coreAppsInstalled(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			if (pm != null) {
				pm.getPackageInfo("com.samsung.android.coreapps", PackageManager.GET_SIGNATURES);
				SDKLog.i("coreapps is installed", TAG);
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Reads the number before the first dot of the core-apps version name; for example, "2.1.05"
	 * gives 2. Any failure, such as a missing package or a non-numeric part, leaves the result at
	 * 0.
	 */
	private static int getCoreAppsMajorVersion(Context context) {
		int majorVersion = 0;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo("com.samsung.android.coreapps", 0);
			String appVersion = packageInfo.versionName;
			// The dot is quoted because split takes a regex, in which a bare . matches every
			// character.
			String[] versionSplits = appVersion.split(Pattern.quote("."));
			SDKLog.i("coreapps version : " + appVersion, TAG);
			majorVersion = Integer.parseInt(versionSplits[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return majorVersion;
	}

	/**
	 * NONE, FALSE and TRUE are the three states of SUPPORT_COREAPPS_JOIN_AUTH, and NONE means the
	 * check has not run yet.
	 */
	public static int NONE = -1;
	public static int FALSE = 0;
	public static int TRUE = 1;

	public static int SUPPORT_COREAPPS_JOIN_AUTH = NONE;

	public static boolean supportCoreAppsJoinAuth(Context context) {


		// The check runs only while the state is NONE, and its result is stored so that later
		// calls skip the package lookups. Short-circuit order means core apps are queried only
		// when the manifest asks for join auth, and their major version must be 2 or higher.
		if (SUPPORT_COREAPPS_JOIN_AUTH == NONE) {
			if (isJoinAuth(context) && coreAppsInstalled(context) && getCoreAppsMajorVersion(context) >= 2) {
				SUPPORT_COREAPPS_JOIN_AUTH = TRUE;
			} else {
				SUPPORT_COREAPPS_JOIN_AUTH = FALSE;
			}
			return SUPPORT_COREAPPS_JOIN_AUTH == TRUE;
		}

		return SUPPORT_COREAPPS_JOIN_AUTH == TRUE;
	}

	/**
	 * True only when the app's own manifest meta-data value for that key is exactly "joinauth".
	 */
	private static boolean isJoinAuth(Context context) {
		PackageManager pm = context.getPackageManager();
		if (pm != null) {
			try {
				ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

				Bundle bundle = ai.metaData;
				if (bundle != null) {
					String auth = bundle.getString("com.samsung.android.enhancedfeatures.sdk.type");
					if ("joinauth".equals(auth)) {
						SDKLog.i("sdk is joinauth", TAG);
						return true;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Each call sets the flag again, so it is true only for a package name that contains "mvoip".
	 */
	public static void init(Context context) {
		if (context.getPackageName().contains("mvoip")) {
			SUPPORT_NOT_NORMALIZED_NUMBER = true;
		} else {
			SUPPORT_NOT_NORMALIZED_NUMBER = false;
		}
	}

	/**
	 * Apart from logging, the only effect is to turn off local database encryption on engineering
	 * builds; nothing here turns it back on.
	 */
	public static void makeFeature() {
		SDKLog.i("###versionCode : " + getVersionCode()
			+ ", sCscContact : " + sCscContact
			+ ", SYNC SIM :" + SUPPORT_SYNC_SIM_CONTACT, TAG);
		
		if (DeviceUtils.isEngBinary()) {
			LOCAL_DB_ENCRYPTION = false;
		}
	}

	private static int getVersionCode() {
		int versionCode = 0;

		Context context = CommonApplication.getContext();
		try {
			PackageManager pm = context.getPackageManager();
			if (pm != null) {
				versionCode =
					pm.getPackageInfo(context.getPackageName(), 0).versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	/**
	 * True for the LDU sales code read at class load, or when the secure setting shopdemo is 1. A
	 * missing setting counts as 0.
	 */
	public static boolean isLduDevice(Context context) {
		return IS_LDU_DEVICE || Settings.Secure.getInt(context.getContentResolver(), "shopdemo", 0) == 1;
	}

	public static boolean getEnableBadNetworkPerformance() {
		return true;
	}

	static {
		// The manufacturer match ignores case, and a supported Samsung device also needs API level
		// 21 or above. The Russia flag compares the CSC read at class load with SER and is not
		// refreshed later.
		isSamsungDevice = "samsung".equalsIgnoreCase(Build.MANUFACTURER);
		isSupportedSamsungDevice = getIsSamsungDevice() && (Build.VERSION.SDK_INT >= 21) ? true : false;
		isRussiaDevice = "SER".equalsIgnoreCase(CscUtil.getCSC());
	}

	public static final boolean SHOW_BTN_BG = FloatingFeatureRef.isShowBtnBgEnabled();

}
