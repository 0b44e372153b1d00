package com.android.incallui.viewmodel.executor.card;

import android.content.Intent;

import androidx.lifecycle.LiveData;

import com.android.incallui.model.screen.fullscreen.RequestCodeForActivityResult;
import com.android.incallui.viewmodel.data.RttChatMessageData;
import com.android.incallui.viewmodel.data.RttParticipantData;
import com.android.incallui.viewmodel.dialog.DialogDisplayDataController;
import com.android.incallui.viewmodel.executor.shared.SharedDataObserverInjector;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

import java.util.List;

/**
 * Interface for the executor whose controlling RTT chat layout on call card.
 */
public interface DisplayRttChatExecutor
    extends ExecutorLifecycle, DialogDisplayDataController, SharedDataObserverInjector {

  /**
   * Interface for listening RTT remote messages
   */
  interface RttRemoteMessageListener {

    void onRemoteMessage(int key, String messageBody);
  }

  /**
   * Handles RTT message deleting.
   *
   * @param messageOrdinal id of message.
   */
  void executeDeleteRttMessage(int messageOrdinal);

  /**
   * Handles writing message by user.
   *
   * @param charSequence message content value.
   */
  void executeWriteRttMessage(CharSequence charSequence);

  /**
   * Handles RTT local message completing.
   */
  void executeCompleteRttLocalMessage();

  /**
   * Handles request showing deleting specified message dialog operation.
   *
   * @param messageOrdinal id of specified message.
   */
  void executeShowDeleteRttMessageDialog(int messageOrdinal);

  /**
   * Submits the RTT message.
   */
  void executeSubmitRttMessage();

  /**
   * Displays RTT participants information.
   */
  void executeDisplayRttParticipants();

  /**
   * Provides RTT participants data for main live data source.
   *
   * @return RTT participants list.
   */
  LiveData<java.util.List<RttParticipantData>> getRttParticipantListLiveData();

  /**
   * Provides RTT messages live data.
   *
   * @return  List of RTT messages.
   */
  LiveData<List<RttChatMessageData>> getRttChatMessageListLiveData();

  /**
   * Gets the extra input result text.
   */
  LiveData<String> getRttExtraInputResultTextLiveData();

  /**
   * Gets latest updated time for remote RTT message list.
   */
  LiveData<Long> getRttLastRemoteMessageUpdateTimeLiveData();

  /**
   * Handles handwriting input result.
   */
  void executeRequestHandwritingInputResult();

  /**
   * Handles emoji sticker input result.
   */
  void executeRequestEmojiStickerInputResult();

  /**
   * Provides activity results when {@link android.app.Activity#onActivityResult(int, int, Intent)}
   * is invoked.
   *
   * @param activityResult request code of the activity result.
   * @param resultCode     value from such as setResult.
   * @param data           intent data.
   */
  void executeOnActivityResultForExtraInput(
      RequestCodeForActivityResult activityResult, int resultCode, Intent data);
}
