/*
 * Supplies the executors for the external-call screen, reusing the call-card and screen-control
 * executor types under external-specific method names.
 */
package com.android.incallui.viewmodel.executor;

import com.android.incallui.viewmodel.executor.card.CallCardStateTransitionExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayCallStateExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayCallerInfoExecutor;
import com.android.incallui.viewmodel.executor.external.DisplayOtherExternalCallStateExecutor;
import com.android.incallui.viewmodel.executor.external.PullExternalCallExecutor;
import com.android.incallui.viewmodel.executor.screencontrol.DelayedFinishExecutor;
import com.android.incallui.viewmodel.executor.screencontrol.FullScreenStartFinishExecutor;
import com.android.incallui.viewmodel.executor.screencontrol.FullScreenUiStateExecutor;

public interface ExternalCallExecutors {

  /**
   * Returns the same types the call-card provider uses, but through distinct names, so one class
   * can supply separate instances for each.
   */
  DisplayCallerInfoExecutor provideDisplayCallerInfoExternalExecutor();

  DisplayCallStateExecutor provideDisplayCallStateExternalExecutor();

  PullExternalCallExecutor providePullExternalCallExecutor();

  /**
   * Abstract here but a default in CallCardExecutors; a class implementing both interfaces must
   * declare its own body.
   */
  CallCardStateTransitionExecutor provideCallCardStateTransitionExecutor();

  DisplayOtherExternalCallStateExecutor provideDisplayOtherExternalCallStateExecutor();

  FullScreenUiStateExecutor provideExternalFullScreenUiStateExecutor();

  /**
   * Matches ScreenControlExecutors' signature, so a class implementing both interfaces serves both
   * through one method.
   */
  FullScreenStartFinishExecutor provideFullScreenStartFinishExecutor();

  DelayedFinishExecutor provideDelayedFinishExecutor();
}
