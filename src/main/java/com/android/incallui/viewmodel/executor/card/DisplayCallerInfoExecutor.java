package com.android.incallui.viewmodel.executor.card;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.data.CallerInfoData;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

/**  Interface for the controller of first caller info text. */
public interface DisplayCallerInfoExecutor
        extends ExecutorLifecycle {

    /**
     * Gets LiveData with {@link CallerInfoData} for call card.
     */
    LiveData<CallerInfoData> getDisplayPrimaryCallerInfoLiveData();

    /**
     * Gets LiveData with {@link CallerInfoData} of second caller.
     */
    LiveData<CallerInfoData> getDisplaySecondaryCallerInfoLiveData();

    /**
     * Builds call card info.
     */
    void executeDisplayPrimaryCallerInfo();


    /**
     * Sets secondary caller info.
     */
    void executeDisplaySecondaryCallerInfo();

    /** Requests primary caller info. */
    void executeRequestCompanionPrimaryCallerInfo();
}
