package com.android.incallui.viewmodel.executor.button;

import com.android.incallui.viewmodel.executor.shared.SharedDataObserverInjector;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

/** Execute disconnect call events. */
public interface DisconnectCallExecutor extends ExecutorLifecycle, SharedDataObserverInjector {

  /**
   * Disconnect the call of primary call. If primary call does not exists, disconnect
   * secondary call.
   */
  void executeDisconnect();

  /**
   * Disconnect the call with a reject message specified by rejectMessage. The behaivor applies
   * to all incoming calling state, no matter if it is a single call or multiple one.
   */
  void executeRejectWithMessage(String rejectMessage);

  /**
   * Checks if needs to update current call flow buttons info when there are new calls coming or
   * calls being disconnected.
   */
  void checkAndUpdate();
}
