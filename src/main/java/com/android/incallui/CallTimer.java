package com.android.incallui;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Runs a callback on the main looper at each boundary of a fixed interval, for call time labels.
 */
public class CallTimer extends Handler {

    private final Runnable mCallback;
    private final Runnable mInternalCallback = new Runnable() {
        @Override
        public void run() {
            periodicUpdateTimer();
        }
    };
    private long mInterval;
    private long mLastReportedTime;
    private boolean mRunning;

    public CallTimer(Runnable callback) {
        super(Looper.getMainLooper());
        mCallback = callback;
    }

    /**
     * Starts (or restarts) the timer; the callback runs at once and then every interval ms.
     */
    public boolean start(long interval) {
        if (interval <= 0) {
            return false;
        }
        cancel();
        mInterval = interval;
        mLastReportedTime = SystemClock.uptimeMillis();
        mRunning = true;
        periodicUpdateTimer();
        return true;
    }

    public void cancel() {
        removeCallbacks(mInternalCallback);
        mRunning = false;
    }

    public boolean isRunning() {
        return mRunning;
    }

    private void periodicUpdateTimer() {
        if (!mRunning) {
            return;
        }
        long currentTime = SystemClock.uptimeMillis();
        long targetTime = mLastReportedTime + mInterval;
        // Boundaries missed while the thread was busy are skipped, not run one by one.
        while (currentTime >= targetTime) {
            targetTime += mInterval;
        }
        postAtTime(mInternalCallback, targetTime);
        mLastReportedTime = targetTime;
        mCallback.run();
    }
}
