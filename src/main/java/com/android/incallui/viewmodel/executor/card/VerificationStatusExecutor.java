package com.android.incallui.viewmodel.executor.card;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.data.VerificationStatusData;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

/** Executor for displaying the icon and text of the verification status. */
public interface VerificationStatusExecutor extends ExecutorLifecycle {

  /**
   * Gets the {@link LiveData} containing the verification status data.
   */
  LiveData<VerificationStatusData> getLiveData();

  /**
   * Updates the verification status icon and text.
   */
  void executeVerificationStatus();
}
