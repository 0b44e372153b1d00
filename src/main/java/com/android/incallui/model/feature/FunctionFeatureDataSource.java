/*
 * Supplies Feature flags for outgoing dialpad, RTT, operator name and ChnCDMACall support, plus
 * the roaming auto-dial feature, which also reports a network operator.
 */
package com.android.incallui.model.feature;

import com.android.incallui.model.feature.base.Feature;
import com.android.incallui.model.feature.function.RoamingAutoDialFeature;

public interface FunctionFeatureDataSource {
  Feature getSupportOutgoingDialpadFeature();

  RoamingAutoDialFeature getRoamingAutoDialFeature();

  Feature getSupportRttFeature();

  Feature getEnableOperatorNameFeature();

  Feature getChnCDMACallFeature();
}
