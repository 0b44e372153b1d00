/*
 * Resolves a sales code string into a SalesCodeRecord once, at construction, and answers operator
 * queries from that record. Sales code, network operator and country come straight from the
 * record, and connection type comes from the record's network operator. It also classifies the CSC
 * MVNO style string. That classification widens isNetworkOperatorOrMvno so that a VZW, ATT or TMO
 * MVNO counts as that operator.
 */
package com.android.incallui.modelimpl.feature.ui;

import com.android.incallui.common.builder.LogStringBuilder;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.feature.vendor.OperatorConfig;
import com.android.incallui.modelimpl.feature.CscFeatureTable;

public class SalesOperatorConfigImpl implements OperatorConfig {

  private static final String TAG = "SalesOperatorConfig";
  private final String mSalesCode;
  private final SalesCodeRecord mSalesCodeRecord;
  private final MobileVirtualNetworkOperator mMobileVirtualNetworkOperator;

  public SalesOperatorConfigImpl(String salesCode) {
    mSalesCode = salesCode;
    // Every getter below reads this record, so it is resolved before any of them can run.
    mSalesCodeRecord = SalesCodeRecord.findRecordBySalesCode(mSalesCode);
    mMobileVirtualNetworkOperator =
        MobileVirtualNetworkOperator.findMobileVirtualNetworkOperator(
            CscFeatureTable.VOICECALL_CONFIGOPSTYLEFORMVNO);
    Logger.i(TAG, toString());
  }

  @Override
  public SalesCodeRecord getSalesCodeRecord() {
    return mSalesCodeRecord;
  }

  @Override
  public SalesCode getSalesCode() {
    return mSalesCodeRecord.salesCode;
  }

  @Override
  public NetworkOperator getNetworkOperator() {
    return mSalesCodeRecord.networkOperator;
  }

  @Override
  public Country getCountry() {
    return mSalesCodeRecord.country;
  }

  /**
   * The connection type is a property of the network operator, not a separate field of the record.
   */
  @Override
  public ConnectionType getConnectionType() {
    return mSalesCodeRecord.networkOperator.connectionType;
  }

  @Override
  public boolean isNetworkOperatorOrMvno(NetworkOperator networkOperator) {
    NetworkOperator simNetworkOperator = getNetworkOperator();
    // The checks below are OR-combined, so they can only turn false into true, never the reverse.
    boolean result = simNetworkOperator == networkOperator;

    // A VZW query also accepts the CHA and FKR network operators, whatever the MVNO is.
    if (networkOperator == NetworkOperator.VZW) {
      result |= simNetworkOperator.anyMatch(NetworkOperator.CHA, NetworkOperator.FKR);
    }

    // An UNCLASSIFIED MVNO adds nothing, and INVALID matches none of the branches. Example: SIM
    // operator SKT, MVNO ATT: a query for ATT turns true here, while a query for VZW stays false.
    if (mMobileVirtualNetworkOperator != MobileVirtualNetworkOperator.UNCLASSIFIED) {
      if (networkOperator == NetworkOperator.VZW) {
        result |= (mMobileVirtualNetworkOperator == MobileVirtualNetworkOperator.VZW);
      } else if (networkOperator == NetworkOperator.ATT) {
        result |= (mMobileVirtualNetworkOperator == MobileVirtualNetworkOperator.ATT);
      } else if (networkOperator == NetworkOperator.TMO) {
        result |= (mMobileVirtualNetworkOperator == MobileVirtualNetworkOperator.TMO);
      }
    }

    return result;
  }

  @Override
  public String toString() {
    // Log line combining the raw sales code, the resolved record and the MVNO class.
    return new LogStringBuilder(TAG)
        .append(mSalesCode, "SalesCode")
        .append(mSalesCodeRecord)
        .append(mMobileVirtualNetworkOperator, "MVNO")
        .build();
  }
}
