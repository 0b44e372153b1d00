/*
 * Reports the feature as enabled exactly when CscFeatureTable's phone-number-formatting-disable
 * flag is true.
 */
package com.android.incallui.modelimpl.feature.callerinfo;

import com.android.incallui.model.feature.base.Feature;
import com.android.incallui.modelimpl.feature.CscFeatureTable;

public class DisablePhoneNumberFormatFeatureImpl extends Feature {

  @Override
  protected boolean check() {
    return isDisablePhoneNumberFormatFeatureEnabled();
  }

  /**
   * Returns the CSC flag unchanged; check has no other condition.
   */
  private boolean isDisablePhoneNumberFormatFeatureEnabled() {
    return CscFeatureTable.COMMON_DISABLEPHONENUMBERFORMATTING;
  }
}
