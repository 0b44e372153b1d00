/*
 * Enables the outgoing-call dialpad only when the sales-code record places the device in China.
 */
package com.android.incallui.modelimpl.feature.function;

import com.android.incallui.model.feature.base.Feature;
import com.android.incallui.model.feature.ui.VendorConfiguration;
import com.android.incallui.model.feature.vendor.OperatorConfig;

public class SupportOutgoingDialpadFeatureImpl extends Feature {
  /**
   * Fetched once in the constructor; check reads only its country field.
   */
  private final OperatorConfig.SalesCodeRecord mSalesCodeRecord;

  @Override
  protected boolean check() {
    return mSalesCodeRecord.country == OperatorConfig.Country.CHINA;
  }

  public SupportOutgoingDialpadFeatureImpl(VendorConfiguration vendorConfiguration) {
    mSalesCodeRecord = vendorConfiguration.getSalesCodeRecord();
  }
}
