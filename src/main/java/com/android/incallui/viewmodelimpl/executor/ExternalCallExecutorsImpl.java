/*
 * Groups the view-model executors that drive the in-call screen for external calls, reading call
 * data from the external call repository. Each executor is built lazily by its provide method,
 * registered with the executor lifecycle and cached in a field until teardown unregisters and
 * clears it. Foreground-call changes and this class's own call-event methods fan out to a fixed
 * set of private refresh helpers. Each helper does nothing while its executor has not yet been
 * provided, except the delayed-finish step, which creates its executor on demand. A separate
 * background listener refreshes only the secondary caller info.
 */
package com.android.incallui.viewmodelimpl.executor;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.common.LogStringUtils;
import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.context.ViewModelContext;
import com.android.incallui.viewmodel.executor.ExternalCallExecutors;
import com.android.incallui.viewmodel.executor.card.CallCardStateTransitionExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayCallStateExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayCallerInfoExecutor;
import com.android.incallui.viewmodel.executor.external.DisplayOtherExternalCallStateExecutor;
import com.android.incallui.viewmodel.executor.external.PullExternalCallExecutor;
import com.android.incallui.viewmodel.executor.screencontrol.DelayedFinishExecutor;
import com.android.incallui.viewmodel.executor.screencontrol.FullScreenStartFinishExecutor;
import com.android.incallui.viewmodel.executor.screencontrol.FullScreenUiStateExecutor;
import com.android.incallui.viewmodelimpl.common.CallEventListenerAdapter;
import com.android.incallui.viewmodelimpl.executor.external.CallCardStateTransitionExternalExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.external.DelayedFinishExternalExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.external.DisplayCallStateExternalExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.external.DisplayCallerInfoExternalExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.external.DisplayOtherExternalCallStateExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.external.ExternalFullScreenStartFinishExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.external.ExternalFullScreenUiStateExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.external.PullExternalCallExecutorImpl;

import java.util.Optional;

/**
 * Executors class which contains executors related to external calls.
 */
public class ExternalCallExecutorsImpl extends BaseExecutorsImpl implements ExternalCallExecutors {

    /**
     * Cached executors. Each stays null until its provide method runs and is set back to null in
     * onTearDown, and the private helpers below test for that null before calling into it.
     */
    private DisplayCallerInfoExecutor mDisplayCallerInfoExternalExecutor;
    private DisplayCallStateExecutor mDisplayCallStateExternalExecutor;
    private PullExternalCallExecutor mPullExternalCallExecutor;
    private DisplayOtherExternalCallStateExecutor mDisplayOtherExternalCallStateExecutor;
    private FullScreenStartFinishExecutor mStartExternalFullScreenExecutor;
    private DelayedFinishExecutor mDelayedFinishExecutor;
    private CallCardStateTransitionExecutor mCallCardStateTransitionExternalExecutor;
    private FullScreenUiStateExecutor mExternalFullScreenUiStateExecutorImpl;

    /**
     * Listener handed out by provideBackgroundCallEventListener. Each of its five callbacks
     * ignores which model changed and refreshes only the secondary caller info, whereas the
     * same-named methods of this class refresh primary caller info and call state.
     */
    private final CallEventListenerAdapter mBackgroundCallEventListener =
            new CallEventListenerAdapter() {
                @Override
                public void onStateChanged(CallModel callModel) {
                    displaySecondaryCallerInfo();
                }

                @Override
                public void onConferenceDetailsChanged(CallModel callModel) {
                    displaySecondaryCallerInfo();
                }

                @Override
                public void onCallModelDetailsChanged(CallModel callModel) {
                    displaySecondaryCallerInfo();
                }

                @Override
                public void onCallModelExtrasChanged(CallModel callModel) {
                    displaySecondaryCallerInfo();
                }

                @Override
                public void onWearableClientStateChanged(CallModel callModel) {
                    displaySecondaryCallerInfo();
                }
            };

