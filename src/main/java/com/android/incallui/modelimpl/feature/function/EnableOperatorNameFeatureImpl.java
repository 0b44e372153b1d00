/*
 * Enables the feature when the caller-ID operator-style configuration string contains
 * "OPERATOR_NAME", matched case-sensitively.
 */
package com.android.incallui.modelimpl.feature.function;

import com.android.incallui.model.feature.base.Feature;
import com.android.incallui.modelimpl.feature.CscFeatureTable;

public class EnableOperatorNameFeatureImpl extends Feature {

  @Override
  protected boolean check() {
    return CscFeatureTable.VOICECALL_CONFIGOPSTYLEFORCALLERID.contains("OPERATOR_NAME");
  }
}
