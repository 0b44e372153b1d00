package com.android.incallui.viewmodel.executor.card;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

/** Interface for the executor whose instruction is displaying the text of call state. */
public interface DisplayCallStateExecutor
        extends ExecutorLifecycle {

    /** Gets current call state label text. */
    LiveData<String> getCallStateLabelLiveData();

    /**
     * Builds call state info.
     */
    void executeDisplayCallState();
}
