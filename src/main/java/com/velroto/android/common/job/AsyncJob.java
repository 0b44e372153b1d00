/*
 * Base for runnable jobs that carry a retry counter, an error message and display text, and report
 * status to at most one listener. Subclasses call needRetry after a failure to decide whether to
 * run again; once the limit is passed, needRetry notifies the listener itself.
 */
package com.velroto.android.common.job;

import com.velroto.android.common.util.Logger;

import java.lang.ref.WeakReference;

public abstract class AsyncJob implements Runnable {
    protected int mRetryCount = 1;
    protected static final int MAX_RETRY_NUMBER = 3;
    // 异常描述
    protected String mExceptionMsg;
    // 显示信息
    protected String mShowInfo;

    private java.lang.ref.WeakReference<AsyncJobListener> observer;

    /**
     * attach observer
     */
    public void addListener(AsyncJobListener observer) {
        if (observer == null) {
            Logger.e("VelrotoIVRCommon", "attach reqListener is null");
            return;
        }
        Logger.i("VelrotoIVRCommon", "addListener reqListener=" + observer);
        // Only a weak reference is kept, so the job does not keep the listener alive; a later call
        // replaces the earlier listener.
        this.observer = new WeakReference<>(observer);
    }

    /**
     * notify observer
     */
    public void notifyObserver(int status, AsyncJob job) {
        if (observer == null) {
            return;
        }
        AsyncJobListener jobListener = observer.get();
        if (jobListener != null) {
            jobListener.update(status, job);
        } else {
            Logger.e("VelrotoIVRCommon", "notifyObserver AsyncJobListener is null");
        }
    }

    public boolean needRetry() {
        // The counter starts at 1, so calls that see 1, 2 and 3 return true and leave it at 4.
        // That allows three retries, and the fourth call returns false.
        if (mRetryCount <= MAX_RETRY_NUMBER) {
            mRetryCount++;
            return true;
        }

        notifyObserver(9000, this);
        return false;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public void setRetryCount(int retryCount) {
        this.mRetryCount = retryCount;
    }

    public String getExceptionMsg() {
        return mExceptionMsg;
    }

    public void setExceptionMsg(String eMsg) {
        this.mExceptionMsg = eMsg;
    }

    public String getShowInfo() {
        return mShowInfo;
    }

    public void setShowInfo(String showInfo) {
        this.mShowInfo = showInfo;
    }
}
