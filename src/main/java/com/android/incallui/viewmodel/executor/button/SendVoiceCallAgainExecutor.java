package com.android.incallui.viewmodel.executor.button;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.ids.ButtonIds;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

/**
 * {@link SendVoiceCallAgainExecutor} provides the primary button data for calling the other party
 * again.
 */
public interface SendVoiceCallAgainExecutor extends ExecutorLifecycle {

  enum ButtonUx {
    NOT_SET,
    NONE,
    OS_DEFAULT,
    OS_RTT;
  }

  /**
   * Gets the {@link LiveData} with primary button data.
   */
  LiveData<ButtonData> getPrimaryButtonLiveData();

  /**
   * Checks and updates.
   */
  void checkAndUpdate();

  /**
   * Places the voice call again based on button type.
   */
  void executeSendVoiceCallAgain(ButtonIds buttonIds);
}
