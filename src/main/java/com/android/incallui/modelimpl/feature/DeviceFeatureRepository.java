/*
 * Lazily creates the eSIM and multi-SIM features, keeping each instance so repeated calls return
 * the same object.
 */
package com.android.incallui.modelimpl.feature;

import com.android.incallui.model.feature.DeviceFeatureDataSource;
import com.android.incallui.model.feature.base.Feature;
import com.android.incallui.modelimpl.feature.device.ESimFeatureImpl;
import com.android.incallui.modelimpl.feature.device.MultiSimFeatureImpl;

public class DeviceFeatureRepository implements DeviceFeatureDataSource {

  private Feature mESimFeature;
  private Feature mMultiSimFeature;

  /**
   * Package-private and without arguments, since neither feature here is built from a vendor
   * configuration.
   */
  DeviceFeatureRepository() {}

  @Override
  public Feature getESimFeature() {
    if (mESimFeature == null) {
      mESimFeature = new ESimFeatureImpl();
    }
    return mESimFeature;
  }

  @Override
  public Feature getMultiSimFeature() {
    if (mMultiSimFeature == null) {
      mMultiSimFeature = new MultiSimFeatureImpl();
    }
    return mMultiSimFeature;
  }
}
