/*
 * Decides whether the agif sticker services are available on this device. Device support needs a
 * fixed package installed, a "call" sticker-type meta-data entry on the in-call UI package and a
 * non-tablet build; sales code, SIM operator, network type and country ISO rules then split it
 * into an in-call service and a reject service. createAgifFeature caches four flags in Function
 * once, while the other checks re-read system state on every call. getSupportService and
 * getSupportEnhancedService write answers into the caller's Bundle, and supportAgifCallService
 * reads such an answer back from the agif call provider.
 */
package com.android.incallui.agif;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SemSystemProperties;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.external.CscParser;
import com.android.incallui.log.InCallUILog;
import com.samsung.android.feature.SemFloatingFeature;

public class AgifFeature {
    private static final String TAG = "AgifFeature";

    private static final String PERSIST_OMC_SALES_CODE = "persist.omc.sales_code";
    private static final String RO_CSC_COUNTRYISO_CODE = "ro.csc.countryiso_code";
    private static final String RO_BUILD_CHARACTERISTICS = "ro.build.characteristics";

    private static final String DEVICE_TYPE_TABLET = "tablet";

    /**
     * Set during static initialization from getIncallUIPackageName. That method reads no field of
     * this class, so the order of field declarations does not affect it.
     */
    private static final String INCALLUI_PACKAGE_NAME = getIncallUIPackageName();

    /**
     * Checked against both the sales code and the SIM operator in isSupportedAgifRejectOnly. A
     * sales-code match alone makes the device reject-only, while a SIM-operator match also needs a
     * network type from NOT_AVAILABLE_AGIF_SERVICE_NETWORK_TYPE.
     */
    private static final String[] NOT_AVAILABLE_AGIF_INCALL_SERVICE_OPERATORS =
            {"CTC", "XAS", "SPR", "USC", "ACG", "LRA", "BST", "VMU"};
    /**
     * Matched as substrings of the lower-cased Build.DEVICE, so any device name containing
     * "dream", such as "xdream", qualifies for the induce feature.
     */
    private static final String[] SUPPORT_DEVICE = {"dream"};
    /**
     * Country ISO codes for which isNotSupportedAgifRejectService turns the reject service off,
     * unless the sales code is in AMX_OPERATOR_LIST.
     */
    private static final String[] LATIN_COUNTRY_CODE_LIST =
            {"BR", "MX", "AR", "UY", "CO", "CL", "PE", "VE", "PY", "GT", "SV", "HN", "NI", "PA", "EC", "PR",
             "DO", "JM", "CR", "TT", "BO", "DM", "CU", "M4"};
    /**
     * Sales codes that keep the reject service on even in a country from LATIN_COUNTRY_CODE_LIST.
     */
    private static final String[] AMX_OPERATOR_LIST =
            {"CTI", "ZTA", "CHL", "COM", "CRC", "CDR", "ECO", "PER", "PGU", "HME", "TCE", "NEN", "CPA", "CTP", "PET",
             "PCT", "CTU"};

    /**
     * Kept as Integer rather than int so hasElement can compare it with the boxed result of
     * getNetworkType; Integer.equals compares values.
     */
    private static final Integer[] NOT_AVAILABLE_AGIF_SERVICE_NETWORK_TYPE = {TelephonyManager.NETWORK_TYPE_CDMA};
    private static final String META_DATA_STICKER_TYPE = "com.samsung.android.sticker.type";
    private static final String CSC_NODE_GENERAL_INFO = "GeneralInfo";
    private static final String CSC_NODE_SALES_CODE = "SalesCode";

    /**
     * Same string values as the keys in AgifConstant.Extra, so either set of constants addresses
     * the same bundle entries.
     */
    private static final String EXTRA_ENHANCED_FEATURE = "extra_enhanced_feature";
    private static final String EXTRA_SUPPORT_ENHANCED_SERVICE = "extra_support_enhanced_service";
    private static final String EXTRA_SUPPORT_SERVICE = "extra_support_service";

