/*
 * Supplies the executors that control the full-screen activity, including the CMC finish, delayed
 * finish, UI state, start and finish, and configuration saving.
 */
package com.android.incallui.viewmodel.executor;

import com.android.incallui.viewmodel.executor.screencontrol.CmcFinishFullscreenExecutor;
import com.android.incallui.viewmodel.executor.screencontrol.DelayedFinishExecutor;
import com.android.incallui.viewmodel.executor.screencontrol.FullScreenStartFinishExecutor;
import com.android.incallui.viewmodel.executor.screencontrol.FullScreenUiStateExecutor;
import com.android.incallui.viewmodel.executor.screencontrol.SaveConfigurationExecutor;

public interface ScreenControlExecutors {
  CmcFinishFullscreenExecutor provideCmcFinishFullscreenExecutor();

  /**
   * Also declared with this signature in ExternalCallExecutors, so one implementation satisfies
   * both interfaces.
   */
  DelayedFinishExecutor provideDelayedFinishExecutor();

  FullScreenUiStateExecutor provideFullScreenUiStateExecutor();

  FullScreenStartFinishExecutor provideFullScreenStartFinishExecutor();

  SaveConfigurationExecutor provideSaveConfigurationExecutor();
}
