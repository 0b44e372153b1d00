/*
 * Wraps two configuration objects built from one sales code: an operator config that resolves the
 * sales code, and a UX classification derived from that operator config. Operator queries and the
 * MVNO check pass straight through to the operator config. getUxClassificationDelta passes through
 * to the UX config. Neither member is replaced after construction.
 */
package com.android.incallui.modelimpl.feature.ui;

import com.android.incallui.common.builder.LogStringBuilder;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.feature.ui.UxClassificationConfig;
import com.android.incallui.model.feature.ui.UxClassificationDelta;
import com.android.incallui.model.feature.ui.VendorConfiguration;
import com.android.incallui.model.feature.vendor.OperatorConfig;

public class VendorConfigurationImpl implements VendorConfiguration {
  private static final String TAG = "VendorConfiguration";
  private final OperatorConfig mSalesOperatorConfig;
  private final UxClassificationConfig mUxClassificationConfig;

  public VendorConfigurationImpl(String salesCode) {
    // Built first because the UX classification constructor reads it; swapping these two lines
    // would hand that constructor a null operator config.
    mSalesOperatorConfig = new SalesOperatorConfigImpl(salesCode);
    mUxClassificationConfig = new UxClassificationConfigImpl(mSalesOperatorConfig);
    // Logs after both members exist. Each nested config also logs during its own construction, so
    // building one instance makes three log calls.
    Logger.i(TAG, toString());
  }

  @Override
  public OperatorConfig.SalesCodeRecord getSalesCodeRecord() {
    return mSalesOperatorConfig.getSalesCodeRecord();
  }

  @Override
  public OperatorConfig.SalesCode getSalesCode() {
    return mSalesOperatorConfig.getSalesCode();
  }

  @Override
  public OperatorConfig.NetworkOperator getNetworkOperator() {
    return mSalesOperatorConfig.getNetworkOperator();
  }

  @Override
  public OperatorConfig.Country getCountry() {
    return mSalesOperatorConfig.getCountry();
  }

  @Override
  public OperatorConfig.ConnectionType getConnectionType() {
    return mSalesOperatorConfig.getConnectionType();
  }

  @Override
  public boolean isNetworkOperatorOrMvno(OperatorConfig.NetworkOperator networkOperator) {
    // MVNO and VZW-family matching rules live entirely in the operator config.
    return mSalesOperatorConfig.isNetworkOperatorOrMvno(networkOperator);
  }

  @Override
  public UxClassificationDelta getUxClassificationDelta() {
    return mUxClassificationConfig.getUxClassificationDelta();
  }

  @Override
  public String toString() {
    // Joins both members' toString output under the VendorConfiguration tag.
    return new LogStringBuilder(TAG)
        .append(mSalesOperatorConfig)
        .append(mUxClassificationConfig)
        .build();
  }
}
