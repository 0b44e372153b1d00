/*
 * Turns the feature on or off directly from one boolean entry in CscFeatureTable, with no further
 * logic.
 */
package com.android.incallui.modelimpl.feature.callerinfo;

import com.android.incallui.model.feature.base.Feature;
import com.android.incallui.modelimpl.feature.CscFeatureTable;

public class CallerIdMatchingDigitWithAutoSimFeatureImpl extends Feature {
  @Override
  protected boolean check() {
    return CscFeatureTable.CONTACT_ENABLEDYNCALLERIDMATCHINGDIGITWITHAUTOSIM;
  }
}
