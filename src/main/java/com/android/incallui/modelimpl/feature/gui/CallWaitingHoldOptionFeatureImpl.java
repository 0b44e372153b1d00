/*
 * On only when the call-waiting option configuration is exactly "hold", so this feature and the
 * end option are never both on.
 */
package com.android.incallui.modelimpl.feature.gui;

import com.android.incallui.model.feature.base.Feature;
import com.android.incallui.modelimpl.feature.CscFeatureTable;

public class CallWaitingHoldOptionFeatureImpl extends Feature {
  @Override
  protected boolean check() {
    return "hold".equals(CscFeatureTable.VOICECALL_OPTIONCONFIGFORCALLWAITING);
  }
}
