/*
 * Base fragment that fixes the order of view setup and moves job events onto the handler's thread.
 * onCreateView calls initView, then findViewById on the returned view, then processLogic, so views
 * are bound before subclass logic runs. update posts each AsyncJob event to mHandler, which then
 * calls onEventMainThread.
 */
package com.velroto.android.common.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velroto.android.common.job.AsyncJob;
import com.velroto.android.common.job.AsyncJobListener;
import com.velroto.android.common.pool.ThreadManager;
import com.velroto.android.common.util.Logger;

/***
 * 基础Fragment
 */
public abstract class BaseFragment extends Fragment implements AsyncJobListener {

    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * fragment, and messages sent to it reach onMessageMainThread there.
     */
    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            onMessageMainThread(msg);
        }

    };

    protected ThreadManager mThreadManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared ThreadManager singleton is assigned on each create, before the framework's
        // onCreate runs.
        mThreadManager = ThreadManager.getInstance();
        super.onCreate(savedInstanceState);
    }

    protected void onMessageMainThread(Message msg) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = initView(inflater, container);
        findViewById(contentView);
        processLogic(savedInstanceState);
        return contentView;
    }

    protected abstract View initView(LayoutInflater inflater, ViewGroup container);

    protected abstract void findViewById(View contentView);

    protected abstract void processLogic(Bundle savedInstanceState);

    @Override
    public void update(final int event, final AsyncJob req) {
        // May be called from a worker thread. Posting defers the event so that onEventMainThread
        // runs on the handler's thread, with event and req captured as final for the Runnable.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Logger.i("VelrotoIVRCommon", "dispatch event id=" + event);
                BaseFragment.this.onEventMainThread(event, req);
            }

        });
    }

    protected abstract void onEventMainThread(int event, AsyncJob req);

}
