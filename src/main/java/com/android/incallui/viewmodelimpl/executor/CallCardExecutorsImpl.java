/*
 * Routes call events to the call-card display executors, all reached through a factory that is
 * built with this holder. Foreground changes and call events on the current call refresh a chosen
 * mix of steps: the state transition, primary caller info, call state, talking time, verification,
 * end-call text, wearable connection and component info. A separate listener for the background
 * call only refreshes the secondary caller info. The caller-info and transition steps call their
 * executors without a null check, while every other step is skipped when the factory returns no
 * executor.
 */
package com.android.incallui.viewmodelimpl.executor;

import android.telecom.CallAudioState;

import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.context.ViewModelContext;
import com.android.incallui.viewmodel.executor.CallCardExecutorFactory;
import com.android.incallui.viewmodel.executor.CallCardExecutors;
import com.android.incallui.viewmodel.executor.card.DisplayAnsweringEndCallTextExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayCallComponentInfoExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayCallStateExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayTalkingTimeExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayWearableConnectionExecutor;
import com.android.incallui.viewmodel.executor.card.VerificationStatusExecutor;
import com.android.incallui.viewmodelimpl.common.CallEventListenerAdapter;

import java.util.Optional;

public class CallCardExecutorsImpl extends BaseExecutorsImpl implements CallCardExecutors {
    /**
     * Built in the constructor and used by every display helper below.
     */
    private CallCardExecutorFactory mCallCardExecutorFactory;

    public CallCardExecutorsImpl(ViewModelContext viewModelContext,
            ViewModelsManager.ViewModelsManagerInterface viewModelManager) {
        super(viewModelContext, viewModelManager);
        // Gives the factory a reference to this holder.
        mCallCardExecutorFactory = new CallCardExecutorFactoryImpl(this);
    }

    /**
     * Listens to the background call: its state, conference, details, extras and wearable-client
     * changes each refresh only the secondary caller info, and video profile changes do nothing.
     */
    private final CallEventListenerAdapter mBackgroundCallEventListener =
            new CallEventListenerAdapter() {
                @Override
                public void onStateChanged(CallModel call) {
                    displaySecondaryCallerInfo();
                }

                @Override
                public void onConferenceDetailsChanged(CallModel call) {
                    displaySecondaryCallerInfo();
                }

                @Override
                public void onCallModelDetailsChanged(CallModel call) {
                    displaySecondaryCallerInfo();
                }

                @Override
                public void onCallModelExtrasChanged(CallModel call) {
                    displaySecondaryCallerInfo();
                }

                @Override
                public void onWearableClientStateChanged(final CallModel call) {
                    displaySecondaryCallerInfo();
                }

                @Override
                public void onVideoProfileStateChanged(CallModel call){
                }
            };

    @Override
    CallModel.CallEventListener provideBackgroundCallEventListener() {
        return mBackgroundCallEventListener;
    }

    @Override
    CallDataSource provideCallRepository() {
        // Call data comes from the repository supplied by the inherited models factory.
        return mModelsFactory.provideCallRepository();
    }

    @Override
    protected void onSetUp() {
        super.onSetUp();
    }

    @Override
    String provideTag() {
        return "CallCardExecutors";
    }

    @Override
    void onForegroundCallChangedInternal(CallModel newForeground) {
        updateCallCardStateTransition();
        requestCompanionPrimaryCallerInfo();
        displayPrimaryCallerInfo();

        displayCallState();
        displayTalkingTime();
        displayVerificationStatus();
        displayAnsweringEndCallText();
        updateWearableConnectionExecutor();
        displayCallComponentInfoData();
    }

    @Override
    void onBackgroundCallChangedInternal(CallModel newBackground) {
        updateCallCardStateTransition();
        displaySecondaryCallerInfo();
        displayTalkingTime();
    }

    @Override
    public void onCallAudioStateChanged(CallAudioState audioState) {
    }

    @Override
    public void onStateChanged(CallModel call) {
        updateCallCardStateTransition();
        requestCompanionPrimaryCallerInfo();

        displayCallState();
        displayTalkingTime();
        displayPrimaryCallerInfo();
        displayVerificationStatus();
        displayAnsweringEndCallText();
        showConnectedToPhone();
        displayConnection();
    }

