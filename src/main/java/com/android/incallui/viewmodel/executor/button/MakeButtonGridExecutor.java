package com.android.incallui.viewmodel.executor.button;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.depot.valueset.CallButtonDepot;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

/**
 * Executor exports the {@link CallButtonDepot} in order to construct button chips according to
 * the button types.
 */
public interface MakeButtonGridExecutor extends ExecutorLifecycle {

  /** Gets {@link CallButtonDepot} live data. */
  LiveData<CallButtonDepot> getCallButtonDepotLiveData();
}
