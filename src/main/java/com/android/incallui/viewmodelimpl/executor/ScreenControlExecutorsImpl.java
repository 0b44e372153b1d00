/*
 * Groups the executors that start, finish and save the state of the full-screen in-call activity,
 * using the general call repository. As in the external group, each executor is created lazily by
 * its provide method and cached, and most are also registered with the executor lifecycle. Setup
 * eagerly creates the start/finish executor. Call events trigger CMC fullscreen finishing, delayed
 * finish and finishing after an accepted call. Teardown releases only a disabled delayed-finish
 * executor, so the setup-wizard check is repeated on the next request.
 */
package com.android.incallui.viewmodelimpl.executor;

import android.telecom.CallAudioState;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.constants.ViewModelDataIds;
import com.android.incallui.viewmodel.context.ViewModelContext;
import com.android.incallui.viewmodel.executor.ScreenControlExecutors;
import com.android.incallui.viewmodel.executor.screencontrol.CmcFinishFullscreenExecutor;
import com.android.incallui.viewmodel.executor.screencontrol.DelayedFinishExecutor;
import com.android.incallui.viewmodel.executor.screencontrol.FullScreenStartFinishExecutor;
import com.android.incallui.viewmodel.executor.screencontrol.FullScreenUiStateExecutor;
import com.android.incallui.viewmodel.executor.screencontrol.SaveConfigurationExecutor;
import com.android.incallui.viewmodel.executor.shared.SharedViewModelDataObserver;
import com.android.incallui.viewmodelimpl.common.CallEventListenerAdapter;
import com.android.incallui.viewmodelimpl.executor.screencontrol.CmcFinishFullscreenExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.screencontrol.DelayedFinishExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.screencontrol.DisabledDelayedFinishExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.screencontrol.FullScreenStartFinishExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.screencontrol.FullScreenUiStateExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.screencontrol.SaveConfigurationExecutorImpl;

import java.util.Optional;

/**
 * Executors class which contains executors related to screen (activity) control.
 */
