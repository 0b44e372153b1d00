package com.android.incallui.viewmodel.executor.card;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

/** Interface for the executor whose controlling talking time on call card. */
public interface DisplayTalkingTimeExecutor extends ExecutorLifecycle {

  /**
   * Gets talking time text of the primary call shown on call card.
   */
  LiveData<String> getPrimaryTalkingTimeLiveData();

  /**
   * Initiate an updating on talking time.
   */
  void executeDisplayTalkingTime();
}
