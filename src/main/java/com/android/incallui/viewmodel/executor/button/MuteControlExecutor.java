package com.android.incallui.viewmodel.executor.button;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

/**
 * Handles business logic of mute button, also synchronizes button's status with RTT state. If RTT
 * current mode will be updated, mute button is disabled.
 *
 * <p>The interaction and logic of mute is handled by InCallUI.
 */
public interface MuteControlExecutor extends ExecutorLifecycle {

  /**
   * Gets {@link LiveData} that contains information of mute status.
   *
   * <p>Updating triggers when mute status changes and when there are new calls
   * arriving from {@link
   * com.android.incallui.viewmodel.depot.call.primary.PrimaryCallDepot}.
   */
  LiveData<ButtonData> getButtonLiveData();

  /**
   * Checks if mute button needs to perform logics.
   *
   * <p>1. Whether RTT mode is current. If it is, then button will be disabled.
   */
  void checkAndUpdate();
}
