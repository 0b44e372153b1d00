/*
 * Reports the feature as on when the caller-ID operator-style configuration string contains
 * "forwarding_number", matched case-sensitively.
 */
package com.android.incallui.modelimpl.feature.callerinfo;

import com.android.incallui.model.feature.base.Feature;
import com.android.incallui.modelimpl.feature.CscFeatureTable;

public class CallForwardingNumberFeatureImpl extends Feature {
  @Override
  protected boolean check() {
    return CscFeatureTable.VOICECALL_CONFIGOPSTYLEFORCALLERID.contains("forwarding_number");
  }
}
