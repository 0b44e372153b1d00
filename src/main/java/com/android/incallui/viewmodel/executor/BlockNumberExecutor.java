/*
 * Block-number executor that publishes its button as LiveData and offers two operations: blocking
 * the number and refreshing the button state.
 */
package com.android.incallui.viewmodel.executor;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

public interface BlockNumberExecutor extends ExecutorLifecycle {

  LiveData<ButtonData> getButtonLiveData();

  void executeBlockNumber();

  void executeUpdateButtonState();
}
