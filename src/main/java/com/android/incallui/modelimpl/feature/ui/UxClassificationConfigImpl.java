/*
 * Derives a fixed UX classification from an OperatorConfig and builds it once, in the constructor,
 * into a UxClassificationDeltaImpl. The classification has four parts: a region delta, a country
 * delta, an operator delta and a caller-label dependency. Each find method reads the operator
 * config's country, network operator or connection type and maps it to one category.
 */
package com.android.incallui.modelimpl.feature.ui;

import com.android.incallui.common.builder.LogStringBuilder;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.feature.ui.UxClassificationConfig;
import com.android.incallui.model.feature.ui.UxClassificationDelta;
import com.android.incallui.model.feature.vendor.OperatorConfig;

public class UxClassificationConfigImpl implements UxClassificationConfig {
  private static final String TAG = "UxDeltaConfig";

  private final UxClassificationDelta mUxClassificationDelta;
  private final OperatorConfig mOperatorConfig;

  public UxClassificationConfigImpl(OperatorConfig operatorConfig) {
    // Assigned before the delta is built, because every find method called next reads
    // mOperatorConfig.
    mOperatorConfig = operatorConfig;
    mUxClassificationDelta =
        new UxClassificationDeltaImpl(
            findUxType(),
            findClassificationDelta(),
            findOperatorDelta(),
            findCallLabelDependency());
    Logger.i("CallFeature: ", toString());
  }

  @Override
  public UxClassificationDelta getUxClassificationDelta() {
    return mUxClassificationDelta;
  }

  /**
   * North American countries split by network type: a GSM operator gives NA_GSM, any other gives
   * NA_CDMA. Every other country is OPEN.
   */
  private UxRegionDelta findUxType() {
    if (mOperatorConfig.getCountry().isNorthAmerica()) {
      return mOperatorConfig.getNetworkOperator().isGsm()
          ? UxRegionDelta.NA_GSM
          : UxRegionDelta.NA_CDMA;
    }
    return UxRegionDelta.OPEN;
  }

  /**
   * Only Korea and Japan get their own country delta; every other country maps to OPEN.
   */
  private UxCountryDelta findClassificationDelta() {
    OperatorConfig.Country country = mOperatorConfig.getCountry();
    if (country == OperatorConfig.Country.KOREA) {
      return UxCountryDelta.KR;
    } else if (country == OperatorConfig.Country.JAPAN) {
      return UxCountryDelta.JP;
    } else {
      return UxCountryDelta.OPEN;
    }
  }

  /**
   * Operator-to-delta mapping lives entirely in UxOperatorDelta.find.
   */
  private UxOperatorDelta findOperatorDelta() {
    return UxOperatorDelta.find(mOperatorConfig.getNetworkOperator());
  }

  /**
   * A CDMA connection type, or the USC operator whatever its connection type, gives the CDMA
   * caller-label dependency; anything else gives OPEN.
   */
  private CallerLabelDependency findCallLabelDependency() {
    if (mOperatorConfig.getConnectionType() == OperatorConfig.ConnectionType.CDMA
        || mOperatorConfig.getNetworkOperator() == OperatorConfig.NetworkOperator.USC) {
      return CallerLabelDependency.CDMA;
    }
    return CallerLabelDependency.OPEN;
  }

  @Override
  public String toString() {
    return new LogStringBuilder(TAG).append(mUxClassificationDelta).build();
  }
}
