/*
 * Fragment-capable base activity with the same onCreate setup order and lifecycle tracking: layout
 * id, view lookup, listeners, then processLogic with the saved state. Events that reach update
 * from any thread are posted to the handler and arrive at onEventMainThread on the thread that
 * built the activity, while raw handler messages go to onMessageMainThread. Each lifecycle
 * override stores the new stage before calling super, and isVisible reads that stored stage.
 */
package com.velroto.android.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.velroto.android.common.job.AsyncJob;
import com.velroto.android.common.job.AsyncJobListener;
import com.velroto.android.common.pool.ThreadManager;
import com.velroto.android.common.util.Logger;

public abstract class BaseFragmentActivity extends FragmentActivity implements AsyncJobListener {

    /**
     * Null before onCreate; afterwards it holds the last lifecycle stage entered.
     */
    private State activityState;
    // thread handler
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // No looper is passed, so the handler uses the looper of the constructing thread; for
            // an activity made by the framework, that is the main thread.
            onMessageMainThread(msg);
        }
    };
    // 初始化组件
    protected Context context;
    protected ThreadManager mThreadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toast helpers below show their messages with this application context.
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
        // Order matters: the layout must be set before the findViewById lookups, and listeners
        // must be attached before processLogic runs.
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
     * 初始化页面布局的 {@link android.app.Activity#findViewById(int)}
     */
    protected abstract void findViewById();

    /**
     * 初始化布局文件中各view的监听事件
     */
    protected abstract void setListener();

    /**
     * 执行业务逻辑
     *
     * @param savedInstanceState
     */
    protected abstract void processLogic(Bundle savedInstanceState);

    /**
     * MainThread message executing broadcast message：事件总线<br>
     *
     * @param event
     * @param req
     */
    @Override
    public void update(final int event, final AsyncJob req) {
        // 此处应该增加一个回调线程的选项:异步线程*主线程
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Executes later on the handler thread, so the event is delivered asynchronously,
                // after update has returned.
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
     * 
     * @param intent
     */
    protected void startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (Exception e) {
            // Failures such as a missing target activity are logged and dropped, so callers cannot
            // tell whether the launch happened.
            e.printStackTrace();
            Logger.e("VelrotoIVRCommon", e);
        }
    }

    /**
     * show Toast message
     * 
     * @param msg
     * @param length
     */
    protected void showToast(String msg, int length) {
        Toast.makeText(context, msg, length).show();
    }

    /**
     * show Toast message
     * 
     * @param msg
     * @param isShortLength
     */
    protected void showToast(String msg, boolean isShortLength) {
        // true selects LENGTH_SHORT, false selects LENGTH_LONG.
        Toast.makeText(context, msg, isShortLength ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onStart() {
        activityState = State.START;
        super.onStart();
    }

    @Override
    protected void onRestart() {
        // The framework calls onStart right after onRestart, so RESTART is soon replaced by START.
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
     * @return 当用户没有在当前Activity上时不执行UI刷新
     */
    public boolean isVisible() {
        int id = activityState.getIndex();
        // Equivalent to index == 3: indices 2 and 4 both give false, so exactly one stage of State
        // counts as visible.
        return id > 2 && id < 4;
    }

    /**
     * @return 返回activity生命状态。<br>
     */
    public State getActivityState() {
        return activityState;
    }
}
