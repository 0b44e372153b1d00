/*
 * Reads device feature flags and configured package names from SemFloatingFeature, with a fixed
 * fallback for each when that class cannot be loaded. Each public query keeps a pair of static
 * fields, an Inited flag and the cached value. The first call reads through getEnableStatus or
 * getString, stores the result and sets the flag, and every later call returns the stored value.
 * The SemFloatingFeature instance is fetched once, lazily, by whichever helper runs first, and
 * then shared by both helpers. The cached values persist for the life of the class and are never
 * refreshed.
 */
package com.samsung.android.sdk.enhancedfeatures.sem;

import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.sdk.enhancedfeatures.apiinterface.FloatingFeatureInterface;
import com.samsung.android.sdk.enhancedfeatures.common.SemLog;

public class SemFloatingFeatureRef implements FloatingFeatureInterface {
    /**
     * Passed as defaults to getString, so they are the answer on a device without
     * SemFloatingFeature.
     */
    public static final String MESSAGE_PACKAGE_NAME = "com.android.mms";
    public static final String CONTACT_PACKAGE_NAME = "com.android.contacts";
    private static final String CLASS_NAME = "com.samsung.android.feature.SemFloatingFeature";
    private static final String SEC_FLOATING_FEATURE_CONTACTS_CONFIG_PACKAGE_NAME = "SEC_FLOATING_FEATURE_CONTACTS_CONFIG_PACKAGE_NAME";
    private static final String SEC_FLOATING_FEATURE_MESSAGE_CONFIG_PACKAGE_NAME = "SEC_FLOATING_FEATURE_MESSAGE_CONFIG_PACKAGE_NAME";
    private static final String SEC_FLOATING_FEATURE_CONTACTS_SUPPORT_LINK_SIM_CONTACT = "SEC_FLOATING_FEATURE_CONTACTS_SUPPORT_LINK_SIM_CONTACT";
    private static final String SEC_FLOATING_FEATURE_SETTINGS_SUPPORT_SHOW_BUTTON_BG = "SEC_FLOATING_FEATURE_SETTINGS_SUPPORT_SHOW_BUTTON_BG";
    private static final String SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE = "SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE";

    private static final String TAG = SemFloatingFeatureRef.class.getSimpleName();
    private static SemFloatingFeatureRef mSemFloatingFeatureRef = null;
    private static SemFloatingFeature sFloatingFeatureInstance = null;

    /**
     * Result of the class probe in the static initializer. When it is false, every boolean query
     * returns false and every package name query returns its default.
     */
    private static boolean isSupported = false;

    private static boolean sIsSupportLinkSimContactInited = false;
    private static boolean sisSupportLinkSimContactEnabled = false;

    private static boolean sIsShowBtnBgInited = false;
    private static boolean sIsShowBtnBgEnabled = false;

    private static boolean sIsSurveyModeInited = false;
    private static boolean sIsSurveyModeEnabled = false;

    private static boolean sIsGetContactPackageNameInited = false;
    private static String sContactPackageName = null;

    private static boolean sIsGetMessagePackageNameInited = false;
    private static String sMessagePackageName = null;

    static {
        try {
            Class.forName(CLASS_NAME);
            isSupported = true;
        } catch (ClassNotFoundException e) {
            isSupported = false;
            SemLog.i("unsupported", TAG);
        }
    }

    private SemFloatingFeatureRef() {
    }

    /**
     * Unlike getString, this takes no default: an unsupported device always reads false, so each
     * feature checked through this helper reports off there.
     */
    private boolean getEnableStatus(String key) {
        SemLog.d("getEnableStatus: " + key, TAG);
        boolean enabled = false;

        if (isSupported) {
            if (sFloatingFeatureInstance == null) {
                sFloatingFeatureInstance = SemFloatingFeature.getInstance();
            }

            enabled = sFloatingFeatureInstance.getBoolean(key);
        }

        return enabled;
    }

    public static SemFloatingFeatureRef getInstance() {
        if (mSemFloatingFeatureRef == null) {
            mSemFloatingFeatureRef = new SemFloatingFeatureRef();
        }

        return mSemFloatingFeatureRef;
    }

    /**
     * The value argument is returned unchanged when unsupported, and is otherwise passed to
     * SemFloatingFeature.getString as its default.
     */
    private String getString(String key, String value) {
        SemLog.d("getString: " + key + " " + value, TAG);
        if (isSupported) {
            if (sFloatingFeatureInstance == null) {
                sFloatingFeatureInstance = SemFloatingFeature.getInstance();
            }

            value = sFloatingFeatureInstance.getString(key, value);
        }

        return value;
    }

    @Override
    public String getContactPackageName() {
        if (sIsGetContactPackageNameInited) {
            return sContactPackageName;
        }

        // For example, on a device without SemFloatingFeature this caches "com.android.contacts",
        // and every later call returns that string without another lookup.
        sContactPackageName = getString(SEC_FLOATING_FEATURE_CONTACTS_CONFIG_PACKAGE_NAME, CONTACT_PACKAGE_NAME);

        sIsGetContactPackageNameInited = true;
        return sContactPackageName;
    }

    @Override
    public String getMessagePackageName() {
        if (sIsGetMessagePackageNameInited) {
            return sMessagePackageName;
        }

        sMessagePackageName = getString(SEC_FLOATING_FEATURE_MESSAGE_CONFIG_PACKAGE_NAME, MESSAGE_PACKAGE_NAME);

        sIsGetMessagePackageNameInited = true;
        return sMessagePackageName;
    }

    @Override
    public boolean isShowBtnBgEnabled() {
        if (sIsShowBtnBgInited) {
            return sIsShowBtnBgEnabled;
        }

        sIsShowBtnBgEnabled = getEnableStatus(SEC_FLOATING_FEATURE_SETTINGS_SUPPORT_SHOW_BUTTON_BG);

        // The flag is set only after the value is stored, so the first call performs the read and
        // later calls skip it.
        sIsShowBtnBgInited = true;
        return sIsShowBtnBgEnabled;
    }

    @Override
    public boolean isSupportLinkSimContactEnabled() {
        if (sIsSupportLinkSimContactInited) {
            return sisSupportLinkSimContactEnabled;
        }

        sisSupportLinkSimContactEnabled = getEnableStatus(SEC_FLOATING_FEATURE_CONTACTS_SUPPORT_LINK_SIM_CONTACT);

        sIsSupportLinkSimContactInited = true;
        return sisSupportLinkSimContactEnabled;
    }

    @Override
    public boolean isSurveyModeEnabled() {
        if (sIsSurveyModeInited) {
            return sIsSurveyModeEnabled;
        }

        sIsSurveyModeEnabled = getEnableStatus(SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE);

        sIsSurveyModeInited = true;
        return sIsSurveyModeEnabled;
    }

}
