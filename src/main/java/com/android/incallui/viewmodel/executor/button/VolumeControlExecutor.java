package com.android.incallui.viewmodel.executor.button;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

/** Handle volume button operation. */
public interface VolumeControlExecutor extends ExecutorLifecycle {

  /**
   * Gets the {@link LiveData} with volume control button data.
   *
   * <p>Updating triggers when there is new calls from {@link
   * com.android.incallui.viewmodel.depot.call.primary.PrimaryCallDepot}
   */
  LiveData<ButtonData> getVolumeControlButtonLiveData();

  /** Check whether if need update the related data. */
  void checkAndUpdate();
}
