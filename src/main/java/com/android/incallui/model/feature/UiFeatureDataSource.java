/*
 * Supplies the feature that gives the options menu its operator delta.
 */
package com.android.incallui.model.feature;

import com.android.incallui.model.feature.ui.OptionMenuDeltaFeature;

public interface UiFeatureDataSource {
  OptionMenuDeltaFeature getOptionMenuDeltaFeature();
}
