/*
 * Base for repositories that run work off the main thread: it holds the application context and a
 * scheduler built from an optional executor, and falls back to the shared io scheduler when no
 * executor is given.
 */
package com.android.incallui.modelimpl.repository;

import android.content.Context;

import com.android.incallui.common.logmodule.Logger;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;

public abstract class SchedulableRepository {

    private static final String TAG = "SchedulableRepository";

    private ExecutorService mExecutorService;
    private Scheduler mScheduler;
    protected Context mAppContext;

    protected SchedulableRepository(Context context, ExecutorService value) {
        mAppContext = context.getApplicationContext();
        Objects.requireNonNull(mAppContext);
        mExecutorService = value;
        mScheduler = Optional.ofNullable(value).map(Schedulers::from).orElse(Schedulers.io());
    }

    protected Scheduler getAvailableScheduler() {
        // If the supplied executor has been shut down, the io scheduler is returned instead so
        // subscriptions still run; a null executor counts as not shut down.
        if (Optional.ofNullable(mExecutorService).map(ExecutorService::isShutdown).orElse(false)) {
            Logger.dbg(TAG, "The executor service is not available.");
            return Schedulers.io();
        }
        return mScheduler;
    }
}
