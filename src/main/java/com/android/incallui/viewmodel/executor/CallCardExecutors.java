/*
 * Supplies the call-card executors through default methods, so an implementer provides only
 * getCallCardExecutorFactory. Each provide method looks up the factory again and calls the
 * matching create method, which means any caching is decided by the factory. The factory's get
 * methods go unused here.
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

public interface CallCardExecutors {

  /**
   * Called once for each provide call; it must return a non-null factory, or the default methods
   * below throw a NullPointerException.
   */
  CallCardExecutorFactory getCallCardExecutorFactory();

  /**
   * The same signature is abstract in ExternalCallExecutors, so a class implementing both must
   * override it, as Java requires.
   */
  default CallCardStateTransitionExecutor provideCallCardStateTransitionExecutor() {
    return getCallCardExecutorFactory().createCallCardStateTransitionExecutor();
  }

  /**
   * Like every provide method here, it forwards to the factory with no extra logic.
   */
  default VerificationStatusExecutor provideVerificationStatusExecutor() {
    return getCallCardExecutorFactory().createVerificationStatusExecutor();
  }

  default DisplayCallerInfoExecutor provideDisplayCallerInfoExecutor() {
    return getCallCardExecutorFactory().createDisplayCallerInfoExecutor();
  }

  default DisplayCallStateExecutor provideDisplayCallStateExecutor() {
    return getCallCardExecutorFactory().createDisplayCallStateExecutor();
  }

  default DisplayTalkingTimeExecutor provideDisplayTalkingTimeExecutor() {
    return getCallCardExecutorFactory().createDisplayTalkingTimeExecutor();
  }

  default DisplayRttChatExecutor provideDisplayRttChatExecutor() {
    return getCallCardExecutorFactory().createDisplayRttChatExecutor();
  }

  default DisplayAnsweringEndCallTextExecutor provideDisplayAnsweringEndCallTextExecutor() {
    return getCallCardExecutorFactory().createDisplayAnsweringEndCallTextExecutor();
  }

  default DisplayWearableConnectionExecutor provideDisplayWearableConnectionExecutor() {
    return getCallCardExecutorFactory().createDisplayWearableConnectionExecutor();
  }

  default DisplayCallComponentInfoExecutor provideDisplayCallComponentInfoExecutor() {
    return getCallCardExecutorFactory().createDisplayCallComponentInfoExecutor();
  }
}
