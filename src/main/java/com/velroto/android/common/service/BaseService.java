/*
 * Base for services that receive AsyncJob updates, possibly on a worker thread, and re-deliver
 * them on the thread whose looper built mHandler, which is the main thread because services are
 * created there. Subclasses implement onEventMainThread, and binding returns null.
 */
package com.velroto.android.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.velroto.android.common.job.AsyncJob;
import com.velroto.android.common.job.AsyncJobListener;
import com.velroto.android.common.util.Logger;

public abstract class BaseService extends Service implements AsyncJobListener {
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            onMessageMainThread(msg);
        }
    };

    /**
     * 这个方法将在主线程中执行handleMessage.
     */
    protected void onMessageMainThread(Message msg) {


    }

    @Override
    public void update(final int id, final AsyncJob job) {
        // Posting to mHandler moves the callback off the job's thread, so subclasses never handle
        // events concurrently.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.i("VelrotoIVRCommon", "dispatch event id=" + id);
                onEventMainThread(id, job);
            }
        });
    }

    protected abstract void onEventMainThread(int id, AsyncJob job);


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
