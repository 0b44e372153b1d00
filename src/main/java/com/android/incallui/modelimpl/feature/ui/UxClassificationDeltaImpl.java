/*
 * Holds the four UX classification categories in final fields. Values are set once by the
 * package-private constructor and only read afterwards through getters and toString.
 */
package com.android.incallui.modelimpl.feature.ui;

import com.android.incallui.model.feature.ui.UxClassificationConfig;
import com.android.incallui.model.feature.ui.UxClassificationDelta;

public class UxClassificationDeltaImpl implements UxClassificationDelta {
  private final UxClassificationConfig.UxRegionDelta mUxRegionDelta;
  private final UxClassificationConfig.UxCountryDelta mUxCountryDelta;
  private final UxClassificationConfig.UxOperatorDelta mUxOperatorDelta;
  private final UxClassificationConfig.CallerLabelDependency mCallerLabelDependency;

  @Override
  public UxClassificationConfig.UxRegionDelta getUxRegionDelta() {
    return mUxRegionDelta;
  }

  @Override
  public UxClassificationConfig.UxCountryDelta getUxCountryDelta() {
    return mUxCountryDelta;
  }

  @Override
  public UxClassificationConfig.UxOperatorDelta getUxOperatorDelta() {
    return mUxOperatorDelta;
  }

  @Override
  public UxClassificationConfig.CallerLabelDependency getCallerLabelDependency() {
    return mCallerLabelDependency;
  }

  /**
   * Package-private, so only code in this package can create instances. Arguments are stored as
   * given, with no null checks.
   */
  UxClassificationDeltaImpl(
      UxClassificationConfig.UxRegionDelta uxRegionDelta,
      UxClassificationConfig.UxCountryDelta uxCountryDelta,
      UxClassificationConfig.UxOperatorDelta uxOperatorDelta,
      UxClassificationConfig.CallerLabelDependency callingLabelDependency) {
    mUxRegionDelta = uxRegionDelta;
    mUxCountryDelta = uxCountryDelta;
    mUxOperatorDelta = uxOperatorDelta;
    mCallerLabelDependency = callingLabelDependency;
  }

  @Override
  public String toString() {
    // Prints the values in a fixed order (region, country, operator, caller label), for example
    // UxClassificationRecord{NA_GSM, OPEN, …, OPEN}. Readers of the log rely on position, not
    // labels, to tell the values apart.
    return "UxClassificationRecord{"
        + mUxRegionDelta
        + ", "
        + mUxCountryDelta
        + ", "
        + mUxOperatorDelta
        + ", "
        + mCallerLabelDependency
        + "}";
  }
}
