package com.android.incallui.viewmodel.executor.button;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

/** Handles button information that is able to work in most calling status. */
public interface CallFlowButtonExecutor
    extends ExecutorLifecycle {

  /**
   * Gets the {@link LiveData} with accept button data.
   *
   * <p>Updating triggers when there is new call from {@link
   * com.android.incallui.viewmodel.depot.call.primary.PrimaryCallDepot}
   */
  LiveData<ButtonData> getAcceptLiveData();

  /** Checks whether it needs to execute calling flow instruction. */
  void checkAndUpdate();
}
