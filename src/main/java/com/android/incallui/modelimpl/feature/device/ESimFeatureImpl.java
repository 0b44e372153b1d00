/*
 * Enables the feature exactly when CscFeatureTable's eSIM-support flag is true.
 */
package com.android.incallui.modelimpl.feature.device;

import com.android.incallui.model.feature.base.Feature;
import com.android.incallui.modelimpl.feature.CscFeatureTable;

public class ESimFeatureImpl extends Feature {

  @Override
  protected boolean check() {
    return CscFeatureTable.RIL_SUPPORTESIM;
  }
}
