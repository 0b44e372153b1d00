/*
 * Creates the option-menu delta feature on first request from the vendor configuration given at
 * construction, and returns that same instance afterwards.
 */
package com.android.incallui.modelimpl.feature;

import com.android.incallui.model.feature.UiFeatureDataSource;
import com.android.incallui.model.feature.ui.OptionMenuDeltaFeature;
import com.android.incallui.model.feature.ui.VendorConfiguration;
import com.android.incallui.modelimpl.feature.ui.OptionMenuDeltaFeatureImpl;

public class UiFeatureRepository implements UiFeatureDataSource {

  private final VendorConfiguration mVendorConfiguration;
  /**
   * Null until getOptionMenuDeltaFeature first runs; typed as OptionMenuDeltaFeature so the getter
   * can return that type.
   */
  private OptionMenuDeltaFeature mOptionMenuDeltaFeature;

  UiFeatureRepository(VendorConfiguration vendorConfiguration){
    mVendorConfiguration = vendorConfiguration;
  }

  @Override
  public OptionMenuDeltaFeature getOptionMenuDeltaFeature(){
    if (mOptionMenuDeltaFeature == null) {
      mOptionMenuDeltaFeature = new OptionMenuDeltaFeatureImpl(mVendorConfiguration);
    }
    return mOptionMenuDeltaFeature;
  }
}
