package com.android.incallui.viewmodel.executor.button;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

public interface SendMessageHandlerExecutor extends ExecutorLifecycle {

  /**
   * Gets the {@link LiveData} to check whether the send message handler is opened.
   */
  LiveData<Boolean> isSendMessageHandlerOpened();

  /**
   * Opens the send message handler.
   */
  void executeOpenSendMessageHandler();

  /**
   * Closes the send message handler.
   */
  void executeCloseSendMessageHandler();
}
