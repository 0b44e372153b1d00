/*
 * Reads whether the RTT feature is enabled from a FeatureDataSource, returning false when the
 * source or its feature object is null.
 */
package com.android.incallui.model.common;

import com.android.incallui.model.feature.FeatureDataSource;
import com.android.incallui.model.feature.FunctionFeatureDataSource;
import com.android.incallui.model.feature.base.Feature;

import java.util.Optional;

public class FeatureRepositoryUtils {
  private FeatureRepositoryUtils() {
    throw new IllegalStateException("Utility class");
  }

  public static boolean isSupportRttFeature(FeatureDataSource featureDataSource) {
    // The FunctionFeatureDataSource method reference applies here because FeatureDataSource is a
    // subtype of it.
    return Optional.ofNullable(featureDataSource)
        .map(FunctionFeatureDataSource::getSupportRttFeature)
        .map(Feature::isEnabled)
        .orElse(false);
  }
}
