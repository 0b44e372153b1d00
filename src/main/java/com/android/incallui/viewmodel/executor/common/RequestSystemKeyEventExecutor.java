/*
 * Declares a lifecycle-bound executor with a single system key event request.
 */
package com.android.incallui.viewmodel.executor.common;

import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

public interface RequestSystemKeyEventExecutor extends ExecutorLifecycle {
    void executeRequestSystemKeyEvent();
}
