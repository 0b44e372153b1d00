/*
 * Picks the option-menu operator delta once, at construction, and exposes it through
 * getOptionMenuOperatorDelta. A configuration that counts as VZW, either as network operator or as
 * MVNO, forces NA_VZW. Every other case maps the UX operator delta through
 * OptionMenuOperatorDelta.find. It also classifies the CSC MVNO style string and records the
 * result for the log line.
 */
package com.android.incallui.modelimpl.feature.ui;

import android.text.TextUtils;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.feature.ui.OptionMenuDeltaFeature;
import com.android.incallui.model.feature.ui.UxClassificationConfig;
import com.android.incallui.model.feature.ui.VendorConfiguration;
import com.android.incallui.model.feature.vendor.OperatorConfig;
import com.android.incallui.modelimpl.feature.CscFeatureTable;

import java.util.Arrays;
import java.util.Optional;

public class OptionMenuDeltaFeatureImpl extends OptionMenuDeltaFeature {

  /**
   * UX operator delta taken from the vendor configuration's classification; used as the fallback
   * source of the menu delta.
   */
  private final UxClassificationConfig.UxOperatorDelta mUxUxOperatorDelta;
  private final MobileVirtualNetworkOperator mMobileVirtualNetworkOperator;
  private OptionMenuOperatorDelta mOperatorDelta;

  public OptionMenuDeltaFeatureImpl(VendorConfiguration vendorConfiguration) {
    mUxUxOperatorDelta = vendorConfiguration.getUxClassificationDelta().getUxOperatorDelta();
    mMobileVirtualNetworkOperator =
        MobileVirtualNetworkOperator.findMobileVirtualNetworkOperator(
            CscFeatureTable.VOICECALL_CONFIGOPSTYLEFORMVNO);

    // Checked first, so that any configuration isNetworkOperatorOrMvno accepts for VZW yields
    // NA_VZW whatever the UX operator delta would map to.
    if (vendorConfiguration.isNetworkOperatorOrMvno(OperatorConfig.NetworkOperator.VZW)) {
      mOperatorDelta = OptionMenuOperatorDelta.NA_VZW;
    } else {
      mOperatorDelta = OptionMenuOperatorDelta.find(mUxUxOperatorDelta);
    }

    // Logged only after all three fields are set, because toString reads each of them.
    Logger.info("CallFeature: ", toString());
  }

  @Override
  public OptionMenuOperatorDelta getOptionMenuOperatorDelta() {
    return mOperatorDelta;
  }

  /**
   * Log form, for example OptionMenuDeltaFeature{Operator:…, OperatorDelta:NA_VZW,
   * MVNO:UNCLASSIFIED}.
   */
  @Override
  public String toString() {
    return "OptionMenuDeltaFeature"
        + "{Operator:"
        + mUxUxOperatorDelta
        + ", OperatorDelta:"
        + mOperatorDelta
        + ", MVNO:"
        + mMobileVirtualNetworkOperator
        + '}';
  }

  /**
   * MVNO classes found in the CSC MVNO style string; each constant's name field is the substring
   * that is searched for.
   */
  public enum MobileVirtualNetworkOperator {
    VZW("VZW"),
    ATT("ATT"),
    TMO("TMO"),
    UNCLASSIFIED("UNCLASSIFIED"),
    /**
     * Its search text differs from its constant name, so only a string containing ON_DESTROY maps
     * to INVALID.
     */
    INVALID("ON_DESTROY");

    public final String name;

    MobileVirtualNetworkOperator(String name) {
      this.name = name;
    }

    /**
     * Returns the first constant, in declaration order, whose name field occurs in the string;
     * null, empty or unmatched input gives UNCLASSIFIED. Example: "XX_ATT_MVNO" contains "ATT" and
     * yields ATT, while a string containing both VZW and TMO yields VZW, because VZW is declared
     * first.
     */
    public static MobileVirtualNetworkOperator findMobileVirtualNetworkOperator(String name) {
      return Optional.ofNullable(name)
          .filter(value -> !TextUtils.isEmpty(value))
          .map(
              value ->
                  Arrays.stream(values())
                      .filter(mobileVirtualNetworkOperator -> value.contains(mobileVirtualNetworkOperator.name))
                      .findFirst()
                      .orElse(UNCLASSIFIED))
          .orElse(UNCLASSIFIED);
    }
  }
}
