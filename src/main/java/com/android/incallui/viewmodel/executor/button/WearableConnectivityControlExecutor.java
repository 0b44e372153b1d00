package com.android.incallui.viewmodel.executor.button;

import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

/** Interface for the executor controlling connect with wearable devices. */
public interface WearableConnectivityControlExecutor
        extends ExecutorLifecycle {

    /** Changes and updates the wearable connectivity state. */
    void changeAndUpdate();
}
