package com.android.incallui.viewmodel.executor.button;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.constants.ViewModelType;
import com.android.incallui.viewmodel.data.WaitingCallData;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

import java.util.List;

/** Handle answer related tasks. */
public interface AnswerCallExecutor extends ExecutorLifecycle {

  /**
   * Gets the {@link LiveData} with {@link WaitingCallData} in primary/secondary call.
   *
   * <p>Updating triggers when there are new calls from {@link
   * com.android.incallui.viewmodel.depot.call.primary.PrimaryCallDepot} or {@link
   * com.android.incallui.viewmodel.depot.call.secondary.SecondaryCallDepot}.
   */
  LiveData<List<WaitingCallData>> getWaitingCallDataLiveData();

  /**
   * Gets the {@link LiveData} with current {@link ViewModelType} in dialog.
   *
   * <p>Updating triggers according to user interactions.
   */
  LiveData<ViewModelType> getWaitingCallDialogViewModelType();

  LiveData<Integer> getAnsweredVideoStateLiveData();

  /** Update waiting call related data and dialog info. */
  void executeUpdateDialog();

  /** Disconnect waiting call and answer the specified call. */
  void executeControlWaitingCall(WaitingCallData waitingCallData);

  /** Dismiss waiting call dialog. */
  void executeDismissWaitingCallDialog(ViewModelType viewModelType);

  /** Answer specified call. */
  void executeAnswerCall(int callId, boolean isVideoCallRequest);

  /** Send answer intent */
  void executeAnswerCall(boolean allowAdd, boolean isVideoCallRequest);
}
