/*
 * Lazily builds the call-related function features and caches each one, so a getter returns the
 * same object every time after its first call. The CDMA call, roaming auto-dial and outgoing
 * dialpad features are built with the vendor configuration handed in at construction. The operator
 * name and RTT features are built without it.
 */
package com.android.incallui.modelimpl.feature;

import com.android.incallui.model.feature.FunctionFeatureDataSource;
import com.android.incallui.model.feature.base.Feature;
import com.android.incallui.model.feature.function.RoamingAutoDialFeature;
import com.android.incallui.model.feature.ui.VendorConfiguration;
import com.android.incallui.modelimpl.feature.function.ChnCDMACallFeatureImpl;
import com.android.incallui.modelimpl.feature.function.EnableOperatorNameFeatureImpl;
import com.android.incallui.modelimpl.feature.function.RoamingAutoDialFeatureImpl;
import com.android.incallui.modelimpl.feature.function.SupportOutgoingDialpadFeatureImpl;
import com.android.incallui.modelimpl.feature.function.SupportRttFeatureImpl;

public class FunctionFeatureRepository implements FunctionFeatureDataSource {

  private final VendorConfiguration mVendorConfiguration;

  private Feature mChnCDMACallFeature;
  private Feature mEnableOperatorNameFeature;
  /**
   * Typed as RoamingAutoDialFeature so callers get that interface without a cast.
   */
  private RoamingAutoDialFeature mRoamingAutoDialFeature;
  private Feature mSupportOutgoingDialpadFeature;
  private Feature mRttFeature;

  /**
   * Package-private; FeatureRepository creates it and passes its own configuration.
   */
  FunctionFeatureRepository(VendorConfiguration configuration) {
    mVendorConfiguration = configuration;
  }

  @Override
  public Feature getChnCDMACallFeature() {
    // A null field means the feature has not been requested yet. Nothing resets it, so the first
    // instance lasts for the repository's lifetime.
    if (mChnCDMACallFeature == null) {
      mChnCDMACallFeature = new ChnCDMACallFeatureImpl(mVendorConfiguration);
    }
    return mChnCDMACallFeature;
  }

  @Override
  public Feature getEnableOperatorNameFeature() {
    if (mEnableOperatorNameFeature == null) {
      mEnableOperatorNameFeature = new EnableOperatorNameFeatureImpl();
    }
    return mEnableOperatorNameFeature;
  }

  @Override
  public RoamingAutoDialFeature getRoamingAutoDialFeature() {
    if (mRoamingAutoDialFeature == null) {
      mRoamingAutoDialFeature = new RoamingAutoDialFeatureImpl(mVendorConfiguration);
    }
    return mRoamingAutoDialFeature;
  }

  @Override
  public Feature getSupportOutgoingDialpadFeature() {
    if (mSupportOutgoingDialpadFeature == null) {
      mSupportOutgoingDialpadFeature = new SupportOutgoingDialpadFeatureImpl(mVendorConfiguration);
    }
    return mSupportOutgoingDialpadFeature;
  }

  @Override
  public Feature getSupportRttFeature() {
    if (mRttFeature == null) {
      mRttFeature = new SupportRttFeatureImpl();
    }
    return mRttFeature;
  }
}
