package com.android.incallui.viewmodel.executor.button;

import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

public interface UnholdControlExecutor
        extends ExecutorLifecycle {

  /**
   * Check whether this function needs update the unhold status.
   */
  void checkAndUpdate();

  /**
   * Unhold the call so, the calls is ready to receive and
   * send data.
   */
  void executeUnhold();
}
