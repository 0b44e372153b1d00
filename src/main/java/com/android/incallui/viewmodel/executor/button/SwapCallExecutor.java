package com.android.incallui.viewmodel.executor.button;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

/**
 * Contains business logic to swap primary call and secondary call.
 */
public interface SwapCallExecutor extends ExecutorLifecycle {

  /**
   * Gets swap button data.
   *
   * <p>Updating triggers when there are updates from {@link
   * com.android.incallui.viewmodel.depot.call.primary.PrimaryCallDepot} and {@link
   * com.android.incallui.viewmodel.depot.call.secondary.SecondaryCallDepot}
   */
  LiveData<ButtonData> getSwapButtonLiveData();

  /** Checks if button needs to perform logics. */
  void checkAndUpdate();

  /** Gets the current button data. */
  default ButtonData getSwapButtonData() {
    return getSwapButtonLiveData().getValue();
  }
}
