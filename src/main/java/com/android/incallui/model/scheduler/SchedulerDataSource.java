/*
 * Exposes three executor services, named telecom, lite and heavy, alongside the inherited set-up,
 * tear-down, stand-by and close hooks.
 */
package com.android.incallui.model.scheduler;

import com.android.incallui.model.lifecycle.DataSourceLifecycle;

import java.util.concurrent.ExecutorService;

public interface SchedulerDataSource extends DataSourceLifecycle {
    ExecutorService getTelecomExecutorService();

    ExecutorService getLiteExecutorService();

    ExecutorService getHeavyExecutorService();
}
