package com.android.incallui.viewmodel.executor.button;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

/** Interface for the executor to control view contact button. */
public interface ViewContactExecutor
    extends ExecutorLifecycle {

  /**
   * Gets the {@link LiveData} including all view contact button data.
   *
   * <p>Updating triggers when there are new calls from {@link
   * com.android.incallui.viewmodel.depot.call.primary.PrimaryCallDepot} and {@link
   * com.android.incallui.viewmodel.depot.call.secondary.SecondaryCallDepot}.
   */
  LiveData<ButtonData> getButtonLiveData();

  /** Add contact to address book. */
  void executeAddContact();

  /** Displays contact info of caller. */
  void executeViewContact();

  /**
   * Checks if specified data in livedata has been correctly set and whether it needs to execute.
   */
  void checkAndUpdate();
}
