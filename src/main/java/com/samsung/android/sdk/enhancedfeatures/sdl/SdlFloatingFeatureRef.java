/*
 * Reads floating feature settings through FloatingFeature and caches five answers for the life of
 * the process: two package names and three on/off switches. A static block checks once whether the
 * class exists. getEnableStatus and getString fetch the FloatingFeature instance on first use, and
 * they return false or the caller's default when the class is absent. Each public getter checks
 * its Inited marker, queries once, stores the result and sets the marker, so later calls skip the
 * lookup and its debug log.
 */
package com.samsung.android.sdk.enhancedfeatures.sdl;

import com.samsung.android.feature.FloatingFeature;
import com.samsung.android.sdk.enhancedfeatures.apiinterface.FloatingFeatureInterface;
import com.samsung.android.sdk.enhancedfeatures.common.SdlLog;

public class SdlFloatingFeatureRef
  implements FloatingFeatureInterface
{
  /**
   * These are the defaults the package-name getters pass to getString; they come back unchanged
   * when FloatingFeature is unavailable.
   */
  public static final String MESSAGE_PACKAGE_NAME = "com.android.mms";
  public static final String CONTACT_PACKAGE_NAME = "com.android.contacts";
  private static final String CLASS_NAME = "com.samsung.android.feature.FloatingFeature";
  private static final String SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE = "SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE";
  private static final String SEC_FLOATING_FEATURE_CONTACTS_SUPPORT_LINK_SIM_CONTACT = "SEC_FLOATING_FEATURE_CONTACTS_SUPPORT_LINK_SIM_CONTACT";
  private static final String SEC_FLOATING_FEATURE_SETTINGS_SUPPORT_SHOW_BUTTON_BG = "SEC_FLOATING_FEATURE_SETTINGS_SUPPORT_SHOW_BUTTON_BG";
  private static final String SEC_FLOATING_FEATURE_MESSAGE_CONFIG_PACKAGE_NAME = "SEC_FLOATING_FEATURE_MESSAGE_CONFIG_PACKAGE_NAME";
  private static final String SEC_FLOATING_FEATURE_CONTACTS_CONFIG_PACKAGE_NAME = "SEC_FLOATING_FEATURE_CONTACTS_CONFIG_PACKAGE_NAME";
  private static final String TAG = SdlFloatingFeatureRef.class.getSimpleName();

  /**
   * Shared by both readers, and obtained once by whichever of them runs first.
   */
  private static FloatingFeature sFloatingFeatureInstance = null;
  private static boolean isSupported = false;

  private static SdlFloatingFeatureRef mSdlFloatingFeatureRef = null;
  /**
   * Each Inited marker guards the value declared next to it. It is set only after that value is
   * stored, and nothing clears it.
   */
  private static boolean sIsSupportLinkSimContactInited = false;
  private static boolean sisSupportLinkSimContactEnabled = false;

  private static boolean sIsShowBtnBgInited = false;
  private static boolean sIsShowBtnBgEnabled = false;
  private static boolean sIsSurveyModeInited = false;
  private static boolean sIsSurveyModeEnabled = false;
  private static boolean sIsGetContactPackageNameInited = false;
  private static boolean sIsGetMessagePackageNameInited = false;
  private static String sContactPackageName;
  private static String sMessagePackageName;

  static
  {
    try
    {
      Class.forName("com.samsung.android.feature.FloatingFeature");
      isSupported = true;
    } catch (ClassNotFoundException e) {
      isSupported = false;
      SdlLog.i("unsupported", TAG);
    }
  }

  private SdlFloatingFeatureRef() {
  }

  private boolean getEnableStatus(String feature) { SdlLog.d("getEnableStatus: " + feature, TAG);
    // This stays false when the class is missing, so every enable switch reads as off on such
    // devices.
    boolean ret = false;
    if (isSupported) {
      if (sFloatingFeatureInstance == null) {
        sFloatingFeatureInstance = FloatingFeature.getInstance();
      }
      ret = sFloatingFeatureInstance.getEnableStatus(feature);
    }
    return ret;
  }

  public static SdlFloatingFeatureRef getInstance() {
    if (mSdlFloatingFeatureRef == null) {
      mSdlFloatingFeatureRef = new SdlFloatingFeatureRef();
    }
    return mSdlFloatingFeatureRef;
  }

  private String getString(String feature, String def) {
    SdlLog.d("getString: " + feature + " " + def, TAG);

    String ret = def;
    if (isSupported) {
      if (sFloatingFeatureInstance == null) {
        sFloatingFeatureInstance = FloatingFeature.getInstance();
      }
      ret = sFloatingFeatureInstance.getString(feature, def);
    }
    return ret;
  }

  public String getContactPackageName() {
    if (sIsGetContactPackageNameInited) {
      return sContactPackageName;
    }
    // When FloatingFeature is unavailable this yields "com.android.contacts"; a configured name is
    // returned as given. Either result is cached.
    sContactPackageName = getString("SEC_FLOATING_FEATURE_CONTACTS_CONFIG_PACKAGE_NAME", "com.android.contacts");
    sIsGetContactPackageNameInited = true;
    return sContactPackageName;
  }

  public String getMessagePackageName() {
    if (sIsGetMessagePackageNameInited) {
      return sMessagePackageName;
    }
    // Follows the same pattern as the contact package name, with "com.android.mms" as the
    // fallback.
    sMessagePackageName = getString("SEC_FLOATING_FEATURE_MESSAGE_CONFIG_PACKAGE_NAME", "com.android.mms");
    sIsGetMessagePackageNameInited = true;
    return sMessagePackageName;
  }

  public boolean isShowBtnBgEnabled() {
    if (sIsShowBtnBgInited) {
      return sIsShowBtnBgEnabled;
    }
    // A false answer is cached too, so a switch that reads off is never queried again in this
    // process.
    sIsShowBtnBgEnabled = getEnableStatus("SEC_FLOATING_FEATURE_SETTINGS_SUPPORT_SHOW_BUTTON_BG");
    sIsShowBtnBgInited = true;
    return sIsShowBtnBgEnabled;
  }

  public boolean isSupportLinkSimContactEnabled() {
    if (sIsSupportLinkSimContactInited) {
      return sisSupportLinkSimContactEnabled;
    }
    sisSupportLinkSimContactEnabled = getEnableStatus("SEC_FLOATING_FEATURE_CONTACTS_SUPPORT_LINK_SIM_CONTACT");
    sIsSupportLinkSimContactInited = true;
    return sisSupportLinkSimContactEnabled;
  }

  public boolean isSurveyModeEnabled() {
    if (sIsSurveyModeInited) {
      return sIsSurveyModeEnabled;
    }
    sIsSurveyModeEnabled = getEnableStatus("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE");
    sIsSurveyModeInited = true;
    return sIsSurveyModeEnabled;
  }
}
