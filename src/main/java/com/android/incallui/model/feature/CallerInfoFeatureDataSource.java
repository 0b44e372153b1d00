/*
 * Supplies the Feature flags for caller-ID digit matching, call forwarding numbers and turning off
 * number formatting.
 */
package com.android.incallui.model.feature;

import com.android.incallui.model.feature.base.Feature;

public interface CallerInfoFeatureDataSource {

  Feature getCallerIdMatchingDigitWithAutoSimFeature();

  Feature getCallForwardingNumberFeature();

  Feature getDisablePhoneNumberFormattingFeature();
}