    public ExternalCallExecutorsImpl(ViewModelContext viewModelContext,
            ViewModelsManager.ViewModelsManagerInterface viewModelsManager) {
        super(viewModelContext, viewModelsManager);
    }

    @Override
    CallModel.CallEventListener provideBackgroundCallEventListener() {
        return mBackgroundCallEventListener;
    }

    /**
     * Supplies the external call repository, not the general call repository that
     * ScreenControlExecutorsImpl returns.
     */
    @Override
    CallDataSource provideCallRepository() {
        return mModelsFactory.provideExternalCallRepository();
    }

    @Override
    protected void onSetUp() {
        super.onSetUp();

        // Creating the pull executor here means updatePullExternalCallButtonState acts on the
        // first call event after setup; the other executors wait for their provide methods to be
        // called.
        providePullExternalCallExecutor();
    }

    @Override
    protected void onTearDown() {
        super.onTearDown();

        // Only executors that were actually created are unregistered; Optional.ofNullable skips
        // fields that are still null.
        Optional.ofNullable(mDisplayCallerInfoExternalExecutor)
                .ifPresent(this::unregisterExecutorLifecycle);
        Optional.ofNullable(mDisplayCallStateExternalExecutor)
                .ifPresent(this::unregisterExecutorLifecycle);
        Optional.ofNullable(mPullExternalCallExecutor)
                .ifPresent(this::unregisterExecutorLifecycle);
        Optional.ofNullable(mDisplayOtherExternalCallStateExecutor)
                .ifPresent(this::unregisterExecutorLifecycle);
        Optional.ofNullable(mStartExternalFullScreenExecutor)
                .ifPresent(this::unregisterExecutorLifecycle);
        Optional.ofNullable(mDelayedFinishExecutor)
                .ifPresent(this::unregisterExecutorLifecycle);
        Optional.ofNullable(mCallCardStateTransitionExternalExecutor)
                .ifPresent(this::unregisterExecutorLifecycle);
        Optional.ofNullable(mExternalFullScreenUiStateExecutorImpl)
                .ifPresent(this::unregisterExecutorLifecycle);

        // Clearing the fields turns the helpers back into no-ops and makes the next provide call
        // build and register a fresh executor rather than return one already unregistered.
        mDisplayCallerInfoExternalExecutor = null;
        mDisplayCallStateExternalExecutor = null;
        mPullExternalCallExecutor = null;
        mDisplayOtherExternalCallStateExecutor = null;
        mStartExternalFullScreenExecutor = null;
        mDelayedFinishExecutor = null;
        mCallCardStateTransitionExternalExecutor = null;
        mExternalFullScreenUiStateExecutorImpl = null;
    }

    /**
     * Runs the widest refresh: delayed finish, call state, other-external state, primary caller
     * info, card transition and pull button. This method and onBackgroundCallChangedInternal are
     * the only paths that update the call card state transition.
     */
    @Override
    void onForegroundCallChangedInternal(CallModel callModel) {
        Logger.dbg(TAG, "onForegroundCallChangedInternal, "
                + LogStringUtils.callModelBasicToString(callModel));

        delayedFinish();
        displayCallState();
        displayOtherExternalCallState();
        displayPrimaryCallerInfo();
        updateCallCardStateTransition();
        updatePullExternalCallButtonState();
    }

    @Override
    void onBackgroundCallChangedInternal(CallModel callModel) {
        Logger.dbg(TAG, "onBackgroundCallChangedInternal, "
                + LogStringUtils.callModelBasicToString(callModel));

        // A background change refreshes secondary caller info but leaves primary info, call state
        // and delayed finish alone.
        displaySecondaryCallerInfo();
        displayOtherExternalCallState();
        updateCallCardStateTransition();
        updatePullExternalCallButtonState();
    }

    @Override
    public void onStateChanged(CallModel callModel) {
        Logger.dbg(TAG, "onStateChanged, " + LogStringUtils.callModelBasicToString(callModel));

        // delayedFinish is the one helper that creates its executor when it is missing, so a state
        // change always reaches a delayed-finish executor.
        delayedFinish();
        displayCallState();
        displayOtherExternalCallState();
        displayPrimaryCallerInfo();
        updatePullExternalCallButtonState();
    }

