/*
 * Forwards each non-null call session update that differs from the last one forwarded to the
 * static SaLogUtils, which picks an analytics screen id from it.
 */
package com.android.incallui.view.notificationscreen;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.view.util.SaLogUtils;
import com.android.incallui.view.util.ViewUtils;
import com.android.incallui.viewmodel.data.CallSessionData;
import com.android.incallui.viewmodel.data.builder.CallSessionDataBuilder;
import com.android.incallui.viewmodel.ui.ControlUiManager;
import com.android.incallui.viewmodel.ui.ViewInterface;

public class SamsungAnalyticsLogViewImpl implements ViewInterface {
  private static final String TAG = "SamsungAnalyticsLogViewImpl";

  private final LifecycleOwner mLifecycleOwner;
  /**
   * Starts as a default-built session, so an update equal to that default is never forwarded;
   * after that, it holds the last forwarded session, which is used to skip duplicates.
   */
  private CallSessionData mCallSessionData = new CallSessionDataBuilder().build();

  public SamsungAnalyticsLogViewImpl(LifecycleOwner lifecycleOwner) {
    mLifecycleOwner = ViewUtils.checkNotNull(lifecycleOwner);
  }

  @Override
  public void bindLiveData(ControlUiManager controlUiManager) {
    controlUiManager
        .getLiveDataUi()
        .getCallSessionLiveData()
        .ifPresent(this::setCallSessionLiveData);
  }

  private void setCallSessionLiveData(LiveData<CallSessionData> callSessionLiveData) {
    callSessionLiveData.observe(
        mLifecycleOwner,
        it -> {
          // Duplicates are decided by equals, so only a session that differs from the last
          // forwarded one reaches SaLogUtils.
          if (it != null && !mCallSessionData.equals(it)) {
            Logger.eng(TAG, "setCallSessionLiveData : " + it);
            SaLogUtils.setCallSessionData(it);
            mCallSessionData = it;
          }
        });
  }
}
