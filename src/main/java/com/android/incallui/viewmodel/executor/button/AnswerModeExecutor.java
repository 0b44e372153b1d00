package com.android.incallui.viewmodel.executor.button;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.ids.AnswerModeIds;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

/** Controls answering. */
public interface AnswerModeExecutor extends ExecutorLifecycle {

  /**
   * Gets the {@link LiveData} with user's answer mode.
   *
   * <p>Updating triggers when there is new call from {@link
   * com.android.incallui.viewmodel.depot.call.primary.PrimaryCallDepot}
   */
  LiveData<AnswerModeIds> getAnswerModeLiveData();

  /** Checks whether it needs to execute answer mode instruction. */
  void checkAndUpdate();
}