    /**
     * Unlike details and extras changes, a conference change leaves the pull button state
     * untouched.
     */
    @Override
    public void onConferenceDetailsChanged(CallModel callModel) {
        Logger.dbg(TAG, "onConferenceDetailsChanged, "
                + LogStringUtils.callModelBasicToString(callModel));

        displayCallState();
        displayOtherExternalCallState();
        displayPrimaryCallerInfo();
    }

    @Override
    public void onCallModelDetailsChanged(CallModel callModel) {
        Logger.dbg(TAG, "onCallModelDetailsChanged, "
                + LogStringUtils.callModelBasicToString(callModel));

        displayCallState();
        displayOtherExternalCallState();
        displayPrimaryCallerInfo();
        updatePullExternalCallButtonState();
    }

    @Override
    public void onCallModelExtrasChanged(CallModel callModel) {
        Logger.dbg(TAG, "onCallModelExtrasChanged, "
                + LogStringUtils.callModelBasicToString(callModel));

        displayCallState();
        displayOtherExternalCallState();
        displayPrimaryCallerInfo();
        updatePullExternalCallButtonState();
    }

    /**
     * Video profile changes affect only the call-state displays, not caller info or the pull
     * button.
     */
    @Override
    public void onVideoProfileStateChanged(CallModel callModel) {
        Logger.dbg(TAG, "onVideoProfileStateChanged, "
                + LogStringUtils.callModelBasicToString(callModel));

        displayCallState();
        displayOtherExternalCallState();
    }

    /**
     * Logs the wearable client state itself instead of the call summary and refreshes only the
     * primary caller info; the background listener handles the same event for the secondary info.
     */
    @Override
    public void onWearableClientStateChanged(CallModel callModel) {
        Logger.dbg(TAG, "onWearableClientStateChanged, "
                + callModel.getWearableClientState());

        displayPrimaryCallerInfo();
    }

    /**
     * Both caller-info helpers share one executor and pick primary or secondary by the method they
     * invoke; neither runs before provideDisplayCallerInfoExternalExecutor has been called.
     */
    private void displayPrimaryCallerInfo() {
        Optional.ofNullable(mDisplayCallerInfoExternalExecutor)
                .ifPresent(DisplayCallerInfoExecutor::executeDisplayPrimaryCallerInfo);
    }

    private void displaySecondaryCallerInfo() {
        Optional.ofNullable(mDisplayCallerInfoExternalExecutor)
                .ifPresent(DisplayCallerInfoExecutor::executeDisplaySecondaryCallerInfo);
    }

    private void displayCallState() {
        Optional.ofNullable(mDisplayCallStateExternalExecutor)
                .ifPresent(DisplayCallStateExecutor::executeDisplayCallState);
    }

    private void updatePullExternalCallButtonState() {
        Optional.ofNullable(mPullExternalCallExecutor)
                .ifPresent(PullExternalCallExecutor::executeUpdateButtonState);
    }

    private void displayOtherExternalCallState() {
        Optional.ofNullable(mDisplayOtherExternalCallStateExecutor)
                .ifPresent(DisplayOtherExternalCallStateExecutor
                        ::executeDisplayOtherExternalCallState);
    }

    /**
     * Goes through provideDelayedFinishExecutor rather than the field, so the first call creates
     * and registers the executor.
     */
    private void delayedFinish() {
        provideDelayedFinishExecutor().executeDelayedFinish();
    }

    private void updateCallCardStateTransition() {
        Optional.ofNullable(mCallCardStateTransitionExternalExecutor)
                .ifPresent(CallCardStateTransitionExecutor::executeChangeCallCardStateTransition);
    }

