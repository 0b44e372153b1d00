package com.android.incallui.viewmodel.executor.card;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.data.CallComponentInfoData;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

/** Interface for the executor whose controlling component info of call card. */
public interface DisplayCallComponentInfoExecutor
        extends ExecutorLifecycle {

    /**
     * Gets {@link LiveData} with call card component info of the primary call.
     */
    LiveData<CallComponentInfoData> getCallComponentInfoLiveData();

    /** Update data in call component info live data. */
    void executeDisplayCallComponentInfo();
}
