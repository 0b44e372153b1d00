/*
 * Lazily creates the two call-waiting option features, one for ending and one for holding, and
 * returns the cached instance on later calls.
 */
package com.android.incallui.modelimpl.feature;

import com.android.incallui.model.feature.GuiFeatureDataSource;
import com.android.incallui.model.feature.base.Feature;
import com.android.incallui.modelimpl.feature.gui.CallWaitingEndOptionFeatureImpl;
import com.android.incallui.modelimpl.feature.gui.CallWaitingHoldOptionFeatureImpl;

/**
 * Relies on the default constructor, since neither feature needs a vendor configuration.
 */
public class GuiFeatureRepository implements GuiFeatureDataSource {

  /**
   * Both fields start null and are filled by their getters on first call.
   */
  private Feature mCallWaitingEndOptionFeature;
  private Feature mCallWaitingHoldOptionFeature;

  @Override
  public Feature getCallWaitingEndOptionFeature() {
    if (mCallWaitingEndOptionFeature == null) {
      mCallWaitingEndOptionFeature = new CallWaitingEndOptionFeatureImpl();
    }
    return mCallWaitingEndOptionFeature;
  }

  @Override
  public Feature getCallWaitingHoldOptionFeature() {
    if (mCallWaitingHoldOptionFeature == null) {
      mCallWaitingHoldOptionFeature = new CallWaitingHoldOptionFeatureImpl();
    }
    return mCallWaitingHoldOptionFeature;
  }
}
