/*
 * Enables the feature exactly when CscFeatureTable's VOICECALL_SUPPORTRTT flag is true.
 */
package com.android.incallui.modelimpl.feature.function;

import com.android.incallui.model.feature.base.Feature;
import com.android.incallui.modelimpl.feature.CscFeatureTable;

public class SupportRttFeatureImpl extends Feature {

  @Override
  protected boolean check() {
    return CscFeatureTable.VOICECALL_SUPPORTRTT;
  }
}
