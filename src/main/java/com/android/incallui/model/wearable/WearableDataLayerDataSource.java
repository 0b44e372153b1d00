package com.android.incallui.model.wearable;

import com.android.incallui.common.data.CompanionPrimaryCallerInfoData;
import com.android.incallui.common.data.CompanionSmartCallData;
import com.android.incallui.model.lifecycle.DataSourceLifecycle;

/** WearableDataLayer. */
public interface WearableDataLayerDataSource extends DataSourceLifecycle {

  /** Request to get caller information to companion device(wearable device). */
  void requestCompanionPrimaryCallerInfo();

  /** Get Smart Call Data from WearableDataLayer. */
  CompanionSmartCallData getCompanionSmartCallData();

  /** Get Primary Caller Info Data from WearableDataLayer. */
  CompanionPrimaryCallerInfoData getCompanionPrimaryCallerInfoData();

  /**
   * Add a listener which will receive CompanionPrimaryCallerInfo data change callback.
   *
   * @param listener The subscriber of primary caller info data.
   */
  void addCompanionPrimaryCallerInfoChangeListener(CompanionPrimaryCallerInfoChangeListener listener);

  /**
   * Remove the listener from CompanionPrimaryCallerInfo data change listener list.
   *
   * @param listener The subscriber of primary caller info data.
   */
  void removeCompanionPrimaryCallerInfoChangeListener(CompanionPrimaryCallerInfoChangeListener listener);

  /**
   * Add a listener which will receive SmartCallData change callback.
   *
   * @param listener The subscriber of smart call data.
   */
  void addCompanionSmartCallDataChangeListener(CompanionSmartCallDataChangeListener listener);

  /**
   * Remove the listener from wearable device data change listener list.
   *
   * @param listener The subscriber of smart call data.
   */
  void removeCompanionSmartCallDataChangeListener(CompanionSmartCallDataChangeListener listener);

  /**
   * A listener receive the change of Call's Primary Caller Info.
   */
  interface CompanionPrimaryCallerInfoChangeListener {
    /**
     * The callback when CompanionPrimaryCallerInfo data is changed.
     *
     * @param data The primary caller info of current call
     */
    void onPrimaryCallerInfoChanged(CompanionPrimaryCallerInfoData data);
  }

  /**
   * A listener receive the change of Call's Smart call data.
   */
  interface CompanionSmartCallDataChangeListener {
    /**
     * The callback when Smart call data is changed.
     *
     * @param data The smart call data for wearable device.
     */
    void onSmartCallDataChanged(CompanionSmartCallData data);
  }
}