    /**
     * Public mutable flags that start false. Within this class only createAgifFeature assigns
     * them, so reading them before it runs gives false.
     */
    public static final class Function {
        public static boolean INDUCE_SERVICE = false;
        public static boolean CAN_SHOW_GALAXY_APPS = false;
        public static boolean SUPPORT_STICKER_CENTER = false;
        public static boolean SHOULD_SHOW_LEGAL_DESCRIPTION_ON_STUB_STICKER = false;
    }

    /**
     * Each flag is computed once here and not refreshed, so a later package install or removal
     * shows up only if this runs again. INDUCE_SERVICE comes from the feature_chn flag, not from
     * isInduceServiceSupportedDevice; that method answers the induce query in
     * getSupportEnhancedService instead.
     */
    public static void createAgifFeature() {
        Function.SUPPORT_STICKER_CENTER = hasPackage(AgifConstant.STICKER_CENTER_PACKAGE_NAME);
        Function.INDUCE_SERVICE = InCallUIFeature.hasFeature("feature_chn");
        Function.CAN_SHOW_GALAXY_APPS = canShowGalaxyApps();
        Function.SHOULD_SHOW_LEGAL_DESCRIPTION_ON_STUB_STICKER = shouldShowLegalDescriptionOnStubSticker();
    }

    /**
     * True unless the feature_vzw flag is set and the device name lacks "star". With feature_vzw
     * and device name "abc" the result is false; with "abcstar" it is true.
     */
    private static boolean canShowGalaxyApps() {
        boolean hasFeatureVzw = InCallUIFeature.hasFeature("feature_vzw");
        boolean deviceContainsStar = Build.DEVICE.toLowerCase().contains("star");

        return !hasFeatureVzw || deviceContainsStar;
    }

