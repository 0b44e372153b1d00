/*
 * Handles call-end screen control with no delay: when the foreground call is disconnected, the
 * full-screen activity is asked to finish straight away, and no timers are kept.
 * executeDelayedFinish and executeFinishIfDisconnected both finish only for a disconnected
 * foreground call, each reading that call by a different route. executeAttemptFinish finishes
 * unconditionally.
 */
package com.android.incallui.viewmodelimpl.executor.screencontrol;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallFlow;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.model.screen.ScreenDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenModel;
import com.android.incallui.viewmodel.executor.screencontrol.DelayedFinishExecutor;

import java.util.Optional;

public class DisabledDelayedFinishExecutorImpl implements DelayedFinishExecutor {
    private static final String TAG = "DisabledDelayedFinishExecutorImpl";

    private final CallDataSource mCallRepository;
    private final ScreenDataSource mScreenRepository;

    public DisabledDelayedFinishExecutorImpl(ModelsFactory modelsFactory) {
        mCallRepository = modelsFactory.provideCallRepository();
        mScreenRepository = modelsFactory.provideScreenRepository();
    }

    @Override
    public void executeDelayedFinish() {
        // Without a foreground call, or while it is not disconnected, nothing happens.
        getForegroundCallModel()
                .filter(model -> model.getCallModelState().isDisconnected())
                .ifPresent(model -> {
                    Logger.dbg(TAG, "executeDelayedFinish - finishActivity");
                    finishActivity();
                });
    }

    /**
     * Reads the foreground call through the call flow directly. The result is empty if the
     * repository, its call flow or the model is null.
     */
    private Optional<CallModel> getForegroundCallModel() {
        return Optional.ofNullable(mCallRepository)
                .map(CallDataSource::getCallFlow)
                .map(CallFlow::getForegroundCallModel);
    }

    private void finishActivity() {
        // Optional.of throws NullPointerException if the screen repository is null. A null
        // full-screen model only skips the request.
        Optional.of(mScreenRepository)
                .map(FullScreenDataSource::getFullScreenModel)
                .ifPresent(FullScreenModel::requestFinishActivity);
    }

    @Override
    public void executeAttemptFinish() {
        finishActivity();
    }

    @Override
    public void executeFinishIfDisconnected() {
        Optional.ofNullable(CallRepositoryUtils.getForegroundCallModel(mCallRepository))
                .map(CallModel::getCallModelState)
                .filter(CallModelState::isDisconnected)
                .ifPresent(callModelState -> finishActivity());
    }
}
