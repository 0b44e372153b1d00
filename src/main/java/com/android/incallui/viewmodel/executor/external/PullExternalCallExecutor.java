/*
 * Declares an executor exposing one button's data as LiveData, with a command that updates that
 * button's state.
 */
package com.android.incallui.viewmodel.executor.external;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

public interface PullExternalCallExecutor extends ExecutorLifecycle {

    LiveData<ButtonData> getButtonLiveData();

    void executeUpdateButtonState();
}
