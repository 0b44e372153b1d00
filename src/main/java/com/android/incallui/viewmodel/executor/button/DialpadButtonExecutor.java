package com.android.incallui.viewmodel.executor.button;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

/** Handle dialpad. */
public interface DialpadButtonExecutor extends ExecutorLifecycle {

  /**
   * Gets the {@link LiveData} with dialpad button data.
   *
   * <p>Updating triggers when there is new call from {@link
   * com.android.incallui.viewmodel.depot.call.primary.PrimaryCallDepot}.
   */
  LiveData<ButtonData> getButtonLiveData();

  /** Checks whether it needs to execute dialpad instruction. */
  void checkAndUpdate();

  /** Gets current button data. */
  default ButtonData getButtonData() {
    return getButtonLiveData().getValue();
  }
}
