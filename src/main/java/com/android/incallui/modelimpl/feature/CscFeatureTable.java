/*
 * Reads a fixed set of CSC feature flags and strings from SemCscFeature once, when the class is
 * initialized, and exposes them as constants.
 */
package com.android.incallui.modelimpl.feature;

import com.samsung.android.feature.SemCscFeature;

import java.util.Optional;

public class CscFeatureTable {

  /**
   * Private constructor, since the class only carries static values.
   */
  private CscFeatureTable() {}

  /**
   * Static initializers run once, in declaration order, on first use of the class, so later
   * changes to the CSC values are not seen.
   */
  public static final boolean VOICECALL_SUPPORTRTT =
      getBoolean("CscFeature_VoiceCall_SupportRTT");

  public static final String VOICECALL_CONFIGOPSTYLEFORHDICON =
      getString("CscFeature_VoiceCall_ConfigOpStyleForHdIcon");
  public static final String VOICECALL_CONFIGOPSTYLEFORMVNO =
      getString("CscFeature_VoiceCall_ConfigOpStyleForMvno");

  public static final String VOICECALL_CONFIGOPSTYLEFORCALLERID =
      getString("CscFeature_VoiceCall_ConfigOpStyleForCallerId");

  public static final String VOICECALL_OPTIONCONFIGFORCALLWAITING =
      getString("CscFeature_VoiceCall_OptionConfigForCallWaiting");

  public static final boolean CONTACT_ENABLEDYNCALLERIDMATCHINGDIGITWITHAUTOSIM =
      getBoolean("CscFeature_Contact_EnableDynCallerIdMatchingDigitWithAutoSim");

  public static final boolean RIL_SUPPORTESIM =
      getBoolean("CscFeature_RIL_SupportEsim");

  public static final boolean COMMON_DISABLEPHONENUMBERFORMATTING =
      getBoolean("CscFeature_Common_DisablePhoneNumberFormatting");

  private static String getString(String tag) {
    // Falls back to an empty string both when no SemCscFeature instance exists and when it returns
    // null for the tag.
    return Optional.ofNullable(SemCscFeature.getInstance())
        .map(cscFeature -> cscFeature.getString(tag))
        .orElse("");
  }

  private static boolean getBoolean(String tag) {
    // Falls back to false when no SemCscFeature instance exists.
    return Optional.ofNullable(SemCscFeature.getInstance())
        .map(cscFeature -> cscFeature.getBoolean(tag))
        .orElse(false);
  }
}
