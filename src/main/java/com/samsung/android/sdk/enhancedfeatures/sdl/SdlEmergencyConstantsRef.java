/*
 * Supplies emergency-mode constants, an intent action and two mode numbers, through static fields.
 * The fields are filled once when the class loads and are exposed by getters on a lazily created
 * instance.
 */
package com.samsung.android.sdk.enhancedfeatures.sdl;

import com.samsung.android.sdk.enhancedfeatures.apiinterface.EmergencyConstantsInterface;
import com.samsung.android.sdk.enhancedfeatures.common.SdlLog;

public class SdlEmergencyConstantsRef
  implements EmergencyConstantsInterface
{
  private static final String CLASS_NAME = "com.sec.android.emergencymode.EmergencyConstants";
  private static final String TAG = SdlEmergencyConstantsRef.class.getSimpleName();
  private static boolean isSupported = false;

  private static SdlEmergencyConstantsRef mSdlEmergencyConstantsRef = null;
  public static String EMERGENCY_STATE_CHANGED;
  public static int MODE_ENABLING;
  public static int MODE_DISABLED;

  static
  {
    try
    {
      Class.forName("com.sec.android.emergencymode.EmergencyConstants");
      isSupported = true;
    } catch (ClassNotFoundException e) {
      isSupported = false;
      SdlLog.i("class not found, use default value : ", TAG);
    }

    // This runs after isSupported is set, so the fields are filled before any getter or
    // getInstance call can read them.
    initValues();
  }

  private SdlEmergencyConstantsRef() {
  }

  public static SdlEmergencyConstantsRef getInstance()
  {
    if (mSdlEmergencyConstantsRef == null) {
      mSdlEmergencyConstantsRef = new SdlEmergencyConstantsRef();
    }
    return mSdlEmergencyConstantsRef;
  }

  private static void initValues()
  {
    SdlLog.d("initValues", TAG);
    // Both branches assign the same three values, so the class lookup only changes which log line
    // appears.
    if (isSupported) {
      EMERGENCY_STATE_CHANGED = "com.samsung.intent.action.EMERGENCY_STATE_CHANGED";
      MODE_ENABLING = 2;
      MODE_DISABLED = 5;
    } else {
      EMERGENCY_STATE_CHANGED = "com.samsung.intent.action.EMERGENCY_STATE_CHANGED";
      MODE_ENABLING = 2;
      MODE_DISABLED = 5;
    }
  }

  public String getEmergencyStateChanged() {
    // The fields are public and not final, so the getters return whatever values the fields hold
    // at the time of the call.
    return EMERGENCY_STATE_CHANGED;
  }

  public int getModeDisabled() {
    return MODE_DISABLED;
  }

  public int getModeEnabling() {
    return MODE_ENABLING;
  }
}
