/*
 * A Feature for roaming auto-dial that also reports a network operator.
 */
package com.android.incallui.model.feature.function;

import com.android.incallui.model.feature.base.Feature;
import com.android.incallui.model.feature.vendor.OperatorConfig;

public abstract class RoamingAutoDialFeature extends Feature {

  public abstract OperatorConfig.NetworkOperator getNetworkOperator();
}
