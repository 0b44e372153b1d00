/*
 * On only when the call-waiting option configuration is exactly "end"; null or any other value
 * leaves it off.
 */
package com.android.incallui.modelimpl.feature.gui;

import com.android.incallui.model.feature.base.Feature;
import com.android.incallui.modelimpl.feature.CscFeatureTable;

public class CallWaitingEndOptionFeatureImpl extends Feature {
  @Override
  protected boolean check() {
    return "end".equals(CscFeatureTable.VOICECALL_OPTIONCONFIGFORCALLWAITING);
  }
}
