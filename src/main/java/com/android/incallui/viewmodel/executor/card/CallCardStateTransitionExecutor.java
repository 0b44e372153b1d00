package com.android.incallui.viewmodel.executor.card;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.data.CallCardStateData;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

public interface CallCardStateTransitionExecutor
        extends ExecutorLifecycle {

  /**
   * Gets {@link LiveData} containing the information of state transition for call card.
   */
  LiveData<CallCardStateData> getCallCardStateDataLiveData();

  /** Update call card state transition live data. */
  void executeChangeCallCardStateTransition();
}