    @Override
    public void onConferenceDetailsChanged(CallModel call) {
        updateCallCardStateTransition();
        requestCompanionPrimaryCallerInfo();
        displayPrimaryCallerInfo();
    }

    @Override
    public void onCallModelDetailsChanged(CallModel call){
        displayCallState();
        displayPrimaryCallerInfo();
        displayTalkingTime();
        displayAnsweringEndCallText();
    }

    @Override
    public void onCallModelExtrasChanged(CallModel call) {
        updateCallCardStateTransition();

        displayCallState();
        displayPrimaryCallerInfo();
        displayVerificationStatus();
        displayTalkingTime();
        displayAnsweringEndCallText();
        showConnectedToPhone();
        displayConnection();
        updateWearableConnectionExecutor();
        displayCallComponentInfoData();
    }

    @Override
    public void onVideoProfileStateChanged(CallModel call){
        updateCallCardStateTransition();
        displayCallState();
    }

    @Override
    public void onLineCtrlEventReceived(CallModel call){
    }

    @Override
    public void onWearableClientStateChanged(final CallModel call) {
        requestCompanionPrimaryCallerInfo();
        displayPrimaryCallerInfo();
        updateWearableConnectionExecutor();
        displayAnsweringEndCallText();
    }

    @Override
    public CallCardExecutorFactory getCallCardExecutorFactory() {
        return mCallCardExecutorFactory;
    }

    /**
     * The three caller-info helpers and the transition helper call whatever the factory's create
     * method returns, without a null check.
     */
    private void displayPrimaryCallerInfo() {
        mCallCardExecutorFactory.createDisplayCallerInfoExecutor()
                .executeDisplayPrimaryCallerInfo();
    }

    private void displaySecondaryCallerInfo() {
        mCallCardExecutorFactory.createDisplayCallerInfoExecutor()
                .executeDisplaySecondaryCallerInfo();
    }

    private void requestCompanionPrimaryCallerInfo() {
        mCallCardExecutorFactory.createDisplayCallerInfoExecutor()
                .executeRequestCompanionPrimaryCallerInfo();
    }

    /**
     * The remaining helpers wrap the factory's get result in Optional, so a null executor makes
     * that step a silent no-op.
     */
    private void displayCallState() {
        Optional.ofNullable(mCallCardExecutorFactory.getDisplayCallStateExecutor())
                .ifPresent(DisplayCallStateExecutor::executeDisplayCallState);
    }

    private void displayTalkingTime() {
        Optional.ofNullable(mCallCardExecutorFactory.getDisplayTalkingTimeExecutor())
                .ifPresent(DisplayTalkingTimeExecutor::executeDisplayTalkingTime);
    }

    private void displayVerificationStatus() {
        Optional.ofNullable(mCallCardExecutorFactory.getVerificationStatusExecutor())
                .ifPresent(VerificationStatusExecutor::executeVerificationStatus);
    }

    private void updateCallCardStateTransition() {
        mCallCardExecutorFactory.createCallCardStateTransitionExecutor()
                .executeChangeCallCardStateTransition();
    }

    private void displayAnsweringEndCallText() {
        Optional.ofNullable(mCallCardExecutorFactory.getDisplayAnsweringEndCallTextExecutor())
                .ifPresent(DisplayAnsweringEndCallTextExecutor::executeDisplayAnsweringEndCallText);
    }

    /**
     * The three wearable helpers share one executor and differ only in the action they run on it.
     */
    private void showConnectedToPhone() {
        Optional.ofNullable(mCallCardExecutorFactory.getDisplayWearableConnectionExecutor())
                .ifPresent(DisplayWearableConnectionExecutor::executeShowConnectedToPhone);
    }

    private void displayConnection() {
        Optional.ofNullable(mCallCardExecutorFactory.getDisplayWearableConnectionExecutor())
                .ifPresent(DisplayWearableConnectionExecutor::executeDisplayConnection);
    }

    private void updateWearableConnectionExecutor() {
        Optional.ofNullable(mCallCardExecutorFactory.getDisplayWearableConnectionExecutor())
                .ifPresent(DisplayWearableConnectionExecutor::changeAndUpdate);
    }

    private void displayCallComponentInfoData() {
        Optional.ofNullable(mCallCardExecutorFactory.getDisplayCallComponentInfoExecutor())
                .ifPresent(DisplayCallComponentInfoExecutor::executeDisplayCallComponentInfo);
    }

}
