/*
 * Declares a lifecycle-bound executor whose only operation records a touch history id.
 */
package com.android.incallui.viewmodel.executor.common;

import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

public interface SaLoggingControlExecutor extends ExecutorLifecycle {
    void setTouchHistoryId(int id);
}
