/*
 * Provides the operator UX delta for the options menu, a narrowed set of operators mapped onto
 * UxClassificationConfig.UxOperatorDelta.
 */
package com.android.incallui.model.feature.ui;

import java.util.Arrays;

public abstract class OptionMenuDeltaFeature {
  public abstract OptionMenuOperatorDelta getOptionMenuOperatorDelta();

  /** Operator specific UX delta used for the Options Menu UI. */
  public enum OptionMenuOperatorDelta {
    NA_VZW(UxClassificationConfig.UxOperatorDelta.NA_VZW),
    OPEN(UxClassificationConfig.UxOperatorDelta.OPEN);

    public final UxClassificationConfig.UxOperatorDelta operator;

    private OptionMenuOperatorDelta(UxClassificationConfig.UxOperatorDelta operator) {
      this.operator = operator;
    }

    /**
     * True when this constant appears among the arguments; with no arguments it returns false.
     */
    public final boolean anyMatch(OptionMenuOperatorDelta... others) {
      return Arrays.stream(others).anyMatch(other -> other == this);
    }

    /**
     * Reverse lookup by linear scan; an operator delta with no menu counterpart, such as KR_SKT,
     * or a null argument falls back to OPEN.
     */
    public static final OptionMenuOperatorDelta find(
        UxClassificationConfig.UxOperatorDelta uxOperatorDelta) {
      return Arrays.stream(values())
          .filter(operatorDelta -> operatorDelta.operator == uxOperatorDelta)
          .findFirst()
          .orElse(OPEN);
    }
  }
}