    /**
     * The lookup's return value is ignored. Only whether getApplicationInfo throws
     * NameNotFoundException matters, and that exception leaves the result false.
     */
    private static boolean hasPackage(String packageName) {
        boolean hasPackage = false;
        try {
            PackageManager packageManager = InCallApp.getInstance().getApplicationContext().getPackageManager();
            if (packageManager != null)
                packageManager.getApplicationInfo(packageName,PackageManager.GET_META_DATA);
            hasPackage = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return hasPackage;
    }

    /**
     * Depends only on the feature_kor flag.
     */
    private static boolean shouldShowLegalDescriptionOnStubSticker() {
        return InCallUIFeature.hasFeature("feature_kor");
    }

    /**
     * Asks the agif call provider through ContentResolver.call on CONTENT_URI_AGIF, with method
     * FUNC_GET_SUPPORT_SERVICE and an empty extras bundle, then reads EXTRA_SUPPORT_SERVICE from
     * the reply. Any exception leaves the result false, including an unknown provider or a null
     * reply dereferenced at getBoolean.
     */
    public static boolean supportAgifCallService() {
        boolean isSupport = false;
        try {
            Context context = InCallApp.getInstance().getApplicationContext();
            Bundle bundle = new Bundle();
            Bundle resultBundle = context.getContentResolver().call(AgifConstant.Uris.CONTENT_URI_AGIF, AgifConstant.Function.FUNC_GET_SUPPORT_SERVICE, null, bundle);
            // A reply without the key also yields false, since getBoolean defaults to false.
            isSupport = resultBundle.getBoolean(EXTRA_SUPPORT_SERVICE);
        } catch (Exception e) {

        }

        Log.d(TAG, "supportAgifCallService : " + isSupport);
        return isSupport;
    }

    /**
     * Mutates and returns the same bundle it was given, so extra must be non-null. It only ever
     * writes true; when the service is unsupported the key stays absent, and readers see false
     * through getBoolean's default.
     */
    public static Bundle getSupportService(String method, Bundle extra) {
        if (isSupportAgifInCallService())
            extra.putBoolean(EXTRA_SUPPORT_SERVICE, true);

        return extra;
    }

    /**
     * Answers one feature query per call, chosen by the string under EXTRA_ENHANCED_FEATURE. For
     * "reject" it sets EXTRA_SUPPORT_ENHANCED_SERVICE to true when isSupportAgifRejectService
     * holds. An empty or unknown feature string, or an unsupported device, returns the bundle
     * unchanged, and like getSupportService it never writes false. The recommend branch calls
     * isSupportAgifEnhancedService, which repeats the isSupportedDevice check already done here.
     */
    public static Bundle getSupportEnhancedService(String method, Bundle extra) {
        if (isSupportedDevice()) {
            if (!TextUtils.isEmpty(extra.getString(EXTRA_ENHANCED_FEATURE))) {
                String featureType = extra.getString(EXTRA_ENHANCED_FEATURE);

                if (AgifConstant.Extra.FEATURE_RECOMMEND.equals(featureType)) {
                    if (isSupportAgifEnhancedService())
                        extra.putBoolean(EXTRA_SUPPORT_ENHANCED_SERVICE, true);

                } else if (AgifConstant.Extra.FEATURE_REJECT.equals(featureType)) {
                    if (isSupportAgifRejectService())
                        extra.putBoolean(EXTRA_SUPPORT_ENHANCED_SERVICE, true);

                } else if (AgifConstant.Extra.FEATURE_INDUCE.equals(featureType)) {
                    if (isInduceServiceSupportedDevice())
                        extra.putBoolean(EXTRA_SUPPORT_ENHANCED_SERVICE, true);
                }
            }
        }
        return extra;
    }

    /**
     * Supported only when the device passes isSupportedDevice and isSupportedAgifRejectOnly is
     * false. A reject-only operator therefore turns the in-call service off even on a supported
     * device.
     */
    public static boolean isSupportAgifInCallService() {
        boolean isSupportAgifCall = (isSupportedDevice() && !isSupportedAgifRejectOnly());
        Log.d(TAG, "isSupportAgifInCallService: isSupportAgifCall-" + isSupportAgifCall);

        return isSupportAgifCall;
    }

    /**
     * True if either service is available. For example, a supported device with a reject-only
     * sales code outside LATIN_COUNTRY_CODE_LIST gets in-call false, reject true, so the result is
     * true.
     */
    public static  boolean isSupportAgifEnhancedService() {
        return isSupportAgifInCallService() || isSupportAgifRejectService();
    }

    private static boolean isSupportStubAppDownload() {
        ((TelephonyManager) InCallApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();

        return true;
    }

    /**
     * Needs a supported device and a false isNotSupportedAgifRejectService. Unlike the in-call
     * check, it ignores the reject-only operator list.
     */
    public static boolean isSupportAgifRejectService() {
        boolean isSupportReject = (isSupportedDevice() && !isNotSupportedAgifRejectService());

        Log.d(TAG, "isSupportAgifRejectService: isSupportReject-" + isSupportReject);
        return isSupportReject;
    }

    /**
     * Reports support by whether a fixed package is installed: NameNotFoundException from
     * getApplicationInfo gives false, otherwise the result is true.
     */
    public static boolean isSupportProfileSharing() {
        try {
            PackageManager packageManager = InCallApp.getInstance().getApplicationContext().getPackageManager();
            if (packageManager != null) packageManager.getApplicationInfo("com.samsung.android.coreapps", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "isSupportProfileSharing false");
            return false;
        }

        Log.d(TAG, "isSupportProfileSharing true");
        return true;
    }

    /**
     * Reads the in-call UI package's own meta-data and returns true only when the sticker type
     * entry is "call" in any letter case.
     */
    private static boolean hasAgifCallMetaData() {
        boolean hasMetaData = false;
        try {
            String packageName = INCALLUI_PACKAGE_NAME;

            ApplicationInfo applicationInfo = InCallApp.getInstance().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                String stickerType = applicationInfo.metaData.getString(META_DATA_STICKER_TYPE);

                // isEmpty also covers a missing entry, because getString returns null then and
                // TextUtils.isEmpty treats null as empty. toLowerCase lets "Call" or "CALL" match.
                if (!TextUtils.isEmpty(stickerType) && "call".equals(stickerType.toLowerCase()))
                    hasMetaData = true;
            }
        } catch (PackageManager.NameNotFoundException e) {

        }

        Log.d(TAG, "hasAgifCallMetaData : " + hasMetaData);
        return hasMetaData;
    }

    /**
     * && short-circuits left to right, so the package check runs first; a false result there skips
     * the meta-data and tablet checks and their log lines.
     */
    public static boolean isSupportedDevice() {
        boolean isSupport = isSupportProfileSharing()
                && hasAgifCallMetaData()
                && !isTabletDevice();

        Log.d(TAG, "isSupportedDevice : " + isSupport);
        return isSupport;
    }

    /**
     * Returns true, meaning unsupported, only for a country in LATIN_COUNTRY_CODE_LIST whose sales
     * code is not in AMX_OPERATOR_LIST. Country BR with sales code CTI gives false, BR with a code
     * outside that list gives true, and a country not in the list always gives false.
     */
    private static boolean isNotSupportedAgifRejectService() {
        String countryCode = getCountryIsoCode();
        String salesCode = getSalesCode();
        boolean isSupportedAgifRejectServiceCountry = hasElement(LATIN_COUNTRY_CODE_LIST, countryCode);
        boolean isSupportedAgifRejectServiceAmx = hasElement(AMX_OPERATOR_LIST, salesCode);

        boolean isNotSupported = isSupportedAgifRejectServiceCountry && !isSupportedAgifRejectServiceAmx;
        Log.d(TAG, "isNotSupportedAgifRejectService: isNotSupported-" + isNotSupported);

        return isNotSupported;
    }

    /**
     * A device is reject-only when its sales code is listed, or when its SIM operator is listed
     * and the current network type is CDMA. Sales code SPR gives true whatever the SIM; another
     * sales code with SIM operator SPR gives true on a CDMA network and false otherwise.
     */
    public static boolean isSupportedAgifRejectOnly() {
        boolean isSupportedAgifRejectOnly;
        String salesCode = getSalesCode();
        String simOperator = getSimOperator();
        TelephonyManager tm = (TelephonyManager) InCallApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        boolean isSupportedAgifRejectOnlyCSC = hasElement(NOT_AVAILABLE_AGIF_INCALL_SERVICE_OPERATORS, salesCode);
        boolean isSupportedAgifRejectOnlySim = hasElement(NOT_AVAILABLE_AGIF_INCALL_SERVICE_OPERATORS, simOperator);
        // getNetworkType returns an int that is boxed to Integer for hasElement, so it matches
        // NETWORK_TYPE_CDMA by value.
        boolean isForbiddenNetworkType = hasElement(NOT_AVAILABLE_AGIF_SERVICE_NETWORK_TYPE, tm.getNetworkType());

        isSupportedAgifRejectOnly = isSupportedAgifRejectOnlyCSC ||
                (isSupportedAgifRejectOnlySim && isForbiddenNetworkType);
        Log.d(TAG, "isSupportedAgifRejectOnly-" + isSupportedAgifRejectOnly +
                " isSupportedAgifRejectOnlyCSC-" + isSupportedAgifRejectOnlyCSC +
                " salesCode-" + salesCode +
                " isSupportedAgifRejectOnlySim-" + isSupportedAgifRejectOnlySim +
                " simCardOperator-" + simOperator +
                " isForbiddenNetworkType-" + isForbiddenNetworkType);

        return isSupportedAgifRejectOnly;
    }

    /**
     * Scans SUPPORT_DEVICE and stops at the first entry found as a substring of the lower-cased
     * device name.
     */
    private static boolean isInduceServiceSupportedDevice() {
        boolean isSupport = false;
        String device_name = Build.DEVICE.toLowerCase();

        Log.d(TAG, "isInduceServiceSupportedDevice for-" + device_name);
        if (device_name != null) {
            for (String name : SUPPORT_DEVICE) {
                if (device_name.contains(name)) {
                    isSupport = true;
                    break;
                }
            }
        }
        return isSupport;
    }

    private static String getCountryIsoCode() {
        // Looper.prepare throws if the thread already has a Looper, so it is called only when
        // myLooper is null. The thread keeps that Looper afterwards, since nothing here quits it.
        if (Looper.myLooper() == null) Looper.prepare();
        return SemSystemProperties.get(RO_CSC_COUNTRYISO_CODE);
    }

    private static boolean isTabletDevice() {
        if (Looper.myLooper() == null) Looper.prepare();
        // Counts as a tablet when the build characteristics string contains "tablet" anywhere,
        // e.g. "tablet,nosdcard"; a null value counts as not a tablet.
        String characteristics = SemSystemProperties.get(RO_BUILD_CHARACTERISTICS);

        return characteristics != null && characteristics.contains(DEVICE_TYPE_TABLET);
    }

    /**
     * Linear scan that calls equals on each array entry, so a null element gives false. Types must
     * match as well: String.equals, for example, never matches an Integer.
     */
    public static boolean hasElement(Object[] objects, Object element) {
        boolean result = false;

        for (Object object : objects) {
            if (object.equals(element)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Prefers the sales-code system property. Only when it is null or empty does it fall back to
     * the CSC parser, reading the SalesCode node inside GeneralInfo.
     */
    public static String getSalesCode() {
        if (Looper.myLooper() == null) Looper.prepare();
        String salesCode = SemSystemProperties.get(PERSIST_OMC_SALES_CODE);
        if (TextUtils.isEmpty(salesCode)) {
            CscParser cscParser = CscParser.getInstance();

            salesCode = cscParser.getValue(cscParser.search(cscParser.search(CSC_NODE_GENERAL_INFO), CSC_NODE_SALES_CODE));
        }

        return salesCode;
    }

    /**
     * Reads the ril.simoperator telephony property for the phone slot of the default voice
     * subscription. When the property is unset it returns "ETC", which is in none of the operator
     * lists.
     */
    private static String getSimOperator() {
        return TelephonyManager.getTelephonyProperty(
                SubscriptionManager.getPhoneId(SubscriptionManager.getDefaultVoiceSubscriptionId()), "ril.simoperator", "ETC");
    }

    /**
     * Reads the in-call UI package name from the floating-feature config, with
     * com.android.incallui as the fallback value.
     */
    public static String getIncallUIPackageName() {
        return SemFloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_VOICECALL_CONFIG_INCALLUI_PACKAGE_NAME", "com.android.incallui");
    }

    /**
     * Logs each list as one line: a label, then its entries separated by single spaces, e.g.
     * "supportDevice : dream". Network types are printed as their int values.
     */
    public static void printAgifFeature() {
        String supportDevice = "supportDevice :";
        for (String deviceName : SUPPORT_DEVICE) {
            supportDevice = supportDevice + " " + deviceName;
        }
        String supportAgifRejectOnlyOperator = "supportAgifRejectOnlyOperator :";
        for (String operatorName : NOT_AVAILABLE_AGIF_INCALL_SERVICE_OPERATORS) {
            supportAgifRejectOnlyOperator = supportAgifRejectOnlyOperator + " " + operatorName;
        }
        String notSupportAgifRejectCountry = "notSupportAgifRejectCountry :";
        for (String countryName : LATIN_COUNTRY_CODE_LIST) {
            notSupportAgifRejectCountry = notSupportAgifRejectCountry + " " + countryName;
        }

        String amxOperator = "amxOperator :";
        for (String operatorName : AMX_OPERATOR_LIST) {
            amxOperator = amxOperator + " " + operatorName;
        }

        String notAvailableNetworkType = "notAvailableNetworkType :";
        for (Integer networkType : NOT_AVAILABLE_AGIF_SERVICE_NETWORK_TYPE) {
            notAvailableNetworkType = notAvailableNetworkType + " " + networkType.intValue();
        }

        InCallUILog.i(TAG, "printAgifFeature...");
        InCallUILog.i(TAG, supportDevice);
        InCallUILog.i(TAG, supportAgifRejectOnlyOperator);
        InCallUILog.i(TAG, notSupportAgifRejectCountry);
        InCallUILog.i(TAG, amxOperator);
        InCallUILog.i(TAG, notAvailableNetworkType);
    }
}
