/*
 * Keeps one process-wide analytics screen id, recomputed from the call state each time a session
 * is set; getFullScreenId reads it back. The state is static, so every caller shares the last
 * value set.
 */
package com.android.incallui.view.util;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.viewmodel.data.CallSessionData;
import com.android.incallui.viewmodel.data.builder.CallSessionDataBuilder;

public class SaLogUtils {
  private static final String TAG = "SaLogUtils";
  private static CallSessionData mCallSessionData = new CallSessionDataBuilder().build();
  private static String mFullScreenId = "";

  private SaLogUtils() {
    throw new IllegalStateException("Utility class");
  }

  public static String getFullScreenId() {
    return mFullScreenId;
  }

  public static void setCallSessionData(CallSessionData callSessionData) {
    Logger.eng(TAG, "setCallSessionData: " + callSessionData);
    mCallSessionData = callSessionData;
    selectScreenId();
  }

  /**
   * The branches are tried in order, so a state matching several takes the first id, and a state
   * matching none keeps the previous id.
   */
  private static void selectScreenId() {
    if (mCallSessionData.getCallStateIds().isRingingOrAnswering()) {
      mFullScreenId = "CALL001";
    } else if (mCallSessionData.getCallStateIds().isDuring()) {
      mFullScreenId = "CALL002";
    } else if (mCallSessionData.getCallStateIds().isOutgoing()) {
      mFullScreenId = "CALL003";
    } else if (mCallSessionData.getCallStateIds().isDisconnectingOrDisconnected()) {
      mFullScreenId = "CALL005";
    }
  }
}
