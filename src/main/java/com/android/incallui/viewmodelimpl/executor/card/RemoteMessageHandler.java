/*
 * Polls one call's RTT stream on a background looper and hands each message read to a listener on
 * the main thread. start posts the first read, and every read schedules the next one 200 ms later.
 * Writes are posted to the same background looper, so they run in order with the reads.
 */
package com.android.incallui.viewmodelimpl.executor.card;

import android.os.Handler;
import android.os.Looper;

import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.RttCallModel;
import com.android.incallui.viewmodel.executor.card.DisplayRttChatExecutor;

import java.util.Optional;

class RemoteMessageHandler extends Handler {

  private static final int READ_MESSAGE_INTERVAL = 200;
  // display the remote message in incallui when receiving
  private final DisplayRttChatExecutor.RttRemoteMessageListener mRemoteMessageListener;
  private final CallModel mCallModel;

  // Delivers read remote messages to the listener on the main thread
  Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

  RemoteMessageHandler(Looper backgroundThreadLooper,
      DisplayRttChatExecutor.RttRemoteMessageListener remoteMessageListener,
      CallModel callModel) {
    super(backgroundThreadLooper);
    mCallModel = callModel;
    mRemoteMessageListener = remoteMessageListener;
  }

  void start() {
    this.post(() -> readMessage());
  }

  private void readMessage() {
    Optional.ofNullable(mCallModel)
        .map(CallModel::getRttCallModel)
        .map(RttCallModel::readImmediately)
        .ifPresent(
            message -> mMainThreadHandler.post(
                () -> mRemoteMessageListener.onRemoteMessage(getId(),
                    message)));

    // The next read is scheduled whether or not a message was read, and even when the call model
    // is null.
    this.postDelayed(() -> readMessage(), READ_MESSAGE_INTERVAL);
  }

  void writeMessage(String message) {
    this.post(
        () -> Optional.ofNullable(mCallModel)
            .map(CallModel::getRttCallModel)
            .ifPresent(rttCallModel -> rttCallModel.write(message)));
  }

  /**
   * Returns -1 when there is no call model.
   */
  private int getId() {
    return Optional.ofNullable(mCallModel).map(CallModel::getId).orElse(-1);
  }
}
