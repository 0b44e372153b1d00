/*
 * Declares three lifecycle-bound finish commands: finish if disconnected, attempt a finish, and
 * finish after a delay.
 */
package com.android.incallui.viewmodel.executor.screencontrol;

import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

public interface DelayedFinishExecutor extends ExecutorLifecycle {

    void executeFinishIfDisconnected();

    void executeAttemptFinish();

    void executeDelayedFinish();
}
