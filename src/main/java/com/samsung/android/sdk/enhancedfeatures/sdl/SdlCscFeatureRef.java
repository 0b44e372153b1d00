/*
 * Reads CSC feature settings through CscFeature and caches three derived flags for the life of the
 * process. A static block checks once whether the class exists. getBoolean and getString fetch the
 * CscFeature instance lazily and return the caller's default when the class is absent. Each public
 * flag pairs a value with an Inited marker, so the first call queries and later calls return the
 * stored answer without querying again.
 */
package com.samsung.android.sdk.enhancedfeatures.sdl;

import com.samsung.android.sdk.enhancedfeatures.apiinterface.CscFeatureInterface;
import com.samsung.android.sdk.enhancedfeatures.common.SdlLog;
import com.sec.android.app.CscFeature;

public class SdlCscFeatureRef implements CscFeatureInterface
{
  private static final String CLASS_NAME = "com.sec.android.app.CscFeature";
  private static final String TAG = SdlCscFeatureRef.class.getSimpleName();

  /**
   * Shared by getBoolean and getString, and fetched by whichever of them first needs it.
   */
  private static CscFeature sCscFeatureInstance = null;
  private static boolean isSupported = false;

  private static SdlCscFeatureRef mSdlCscFeatureRef = null;

  /**
   * Each Inited marker is set only after its value is stored, and nothing resets it, so a cached
   * answer lasts until the process ends.
   */
  private static boolean sIsCscFreeMessageInited = false;
  private static boolean sIsCscFreeMessageOn = false;
  private static boolean sIsCscProfileShareInited = false;
  private static boolean sIsCscProfileShareSupported = false;
  private static boolean sIsJpnGalaxyFeatureInited = false;
  private static boolean sIsJpnGalaxyFeature = false;

  static {
    try {
      Class.forName("com.sec.android.app.CscFeature");
      isSupported = true;
    } catch (ClassNotFoundException e) {
      isSupported = false;
      SdlLog.i("unsupported", TAG);
    }
  }

  private SdlCscFeatureRef() {
  }

  private boolean getBoolean(String key, boolean def) {
    SdlLog.d("getBoolean: " + key + ", " + def, TAG);
    boolean ret = def;
    if (isSupported) {
      if (sCscFeatureInstance == null) {
        sCscFeatureInstance = CscFeature.getInstance();
      }
      ret = sCscFeatureInstance.getEnableStatus(key, def);
    }
    return ret;
  }

  public static SdlCscFeatureRef getInstance() {
    if (mSdlCscFeatureRef == null) {
      mSdlCscFeatureRef = new SdlCscFeatureRef();
    }
    return mSdlCscFeatureRef;
  }

  private String getString(String key, String defaultValue) {
    SdlLog.d("getString: " + key + ", " + defaultValue, TAG);
    String ret = defaultValue;
    if (isSupported) {
      if (sCscFeatureInstance == null) {
        sCscFeatureInstance = CscFeature.getInstance();
      }
      ret = sCscFeatureInstance.getString(key, defaultValue);
    }
    return ret;
  }

  public boolean isCscFreeMessageOn() {
    if (sIsCscFreeMessageInited) {
      return sIsCscFreeMessageOn;
    }
    // The default "on" makes a missing setting or an unsupported device count as on; any other
    // string turns the flag off.
    sIsCscFreeMessageOn = "on".equals(getString("CscFeature_Message_ConfigFreeMessage", "on"));
    sIsCscFreeMessageInited = true;
    return sIsCscFreeMessageOn;
  }

  public boolean isCscProfileShareSupported() {
    if (sIsCscProfileShareInited) {
      return sIsCscProfileShareSupported;
    }
    sIsCscProfileShareSupported = getBoolean("CscFeature_Contact_SupportProfileShare", true);
    sIsCscProfileShareInited = true;
    return sIsCscProfileShareSupported;
  }

  public boolean isJpnGalaxyFeature() {
    if (sIsJpnGalaxyFeatureInited) {
      return sIsJpnGalaxyFeature;
    }
    // Only the exact upper-case string "TRUE" enables this flag; the default "FALSE" and other
    // text, such as "true", give false.
    sIsJpnGalaxyFeature = "TRUE".equals(getString("CscFeature_Common_ReplaceSecBrandAsGalaxy", "FALSE"));
    sIsJpnGalaxyFeatureInited = true;
    SdlLog.i("isJpnGalaxyFeature ? " + sIsJpnGalaxyFeature, TAG);
    return sIsJpnGalaxyFeature;
  }
}
