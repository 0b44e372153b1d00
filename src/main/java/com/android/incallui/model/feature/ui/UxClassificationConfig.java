/*
 * Groups the enums that classify UX behaviour by region, country and operator, plus the deltas for
 * modify-call requests and receives and the caller label dependency, and exposes the current
 * classification through getUxClassificationDelta. The operator-backed enums each wrap an
 * OperatorConfig.NetworkOperator and offer anyMatch for membership tests and find for reverse
 * lookup, with OPEN as the fallback.
 */
package com.android.incallui.model.feature.ui;

import com.android.incallui.model.feature.vendor.OperatorConfig;

import java.util.Arrays;

/**
 * This is the interface that defines UX classification information
 *
 * <pre>
 * UxClassificationConfig
 * - Operator : Operator UX delta
 * - Region   : Regional UX delta
 * </pre>
 */
public interface UxClassificationConfig {
  public UxClassificationDelta getUxClassificationDelta();

  /**
   * isGlobal holds only for OPEN and isNa only for NA_CDMA and NA_GSM, so no value satisfies both.
   */
  public static enum UxRegionDelta {
    OPEN,
    NA_CDMA,
    NA_GSM;

    public final boolean isGlobal() {
      return this == OPEN;
    }

    public final boolean isNa() {
      return this == NA_CDMA || this == NA_GSM;
    }
  }

  /** Country specific delta. */
  public static enum UxCountryDelta {
    OPEN,
    KR,
    JP;

    public final boolean isKr() {
      return this == KR;
    }
  }

  /**
   * Each constant pairs a UX delta with its NetworkOperator; find depends on each operator
   * appearing at most once here, since findFirst returns the first match in declaration order and
   * a later duplicate could never be found.
   */
  public static enum UxOperatorDelta {
    JP_DCM(OperatorConfig.NetworkOperator.DCM),
    KR_SKT(OperatorConfig.NetworkOperator.SKT),
    KR_KTT(OperatorConfig.NetworkOperator.KTT),
    KR_LGT(OperatorConfig.NetworkOperator.LGT),
    NA_VZW(OperatorConfig.NetworkOperator.VZW),
    NA_ATT(OperatorConfig.NetworkOperator.ATT),
    NA_TMO(OperatorConfig.NetworkOperator.TMO),
    NA_TFN(OperatorConfig.NetworkOperator.TFN),
    NA_USC(OperatorConfig.NetworkOperator.USC),
    NA_CCT(OperatorConfig.NetworkOperator.CCT),
    NA_LRA(OperatorConfig.NetworkOperator.LRA),
    NA_CHA(OperatorConfig.NetworkOperator.CHA),
    NA_FKR(OperatorConfig.NetworkOperator.FKR),
    NA_SPR(OperatorConfig.NetworkOperator.SPR),
    NA_MTR(OperatorConfig.NetworkOperator.MTR),
    NA_BMC(OperatorConfig.NetworkOperator.BMC),
    NA_VMC(OperatorConfig.NetworkOperator.VMC),
    OPEN(OperatorConfig.NetworkOperator.OPEN);

    public final OperatorConfig.NetworkOperator operator;

    private UxOperatorDelta(OperatorConfig.NetworkOperator operator) {
      this.operator = operator;
    }

    /**
     * Identity membership test; for example NA_VZW.anyMatch(NA_ATT, NA_VZW) is true, and an empty
     * argument list gives false.
     */
    public final boolean anyMatch(UxOperatorDelta... uxOperatorDeltas) {
      return Arrays.stream(uxOperatorDeltas)
          .anyMatch(uxOperatorDelta -> uxOperatorDelta == this);
    }

    /**
     * Linear scan over values(); an operator with no entry here, such as NetworkOperator.BOG, or
     * null maps to OPEN, so the result is never null.
     */
    public static final UxOperatorDelta find(OperatorConfig.NetworkOperator operator) {
      return Arrays.stream(values())
          .filter(uxOperatorDelta -> uxOperatorDelta.operator == operator)
          .findFirst()
          .orElse(OPEN);
    }
  }

  /** Delta for ModifyCall requests. */
  public static enum ModifyRequestDelta {
    OPEN,
    NA,
    NA_CALL_TYPE;

    public final boolean isOpen() {
      return this == OPEN;
    }
  }

  public static enum ModifyReceiveDelta {
    OPEN,
    NA_GSM,
    NA_CDMA;

    public final boolean isOpen() {
      return this == OPEN;
    }
  }

  /**
   * Operator deltas for modify-call handling, a different operator set from UxOperatorDelta that
   * includes BOG as OPEN_BOG and leaves out operators such as SKT.
   */
  public static enum ModifyOperatorDelta {
    OPEN_BOG(OperatorConfig.NetworkOperator.BOG),
    KR_KTT(OperatorConfig.NetworkOperator.KTT),
    NA_VZW(OperatorConfig.NetworkOperator.VZW),
    NA_ATT(OperatorConfig.NetworkOperator.ATT),
    NA_TMO(OperatorConfig.NetworkOperator.TMO),
    NA_USC(OperatorConfig.NetworkOperator.USC),
    NA_RWC(OperatorConfig.NetworkOperator.RWC),
    NA_FMC(OperatorConfig.NetworkOperator.FMC),
    NA_RWA(OperatorConfig.NetworkOperator.RWA),
    NA_BMA(OperatorConfig.NetworkOperator.BMA),
    NA_BMC(OperatorConfig.NetworkOperator.BMC),
    NA_VMC(OperatorConfig.NetworkOperator.VMC),
    NA_VTR(OperatorConfig.NetworkOperator.VTR),
    OPEN(OperatorConfig.NetworkOperator.OPEN);

    public final OperatorConfig.NetworkOperator operator;

    private ModifyOperatorDelta(OperatorConfig.NetworkOperator operator) {
      this.operator = operator;
    }

    public final boolean anyMatch(ModifyOperatorDelta... others) {
      return Arrays.stream(others).anyMatch(other -> other == this);
    }

    /**
     * Same reverse lookup as UxOperatorDelta.find; for example NetworkOperator.SKT has no entry
     * here and yields OPEN, while BOG yields OPEN_BOG.
     */
    public static final ModifyOperatorDelta find(OperatorConfig.NetworkOperator networkOperator) {
      return Arrays.stream(values())
          .filter(operatorDelta -> operatorDelta.operator == networkOperator)
          .findFirst()
          .orElse(OPEN);
    }
  }

  /**
   * Two-valued switch read through UxClassificationDelta.getCallerLabelDependency; isCdma is true
   * only for CDMA.
   */
  public static enum CallerLabelDependency {
    OPEN,
    CDMA;

    public final boolean isCdma() {
      return this == CDMA;
    }
  }
}
