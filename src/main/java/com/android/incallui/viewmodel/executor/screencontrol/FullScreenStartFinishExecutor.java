/*
 * Declares a full screen launch, a handler for wearable client state changes, and a finish after
 * call acceptance when needed.
 */
package com.android.incallui.viewmodel.executor.screencontrol;

import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

public interface FullScreenStartFinishExecutor extends ExecutorLifecycle {

    void executeFullScreenLaunch();

    void handleOnWearableClientStateChanged();

    void finishActivityAfterAcceptCallIfNeeded();
}
