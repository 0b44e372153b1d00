/*
 * Declares one accessor for each of seventeen call-button executors, so that callers obtain every
 * button action from a single provider. The interface does not fix whether repeated calls return a
 * new instance or a shared one; that is left to the implementation.
 */
package com.android.incallui.viewmodel.executor;

import com.android.incallui.viewmodel.executor.button.AnswerCallExecutor;
import com.android.incallui.viewmodel.executor.button.AnswerModeExecutor;
import com.android.incallui.viewmodel.executor.button.CallFlowButtonExecutor;
import com.android.incallui.viewmodel.executor.button.DeclineWithMessageExecutor;
import com.android.incallui.viewmodel.executor.button.DisconnectCallExecutor;
import com.android.incallui.viewmodel.executor.button.MakeButtonGridExecutor;
import com.android.incallui.viewmodel.executor.button.ManageBluetoothExecutor;
import com.android.incallui.viewmodel.executor.button.MuteControlExecutor;
import com.android.incallui.viewmodel.executor.button.PrepareOptionMenuItemsExecutor;
import com.android.incallui.viewmodel.executor.button.RttChatExecutor;
import com.android.incallui.viewmodel.executor.button.SendMessageHandlerExecutor;
import com.android.incallui.viewmodel.executor.button.SendVoiceCallAgainExecutor;
import com.android.incallui.viewmodel.executor.button.SwapCallExecutor;
import com.android.incallui.viewmodel.executor.button.UnholdControlExecutor;
import com.android.incallui.viewmodel.executor.button.ViewContactExecutor;
import com.android.incallui.viewmodel.executor.button.VolumeControlExecutor;

/**
 * Implementers must supply all seventeen methods, since none has a default body.
 */
public interface CallButtonExecutors {
  AnswerCallExecutor provideAnswerCallExecutor();

  AnswerModeExecutor provideAnswerModeExecutor();

  /**
   * The only return type here that is declared in the executor package itself, and it extends
   * ExecutorLifecycle.
   */
  BlockNumberExecutor provideBlockNumberExecutor();

  CallFlowButtonExecutor provideCallFlowButtonExecutor();

  DeclineWithMessageExecutor provideDeclineWithMessageExecutor();

  /**
   * The method name omits Call while its return type is DisconnectCallExecutor.
   */
  DisconnectCallExecutor provideDisconnectExecutor();

  MakeButtonGridExecutor provideMakeButtonGridExecutor();

  ManageBluetoothExecutor provideManageBluetoothExecutor();

  MuteControlExecutor provideMuteControlExecutor();

  PrepareOptionMenuItemsExecutor providePrepareOptionMenuItemsExecutor();

  RttChatExecutor provideRttChatExecutor();

  SendMessageHandlerExecutor provideSendMessageHandlerExecutor();

  SendVoiceCallAgainExecutor provideSendVoiceCallAgainExecutor();

  SwapCallExecutor provideSwapCallExecutor();

  UnholdControlExecutor provideUnholdControlExecutor();

  ViewContactExecutor provideViewContactExecutor();

  VolumeControlExecutor provideVolumeControlExecutor();
}
