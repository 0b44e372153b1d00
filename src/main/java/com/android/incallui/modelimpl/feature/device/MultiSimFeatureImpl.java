/*
 * Enables the feature when the device's multi-SIM system property names one of three
 * configurations.
 */
package com.android.incallui.modelimpl.feature.device;

import android.os.SemSystemProperties;

import com.android.incallui.model.feature.base.Feature;

import java.util.Optional;

public class MultiSimFeatureImpl extends Feature {

  private static final String PROPERTY_MULTI_SIM_CONFIG = "persist.radio.multisim.config";

  @Override
  protected boolean check() {
    // A null property value falls through to false, and so does any value other than exactly dsds,
    // tsts or dsda.
    return Optional.ofNullable(SemSystemProperties.get(PROPERTY_MULTI_SIM_CONFIG))
        .map(value -> "dsds".equals(value) || "tsts".equals(value) || "dsda".equals(value))
        .orElse(false);
  }
}
