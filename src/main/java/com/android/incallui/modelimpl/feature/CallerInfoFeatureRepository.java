/*
 * Hands out the caller-info features, creating each on its first request and returning that same
 * object on every later call. The vendor configuration is kept from construction.
 */
package com.android.incallui.modelimpl.feature;

import com.android.incallui.model.feature.CallerInfoFeatureDataSource;
import com.android.incallui.model.feature.base.Feature;
import com.android.incallui.model.feature.ui.VendorConfiguration;
import com.android.incallui.modelimpl.feature.callerinfo.CallForwardingNumberFeatureImpl;
import com.android.incallui.modelimpl.feature.callerinfo.CallerIdMatchingDigitWithAutoSimFeatureImpl;
import com.android.incallui.modelimpl.feature.callerinfo.DisablePhoneNumberFormatFeatureImpl;

public class CallerInfoFeatureRepository implements CallerInfoFeatureDataSource {

  private final VendorConfiguration mVendorConfiguration;

  /**
   * Each field stays null until its getter first runs, then holds the one instance that getter
   * returns from then on.
   */
  private Feature mCallerIdMatchingDigitWithAutoSimFeature;
  private Feature mCallForwardingNumberFeature;
  private Feature mDisablePhoneNumberFormatFeature;

  /**
   * Package-private, so instances are made inside this package, as FeatureRepository does.
   */
  CallerInfoFeatureRepository(VendorConfiguration configuration) {
    mVendorConfiguration = configuration;
  }

  @Override
  public Feature getCallerIdMatchingDigitWithAutoSimFeature() {
    if (mCallerIdMatchingDigitWithAutoSimFeature == null) {
      mCallerIdMatchingDigitWithAutoSimFeature = new CallerIdMatchingDigitWithAutoSimFeatureImpl();
    }
    return mCallerIdMatchingDigitWithAutoSimFeature;
  }

  @Override
  public Feature getCallForwardingNumberFeature() {
    if (mCallForwardingNumberFeature == null) {
      mCallForwardingNumberFeature = new CallForwardingNumberFeatureImpl();
    }
    return mCallForwardingNumberFeature;
  }

  @Override
  public Feature getDisablePhoneNumberFormattingFeature() {
    // The getter says Formatting while the field and class say Format; all three refer to the same
    // feature object.
    if (mDisablePhoneNumberFormatFeature == null) {
      mDisablePhoneNumberFormatFeature = new DisablePhoneNumberFormatFeatureImpl();
    }
    return mDisablePhoneNumberFormatFeature;
  }
}
