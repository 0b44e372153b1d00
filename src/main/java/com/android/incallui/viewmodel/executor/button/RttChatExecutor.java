package com.android.incallui.viewmodel.executor.button;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.executor.shared.SharedDataObserverInjector;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

/** Checks status and updates RTT information. */
public interface RttChatExecutor extends ExecutorLifecycle, SharedDataObserverInjector {

  /**
   * Gets the {@link LiveData} with {@link ButtonData}, which includes button type, text and
   * icon , etc.
   *
   * <p>Updating triggers when there is new primary call from
   * {@link com.android.incallui.viewmodel.depot.call.primary.PrimaryCallDepot}.
   */
  LiveData<ButtonData> getButtonLiveData();

  /**
   * Shows RTT chat window.
   */
  void executeShowRttChat();

  /**
   * Hides RTT chat window.
   */
  void executeHideRttChat();

  /**
   * Shows RTT chat window when needed.
   */
  void executeShowRttChatIfNecessary();

  /**
   * Close RTT chat message view after the downgrade into voice call.
   */
  void executeDowngradeToVoice();

  /**
   * Show {@link RttChatExecutor#getRttErrorMessageLiveData()} if RTT error occures
   */
  void executeShowRttErrorNotification(int messageRessourceId);

  /**
   * Show {@link RttChatExecutor#getRttErrorMessageLiveData()} if RTT alert occures
   */
  void executeShowRttAlertNotification(int messageRessourceId);

  /**
   * Dismisses the RTT error message.
   */
  void executeDismissRttErrorMessage();

  /**
   * Displays RTT chat by other party and automatically displays chat view.
   */
  void executeShowRttChatByOtherParty();

  /**
   * Displays RTT chat by user.
   */
  void executeShowRttChatByUser();

  /**
   * Manages the RTT chat state.
   */
  void executeManageRttChat();

  /**
   * Gets {@link LiveData} with boolean to check whether RTT chat window is showing.
   */
  LiveData<Boolean> isRttChatShowingLiveData();

  /**
   * Gets const holding error message when RTT errors occure
   */
  LiveData<String> getRttErrorMessageLiveData();

  /**
   * Gets RTT chat status
   */
  LiveData<Boolean> isRttChatByOtherPartyLiveData();

  /**
   * Gets RTT hold status
   */
  LiveData<Boolean> isRttHoldStateLiveData();

  /**
   * Checks whether it needs to execute RTT instruction.
   */
  void checkAndUpdate();
}
