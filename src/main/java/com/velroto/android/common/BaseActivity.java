/*
 * Base activity that runs a fixed setup sequence in onCreate and records the current lifecycle
 * stage. Setup calls the subclass hooks in order: the layout resource goes to setContentView, then
 * views are looked up, then listeners are attached, then business logic runs with the saved state,
 * so views exist before listeners and logic touch them. Job events that reach update on any thread
 * are posted to the handler and delivered to onEventMainThread on the thread that created the
 * activity. The recorded stage backs isVisible and getActivityState.
 */
package com.velroto.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.velroto.android.common.job.AsyncJob;
import com.velroto.android.common.job.AsyncJobListener;
import com.velroto.android.common.pool.ThreadManager;
import com.velroto.android.common.util.Logger;

public abstract class BaseActivity extends Activity implements AsyncJobListener {
    /**
     * Null until onCreate runs; each lifecycle override writes it before calling super.
     */
    private State activityState;
    // thread handler
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created without an explicit looper, so it binds to the looper of the
            // thread that builds the activity, which is the main thread when the framework creates
            // it; raw messages sent to it arrive here.
            onMessageMainThread(msg);
        }
    };
    // 初始化组件
    protected Context context;
    protected ThreadManager mThreadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Toasts are shown with this application context rather than the activity.
        context = getApplicationContext();
        mThreadManager = ThreadManager.getInstance();
        activityState = State.CREATE;
        // 初始化信息
        initView(savedInstanceState);
    }

    /**
     * 初始化页面信息
     */
    private void initView(Bundle savedInstanceState) {
        // loadActivityLayoutRes must return a valid layout id, because the view lookup in the next
        // call depends on the inflated content.
        setContentView(loadActivityLayoutRes());
        findViewById();
        setListener();
        // 开始处理初始化逻辑
        processLogic(savedInstanceState);
    }

    /**
     * 加载布局文件，用于初始化布局显示控件
     */
    protected abstract int loadActivityLayoutRes();

    /**
     * 初始化页面布局的findview-
     */
    protected abstract void findViewById();

    /**
     * 初始化布局文件中各view的监听事件
     */
    protected abstract void setListener();

    /**
     * 执行业务逻辑
     */
    protected abstract void processLogic(Bundle savedInstanceState);

    /**
     * MainThread message executing broadcast message：事件总线<br>
     */
    @Override
    public void update(final int event, final AsyncJob req) {
        // 此处应该增加一个回调线程的选项:异步线程*主线程
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler's thread, so onEventMainThread may touch views even when
                // update was called from a worker.
                Logger.i("VelrotoIVRCommon", "dispatch event id=" + event);
                onEventMainThread(event, req);
            }
        });
    }

    /**
     * MainThread executing event message：事件总线<br>
     */
    protected abstract void onEventMainThread(int event, AsyncJob req);

    /**
     * handler message
     *
     * @param msg
     */
    protected void onMessageMainThread(Message msg) {
    }

    /**
     * 启动活动，会捕获异常
     */
    protected void startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (Exception e) {
            // Any exception from startActivity, such as no matching activity, is logged and
            // swallowed, so the caller gets no sign of failure.
            e.printStackTrace();
            Logger.e("VelrotoIVRCommon", e);
        }
    }

    /**
     * show Toast message
     */
    protected void showToast(String msg, int length) {
        Toast.makeText(context, msg, length).show();
    }

    /**
     * show Toast message
     */
    protected void showToast(String msg, boolean isShortLength) {
        Toast.makeText(context, msg, isShortLength ? Toast.LENGTH_SHORT
                : Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onStart() {
        // Each lifecycle override records the stage before delegating to super.
        activityState = State.START;
        super.onStart();
    }

    @Override
    protected void onRestart() {
        activityState = State.RESTART;
        super.onRestart();
    }

    @Override
    protected void onResume() {
        activityState = State.RESUME;
        super.onResume();
    }

    @Override
    protected void onPause() {
        activityState = State.PAUSE;
        super.onPause();
    }

    @Override
    protected void onStop() {
        activityState = State.STOP;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        activityState = State.DESTROY;
        super.onDestroy();
    }

    /**
     * 当用户没有在当前Activity上时不执行UI刷新
     *
     * @return when onResume() and onPause() between then return true
     */
    public boolean isVisible() {
        int id = activityState.getIndex();
        // True only for index 3; for example, index 2 or 4 gives false. The State enum decides
        // which stage carries index 3.
        return id > 2 && id < 4;
    }

    /**
     * @return 返回activity生命状态。<br>
     */
    public State getActivityState() {
        return activityState;
    }
}
