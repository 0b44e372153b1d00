/*
 * Holds three lazily created common executors for the dialpad, system key events and SA logging
 * control, and registers each with the base lifecycle when it is first requested. A foreground
 * change or a state change requests system key events and then manages the dialpad. Extras and
 * video profile changes only manage the dialpad. Dialpad management does nothing until
 * provideDialpadExecutor has been called, whereas the key-event step creates its executor on
 * demand.
 */
package com.android.incallui.viewmodelimpl.executor;

import android.telecom.CallAudioState;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.context.ViewModelContext;
import com.android.incallui.viewmodel.executor.CommonExecutors;
import com.android.incallui.viewmodel.executor.common.DialpadExecutor;
import com.android.incallui.viewmodel.executor.common.RequestSystemKeyEventExecutor;
import com.android.incallui.viewmodel.executor.common.SaLoggingControlExecutor;
import com.android.incallui.viewmodelimpl.common.CallEventListenerAdapter;
import com.android.incallui.viewmodelimpl.executor.common.DialpadExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.common.RequestSystemKeyEventExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.common.SaLoggingControlExecutorImpl;

import java.util.Optional;

public class CommonExecutorsImpl extends BaseExecutorsImpl implements CommonExecutors {
    /**
     * Null until provideDialpadExecutor runs, and manageDialpad skips its work until then.
     */
    private DialpadExecutor mDialpadExecutor;
    private RequestSystemKeyEventExecutor mRequestSystemKeyEventExecutor;
    private SaLoggingControlExecutor mSaLoggingControlExecutor;

    public CommonExecutorsImpl(ViewModelContext viewModelContext,
            ViewModelsManager.ViewModelsManagerInterface viewModelManager) {
        super(viewModelContext, viewModelManager);
    }

    /**
     * An empty adapter, so background call events trigger nothing here.
     */
    private final CallEventListenerAdapter mBackgroundCallEventListener =
            new CallEventListenerAdapter() {};

    @Override
    CallModel.CallEventListener provideBackgroundCallEventListener() {
        return mBackgroundCallEventListener;
    }

    @Override
    CallDataSource provideCallRepository() {
        return mModelsFactory.provideCallRepository();
    }

    @Override
    String provideTag() {
        return "CommonExecutors";
    }

    @Override
    void onForegroundCallChangedInternal(CallModel newForeground) {
        requestSystemKeyEvent();
        manageDialpad();

    }

    @Override
    void onBackgroundCallChangedInternal(CallModel newBackground) {
    }

    @Override
    public void onCallAudioStateChanged(CallAudioState audioState) {
    }

    @Override
    public void onStateChanged(CallModel call) {
        requestSystemKeyEvent();
        manageDialpad();

    }

    @Override
    public void onCallModelDetailsChanged(CallModel call){

    }

    @Override
    public void onCallModelExtrasChanged(CallModel call) {
        manageDialpad();
    }

    @Override
    public void onVideoProfileStateChanged(CallModel call) {
        manageDialpad();
    }

    private void manageDialpad() {
        Optional.ofNullable(mDialpadExecutor).ifPresent(DialpadExecutor::executeManageDialpad);
    }

    private void requestSystemKeyEvent() {
        // Gets its executor through the provider, which builds it on first use, so this step does
        // not depend on an earlier provider call.
        Optional.of(provideRequestSystemKeyEventExecutor())
                .ifPresent(RequestSystemKeyEventExecutor::executeRequestSystemKeyEvent);
    }

    @Override
    public SaLoggingControlExecutor provideSaLoggingControlExecutor() {
        if (mSaLoggingControlExecutor == null) {
            mSaLoggingControlExecutor = (SaLoggingControlExecutor) registerExecutorLifecycle(
                    new SaLoggingControlExecutorImpl(mModelsFactory));
        }
        return mSaLoggingControlExecutor;
    }

    @Override
    public DialpadExecutor provideDialpadExecutor() {
        if (mDialpadExecutor == null) {
            Logger.dbg(TAG, "create provideDialpadExecutor");
            registerExecutorLifecycle(mDialpadExecutor = new DialpadExecutorImpl(mViewModelContext));
        }
        return mDialpadExecutor;
    }

    @Override
    public RequestSystemKeyEventExecutor provideRequestSystemKeyEventExecutor() {
        if (mRequestSystemKeyEventExecutor == null) {
            mRequestSystemKeyEventExecutor = (RequestSystemKeyEventExecutor) registerExecutorLifecycle(
                    new RequestSystemKeyEventExecutorImpl(mModelsFactory));
        }
        return mRequestSystemKeyEventExecutor;
    }
}