    /**
     * Lazily builds the executor from the models factory, registers it, and casts the value that
     * registerExecutorLifecycle returns back to the executor type before caching it. Repeated
     * calls return the cached instance until teardown.
     */
    @Override
    public DisplayCallerInfoExecutor provideDisplayCallerInfoExternalExecutor() {
        if (mDisplayCallerInfoExternalExecutor == null) {
            mDisplayCallerInfoExternalExecutor = (DisplayCallerInfoExecutor) registerExecutorLifecycle(
                    new DisplayCallerInfoExternalExecutorImpl(mModelsFactory));
        }
        return mDisplayCallerInfoExternalExecutor;
    }

    @Override
    public DisplayCallStateExecutor provideDisplayCallStateExternalExecutor() {
        if (mDisplayCallStateExternalExecutor == null) {
            mDisplayCallStateExternalExecutor = (DisplayCallStateExecutor) registerExecutorLifecycle(
                    new DisplayCallStateExternalExecutorImpl(mModelsFactory));
        }
        return mDisplayCallStateExternalExecutor;
    }

    /**
     * Unlike the other executors in this class, this one is built from the view-model context
     * instead of the models factory.
     */
    @Override
    public PullExternalCallExecutor providePullExternalCallExecutor() {
        if (mPullExternalCallExecutor == null) {
            mPullExternalCallExecutor = (PullExternalCallExecutor) registerExecutorLifecycle(
                    new PullExternalCallExecutorImpl(mViewModelContext));
        }
        return mPullExternalCallExecutor;
    }

    @Override
    public DisplayOtherExternalCallStateExecutor provideDisplayOtherExternalCallStateExecutor() {
        if (mDisplayOtherExternalCallStateExecutor == null) {
            mDisplayOtherExternalCallStateExecutor = (DisplayOtherExternalCallStateExecutor) registerExecutorLifecycle(
                    new DisplayOtherExternalCallStateExecutorImpl(mModelsFactory));
        }
        return mDisplayOtherExternalCallStateExecutor;
    }

    @Override
    public FullScreenStartFinishExecutor provideFullScreenStartFinishExecutor() {
        if (mStartExternalFullScreenExecutor == null) {
            mStartExternalFullScreenExecutor = (FullScreenStartFinishExecutor) registerExecutorLifecycle(
                    new ExternalFullScreenStartFinishExecutorImpl(mModelsFactory));
        }
        return mStartExternalFullScreenExecutor;
    }

    @Override
    public DelayedFinishExecutor provideDelayedFinishExecutor() {
        if (mDelayedFinishExecutor == null) {
            mDelayedFinishExecutor = (DelayedFinishExecutor) registerExecutorLifecycle(
                    new DelayedFinishExternalExecutorImpl(mModelsFactory));
        }
        return mDelayedFinishExecutor;
    }

    @Override
    public CallCardStateTransitionExecutor provideCallCardStateTransitionExecutor() {
        if (mCallCardStateTransitionExternalExecutor == null) {
            mCallCardStateTransitionExternalExecutor = (CallCardStateTransitionExecutor) registerExecutorLifecycle(
                    new CallCardStateTransitionExternalExecutorImpl(mModelsFactory));
        }
        return mCallCardStateTransitionExternalExecutor;
    }

    /**
     * Built without the models factory. The shared view-model data observer is injected before the
     * executor is registered, so it is fully wired when registration happens. Unlike
     * ScreenControlExecutorsImpl, this method does not publish the executor's live data to the
     * shared observer.
     */
    @Override
    public FullScreenUiStateExecutor provideExternalFullScreenUiStateExecutor() {
        if (mExternalFullScreenUiStateExecutorImpl == null) {
            mExternalFullScreenUiStateExecutorImpl = new ExternalFullScreenUiStateExecutorImpl();
            mExternalFullScreenUiStateExecutorImpl.injectSharedViewModelDataObserver(
                    getViewModelsManagerInterface().getSharedViewModelDataObserver());

            registerExecutorLifecycle(mExternalFullScreenUiStateExecutorImpl);
        }

        return mExternalFullScreenUiStateExecutorImpl;
    }

    /**
     * Fixed name identifying this executor group.
     */
    @Override
    String provideTag() {
        return "ExternalCallExecutors";
    }
}
