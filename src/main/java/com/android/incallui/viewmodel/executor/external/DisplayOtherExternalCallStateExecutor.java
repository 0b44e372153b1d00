/*
 * Declares an executor that exposes another external call's state as LiveData text, along with a
 * command to display it.
 */
package com.android.incallui.viewmodel.executor.external;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

public interface DisplayOtherExternalCallStateExecutor extends ExecutorLifecycle {

    LiveData<String> getOtherExternalCallStateLiveData();

    void executeDisplayOtherExternalCallState();
}
