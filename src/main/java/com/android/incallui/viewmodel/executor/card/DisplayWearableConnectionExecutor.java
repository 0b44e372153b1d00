package com.android.incallui.viewmodel.executor.card;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.ids.ConnectionIconIds;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

/** Interface for the executor controlling connect with wearable devices. */
public interface DisplayWearableConnectionExecutor
        extends ExecutorLifecycle {

    /**
     * Gets the {@link LiveData} with the connection icon.
     */
    LiveData<ConnectionIconIds> getConnectionLiveData();

    /** Changes and updates the connection state. */
    void changeAndUpdate();

    /** Display new connection info. */
    void executeDisplayConnection();

    /** Gets whether the connected-to-phone info is shown. */
    LiveData<Boolean> getShowConnectedToPhoneLiveData();

    /** Show connection info. */
    void executeShowConnectedToPhone();

}
