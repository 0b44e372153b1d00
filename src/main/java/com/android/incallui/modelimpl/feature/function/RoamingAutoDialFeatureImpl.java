/*
 * Enables roaming auto-dial when the network operator from the vendor configuration is one of four
 * listed operators, and exposes that same operator through the RoamingAutoDialFeature getter.
 */
package com.android.incallui.modelimpl.feature.function;

import com.android.incallui.model.feature.function.RoamingAutoDialFeature;
import com.android.incallui.model.feature.ui.VendorConfiguration;
import com.android.incallui.model.feature.vendor.OperatorConfig;

public class RoamingAutoDialFeatureImpl extends RoamingAutoDialFeature {

  /**
   * Captured once in the constructor, so check and getNetworkOperator both use the operator known
   * at construction.
   */
  private final OperatorConfig.NetworkOperator mNetworkOperator;

  public RoamingAutoDialFeatureImpl(VendorConfiguration vendorConfiguration) {
    mNetworkOperator = vendorConfiguration.getNetworkOperator();
  }

  @Override
  protected boolean check() {
    return isFeatureEnabled();
  }

  /**
   * True when the stored operator is any of SKT, KTT, LGT or KOR_OPEN; every other operator leaves
   * the feature off.
   */
  private boolean isFeatureEnabled() {
    return mNetworkOperator.anyMatch(
        OperatorConfig.NetworkOperator.SKT,
        OperatorConfig.NetworkOperator.KTT,
        OperatorConfig.NetworkOperator.LGT,
        OperatorConfig.NetworkOperator.KOR_OPEN);
  }

  /**
   * Returns the operator captured at construction, the same value that check tests.
   */
  @Override
  public OperatorConfig.NetworkOperator getNetworkOperator() {
    return mNetworkOperator;
  }
}
