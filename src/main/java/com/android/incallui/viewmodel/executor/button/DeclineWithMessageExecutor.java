package com.android.incallui.viewmodel.executor.button;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.data.DeclineMessageData;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

import java.util.List;

/** Interface for the executor of reject with messages. */
public interface DeclineWithMessageExecutor extends ExecutorLifecycle {

  /**
   * When there is incoming call in ringing state, updates the decline messages shown in the
   * dialog.
   */
  void executeUpdateDeclineMessages();

  /**
   * Gets the {@link LiveData} with the handle-with-message button data.
   *
   * <p>Updating triggers when there are new calls from {@link
   * com.android.incallui.viewmodel.depot.call.primary.PrimaryCallDepot} or {@link
   * com.android.incallui.viewmodel.depot.call.secondary.SecondaryCallDepot} and when there are
   * shared data changes.
   */
  LiveData<ButtonData> getHandleLiveData();

  /**
   * Gets the {@link LiveData} with {@link DeclineMessageData} list when executor need to update
   * ringing state's dialog.
   *
   * <p>Updating triggers when there are new calls from {@link
   * com.android.incallui.viewmodel.depot.call.primary.PrimaryCallDepot} or {@link
   * com.android.incallui.viewmodel.depot.call.secondary.SecondaryCallDepot} and when there are
   * shared data changes.
   */
  LiveData<List<DeclineMessageData>> getItemLiveData();
}
