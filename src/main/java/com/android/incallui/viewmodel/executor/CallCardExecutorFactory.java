/*
 * Factory for the executors that drive the call card. Nine create methods build the executors, and
 * six get methods return the display, verification and talking-time executors.
 */
package com.android.incallui.viewmodel.executor;

import com.android.incallui.viewmodel.executor.card.CallCardStateTransitionExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayAnsweringEndCallTextExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayCallComponentInfoExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayCallStateExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayCallerInfoExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayRttChatExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayTalkingTimeExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayWearableConnectionExecutor;
import com.android.incallui.viewmodel.executor.card.VerificationStatusExecutor;

public interface CallCardExecutorFactory {
  /**
   * CallCardExecutors' default provide methods call only these create methods.
   */
  CallCardStateTransitionExecutor createCallCardStateTransitionExecutor();

  DisplayCallerInfoExecutor createDisplayCallerInfoExecutor();

  DisplayCallStateExecutor createDisplayCallStateExecutor();

  DisplayTalkingTimeExecutor createDisplayTalkingTimeExecutor();

  VerificationStatusExecutor createVerificationStatusExecutor();

  DisplayRttChatExecutor createDisplayRttChatExecutor();

  DisplayAnsweringEndCallTextExecutor createDisplayAnsweringEndCallTextExecutor();

  DisplayWearableConnectionExecutor createDisplayWearableConnectionExecutor();

  DisplayCallComponentInfoExecutor createDisplayCallComponentInfoExecutor();

  /**
   * No getter exists for CallCardStateTransitionExecutor, DisplayCallerInfoExecutor or
   * DisplayRttChatExecutor; how these getters relate to the create methods is up to the
   * implementation.
   */
  DisplayCallStateExecutor getDisplayCallStateExecutor();

  VerificationStatusExecutor getVerificationStatusExecutor();

  DisplayTalkingTimeExecutor getDisplayTalkingTimeExecutor();

  DisplayAnsweringEndCallTextExecutor getDisplayAnsweringEndCallTextExecutor();

  DisplayWearableConnectionExecutor getDisplayWearableConnectionExecutor();

  DisplayCallComponentInfoExecutor getDisplayCallComponentInfoExecutor();
}
