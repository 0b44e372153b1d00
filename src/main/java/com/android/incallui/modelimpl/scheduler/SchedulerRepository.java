/*
 * Owns three single-thread executors, for lite, heavy and telecom work, created once at
 * construction and returned as-is by the getters. Tasks on one executor run in order, one at a
 * time, independently of the other two.
 */
package com.android.incallui.modelimpl.scheduler;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.scheduler.SchedulerDataSource;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SchedulerRepository implements SchedulerDataSource {

    private static final String TAG = "SchedulerRepository";

    private ExecutorService mExecutorServiceLite;
    private ExecutorService mExecutorServiceHeavy;
    private ExecutorService mExecutorServiceTelecom;

    public SchedulerRepository() {
        mExecutorServiceLite = Executors.newSingleThreadExecutor();
        mExecutorServiceHeavy = Executors.newSingleThreadExecutor();
        mExecutorServiceTelecom = Executors.newSingleThreadExecutor();
    }

    @Override
    public ExecutorService getLiteExecutorService() {
        return mExecutorServiceLite;
    }

    @Override
    public ExecutorService getHeavyExecutorService() {
        return mExecutorServiceHeavy;
    }

    @Override
    public ExecutorService getTelecomExecutorService() {
        return mExecutorServiceTelecom;
    }

    @Override
    public void close() {
        Logger.info(TAG, "shutdown");
        mExecutorServiceLite.shutdown();
        mExecutorServiceHeavy.shutdown();
        mExecutorServiceTelecom.shutdown();
    }
}