public class ScreenControlExecutorsImpl extends BaseExecutorsImpl implements
        ScreenControlExecutors {

    private FullScreenUiStateExecutor mFullScreenUiStateExecutor;
    private SaveConfigurationExecutor mSaveConfigurationExecutor;
    private FullScreenStartFinishExecutor mFullScreenStartFinishExecutor;
    private CmcFinishFullscreenExecutor mCmcFinishFullscreenExecutor;
    private DelayedFinishExecutor mDelayedFinishExecutor;

    /**
     * An adapter with no overrides, so background call events cause no screen-control action here.
     */
    private final CallEventListenerAdapter mBackgroundCallEventListener =
            new CallEventListenerAdapter() { };

    public ScreenControlExecutorsImpl(ViewModelContext viewModelContext,
            ViewModelsManager.ViewModelsManagerInterface viewModelsManager) {
        super(viewModelContext, viewModelsManager);
    }

    @Override
    CallModel.CallEventListener provideBackgroundCallEventListener() {
        return mBackgroundCallEventListener;
    }

    @Override
    CallDataSource provideCallRepository() {
        return mModelsFactory.provideCallRepository();
    }

    @Override
    protected void onSetUp() {
        Logger.d(TAG, "onSetUp");

        provideFullScreenStartFinishExecutor();
    }

    @Override
    protected void onTearDown() {
        Logger.d(TAG, "onTearDown");

        // Only the disabled variant is released. Dropping it lets the next
        // provideDelayedFinishExecutor call re-read the setup wizard setting, for example to pick
        // DelayedFinishExecutorImpl once setup has completed. The other cached executors stay in
        // place.
        if (mDelayedFinishExecutor instanceof DisabledDelayedFinishExecutorImpl) {
            unregisterExecutorLifecycle(mDelayedFinishExecutor);
            mDelayedFinishExecutor = null;
        }
    }

    @Override
    public void onCallAudioStateChanged(CallAudioState callAudioState) {
        // no-op
    }

    /**
     * A foreground change runs CMC fullscreen finishing first, then the delayed finish, then
     * finishing after an accepted call; each provide call creates its executor if it is missing.
     */
    @Override
    void onForegroundCallChangedInternal(CallModel callModel) {
        finishFullscreenOnCmc();
        delayedFinish();
        provideFullScreenStartFinishExecutor().finishActivityAfterAcceptCallIfNeeded();
    }

    @Override
    void onBackgroundCallChangedInternal(CallModel callModel) {
        // no-op
    }

    /**
     * State changes skip the CMC step, which runs only on a foreground change or an extras change.
     */
    @Override
    public void onStateChanged(CallModel callModel) {
        delayedFinish();
        provideFullScreenStartFinishExecutor().finishActivityAfterAcceptCallIfNeeded();
    }

    @Override
    public void onCallModelExtrasChanged(CallModel callModel) {
        finishFullscreenOnCmc();
    }

    @Override
    public void onWearableClientStateChanged(CallModel callModel) {
        provideFullScreenStartFinishExecutor().handleOnWearableClientStateChanged();
    }

    private void finishFullscreenOnCmc() {
        provideCmcFinishFullscreenExecutor().executeFinishFullscreenOnCmc();
    }

    private void delayedFinish() {
        // provideDelayedFinishExecutor always assigns and returns an executor, so Optional.of does
        // not throw here and the delayed finish always executes.
        Optional.of(provideDelayedFinishExecutor()).ifPresent(DelayedFinishExecutor::executeDelayedFinish);
    }

    /**
     * The executor's live data is published under FULL_SCREEN_UI_STATE before the observer is
     * injected into it. Both calls reach the same observer, since getSharedViewModelDataObserver
     * only forwards to the view models manager.
     */
    @Override
    public FullScreenUiStateExecutor provideFullScreenUiStateExecutor() {

        if (mFullScreenUiStateExecutor == null) {
            mFullScreenUiStateExecutor = new FullScreenUiStateExecutorImpl();

            getSharedViewModelDataObserver().addSharedLiveData(
                    ViewModelDataIds.FULL_SCREEN_UI_STATE,
                    mFullScreenUiStateExecutor.getFullScreenUiStateLiveData());

            mFullScreenUiStateExecutor.injectSharedViewModelDataObserver(
                    getViewModelsManagerInterface().getSharedViewModelDataObserver());

            registerExecutorLifecycle(mFullScreenUiStateExecutor);
        }
        return mFullScreenUiStateExecutor;
    }

    @Override
    public SaveConfigurationExecutor provideSaveConfigurationExecutor() {
        if (mSaveConfigurationExecutor == null) {
            mSaveConfigurationExecutor = new SaveConfigurationExecutorImpl();
            registerExecutorLifecycle(mSaveConfigurationExecutor);
        }

        return mSaveConfigurationExecutor;
    }

    @Override
    public FullScreenStartFinishExecutor provideFullScreenStartFinishExecutor() {
        if (mFullScreenStartFinishExecutor == null) {
            mFullScreenStartFinishExecutor = (FullScreenStartFinishExecutor) registerExecutorLifecycle(
                    new FullScreenStartFinishExecutorImpl(mModelsFactory));
        }

        return mFullScreenStartFinishExecutor;
    }

    /**
     * Created from the models factory and cached; this method does not pass it to
     * registerExecutorLifecycle.
     */
    @Override
    public CmcFinishFullscreenExecutor provideCmcFinishFullscreenExecutor() {
        if (mCmcFinishFullscreenExecutor == null) {
            mCmcFinishFullscreenExecutor = new CmcFinishFullscreenExecutorImpl(mModelsFactory);
        }
        return mCmcFinishFullscreenExecutor;
    }

    @Override
    public DelayedFinishExecutor provideDelayedFinishExecutor() {
        // The variant is chosen once, on first request: the disabled implementation if the setup
        // wizard is not complete, otherwise the normal one. The choice stays cached until
        // onTearDown clears a disabled instance.
        if (mDelayedFinishExecutor == null) {
            if (!mModelsFactory.provideSystemGlobalSettingRepository()
                    .getIsSetupWizardComplete()
                    .isEnabled()) {
                mDelayedFinishExecutor = (DelayedFinishExecutor) registerExecutorLifecycle(
                        new DisabledDelayedFinishExecutorImpl(mModelsFactory));
            } else {
                mDelayedFinishExecutor = (DelayedFinishExecutor) registerExecutorLifecycle(
                        new DelayedFinishExecutorImpl(mModelsFactory));
            }
        }
        return mDelayedFinishExecutor;
    }

    @Override
    String provideTag() {
        return "ScreenControlExecutors";
    }

    private SharedViewModelDataObserver getSharedViewModelDataObserver() {
        return getViewModelsManagerInterface().getSharedViewModelDataObserver();
    }
}
