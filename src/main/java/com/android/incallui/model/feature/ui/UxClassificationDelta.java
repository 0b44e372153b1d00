/*
 * Holds one resolved classification, with the operator, region and country deltas and the caller
 * label dependency each read through its own getter.
 */
package com.android.incallui.model.feature.ui;

public interface UxClassificationDelta {

  public UxClassificationConfig.UxOperatorDelta getUxOperatorDelta();

  public UxClassificationConfig.UxRegionDelta getUxRegionDelta();

  public UxClassificationConfig.UxCountryDelta getUxCountryDelta();

  public UxClassificationConfig.CallerLabelDependency getCallerLabelDependency();
}
