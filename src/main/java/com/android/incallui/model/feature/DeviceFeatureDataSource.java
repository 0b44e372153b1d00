/*
 * Supplies Feature flags for multi-SIM and eSIM device capabilities.
 */
package com.android.incallui.model.feature;

import com.android.incallui.model.feature.base.Feature;

public interface DeviceFeatureDataSource {
  Feature getMultiSimFeature();

  Feature getESimFeature();
}
