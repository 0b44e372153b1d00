package com.android.incallui.viewmodelimpl.executor;

import com.android.incallui.model.ModelsFactory;
import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

/**
 * Delegate class to the base executor include {@link ExecutorLifecycle} register/unregister methods
 * along with {@link ViewModelsManager} states.
 */
interface BaseExecutorsDelegate {
  <T extends ExecutorLifecycle> T registerExecutorLifecycle(T executorLifecycle);

  <T extends ExecutorLifecycle> T unregisterExecutorLifecycle(T executorLifecycle);

  ModelsFactory getModelsFactory();

  /**
   * Lets factories reach the shared view-model data observer without holding the executor class
   * itself.
   */
  ViewModelsManager.ViewModelsManagerInterface getViewModelsManagerInterface();
}
