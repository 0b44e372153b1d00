/*
 * Static helpers that read device and network facts through TelephonyManager, Settings.Secure,
 * Build and system properties. init stores one Context used by getImei, getDeviceId,
 * getCountryCode, getMCC, getMNC, isPhoneRinging and isScreenLocked, so these throw
 * NullPointerException if called before init. isMultiSimDevice and isPhoneType take a context
 * argument instead.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.apiInterface.SystemPropertiesRef;

import java.util.Locale;

/**
 * Device facts the SDK sends to its servers: ids, model, locale, network country and build type.
 * init(context) must run first (CommonApplication does it).
 */
public class DeviceUtils {
    private static final String TAG = DeviceUtils.class.getSimpleName();
    /** Device id types: 1 is the IMEI, 3 the Android id. */
    public static final int DEVICE_ID_TYPE_IMEI = 1;
    public static final int DEVICE_ID_TYPE_ANDROID_ID = 3;
    private static Context sContext;

    public static void init(Context context) {
        // Prefers the application context, so the static field does not keep a passed Activity;
        // falls back to the given context when getApplicationContext returns null.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getImei() {
        try {
            return getTelephonyManager().getDeviceId();
        } catch (SecurityException e) {
            SDKLog.e("getImei: " + e.getMessage(), TAG);
            return null;
        }
    }

    public static String getDeviceId() {
        String imei = getImei();
        // When getImei returns null or "", the result is "AID:" plus Settings.Secure.ANDROID_ID.
        // Otherwise the IMEI is read a second time inside getDeviceId(type).
        return !TextUtils.isEmpty(imei) ? getDeviceId(DEVICE_ID_TYPE_IMEI) : getDeviceId(DEVICE_ID_TYPE_ANDROID_ID);
    }

    /**
     * The id is prefixed with its type: "IMEI:" or "AID:".
     */
    public static String getDeviceId(int type) {
        if (type == DEVICE_ID_TYPE_IMEI) {
            // Called directly with the IMEI type when no IMEI can be read, this yields
            // "IMEI:null".
            return "IMEI:" + getImei();
        }
        // Every type other than 1 takes this branch, not only 3.
        return "AID:" + Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDefaultLocale() {
        Locale locale = Locale.getDefault();
        // Language and country joined by an underscore, e.g. "en_US"; a locale without a country
        // gives "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /** Upper-case ISO country of the network, else of the SIM, else of the locale. */
    public static String getCountryCode() {
        TelephonyManager tm = getTelephonyManager();
        String country = tm.getNetworkCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = tm.getSimCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Example: network "kr" gives "KR". With no network or SIM country, an en_US default
        // locale gives "US". Locale.US keeps the case mapping independent of the default locale.
        return country.toUpperCase(Locale.US);
    }

    private static String getOperator() {
        TelephonyManager tm = getTelephonyManager();
        String operator = tm.getSimOperator();
        // A SIM operator shorter than five digits counts as missing, and the network operator is
        // used instead. Five digits are the three of the MCC plus at least two of the MNC.
        if (TextUtils.isEmpty(operator) || operator.length() < 5) {
            operator = tm.getNetworkOperator();
        }
        return operator;
    }

    /** Never null: "" when no SIM or network gives one. */
    public static String getMCC() {
        String operator = getOperator();
        // Example: "45005" gives MCC "450"; an operator of fewer than three characters gives "".
        return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    public static String getMNC() {
        String operator = getOperator();
        // Everything after the MCC, e.g. "05" of "45005" or "260" of "310260"; "" when the
        // operator has three or fewer characters.
        return operator != null && operator.length() > 3 ? operator.substring(3) : "";
    }

    public static boolean isMultiSimDevice(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // More than one phone slot counts as multi-SIM; a null TelephonyManager gives false.
        return tm != null && tm.getPhoneCount() > 1;
    }

    public static boolean isPhoneType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public static boolean isPhoneRinging() {
        return getTelephonyManager().getCallState() == TelephonyManager.CALL_STATE_RINGING;
    }

    public static boolean isScreenLocked() {
        KeyguardManager km = (KeyguardManager) sContext.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }

    public static boolean isEngBinary() {
        // Reads ro.build.type through SystemPropertiesRef, with Build.TYPE as the default when the
        // property is unset.
        return "eng".equals(SystemPropertiesRef.get("ro.build.type", Build.TYPE));
    }

    public static boolean isShipBinary() {
        // True only when ro.product_ship is exactly "true"; an unset property reads as "false".
        return "true".equals(SystemPropertiesRef.get("ro.product_ship", "false"));
    }
}
