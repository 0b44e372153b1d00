package com.android.incallui.viewmodel.executor.button;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

/**
 * Handles business logic of manage bluetooth button. The button will opens a dialog to handle the
 * bluetooth behavior.
 */
public interface ManageBluetoothExecutor extends ExecutorLifecycle {

  /**
   * Gets the {@link LiveData} with bluetooth button data.
   *
   * <p>Updating triggers when there is new call from {@link
   * com.android.incallui.viewmodel.depot.call.primary.PrimaryCallDepot}.
   */
  LiveData<ButtonData> getButtonLiveData();

  /** Checks whether it needs to execute bluetooth instruction. */
  void checkAndUpdate();

  enum ManageState {
    INVALID,
    WAITING,
    READY_EMPTY,
    READY,
    ACTIVE;

    public boolean canManageBluetooth() {
      return this == READY_EMPTY || this == READY || this == ACTIVE;
    }
  }
}
