/*
 * Declares providers for the scheduler data source and the system state data source.
 */
package com.android.incallui.model;

import com.android.incallui.model.scheduler.SchedulerDataSource;
import com.android.incallui.model.system.SystemDataSource;

public interface SystemModelsFactory {

    SchedulerDataSource provideSchedulerRepository();

    SystemDataSource provideSystemRepository();
}
