/*
 * Supplies Feature flags for the hold and end options during call waiting.
 */
package com.android.incallui.model.feature;

import com.android.incallui.model.feature.base.Feature;

public interface GuiFeatureDataSource {
  Feature getCallWaitingHoldOptionFeature();

  Feature getCallWaitingEndOptionFeature();
}
