package com.velroto.android.common.job;

/**
 * Told the status of an AsyncJob it listens to.
 */
public interface AsyncJobListener {
    void update(int status, AsyncJob job);
}
