/*
 * Enables the feature only when the injected vendor configuration reports the CTC sales code.
 */
package com.android.incallui.modelimpl.feature.function;

import com.android.incallui.model.feature.base.Feature;
import com.android.incallui.model.feature.ui.VendorConfiguration;
import com.android.incallui.model.feature.vendor.OperatorConfig;

public class ChnCDMACallFeatureImpl extends Feature {

  /**
   * Held from construction; the sales code is read from it at each check instead of being copied.
   */
  private final VendorConfiguration mVendorConfiguration;

  public ChnCDMACallFeatureImpl(VendorConfiguration vendorConfiguration) {
    mVendorConfiguration = vendorConfiguration;
  }

  @Override
  protected boolean check() {
    return mVendorConfiguration.getSalesCode() == OperatorConfig.SalesCode.CTC;
  }
}
