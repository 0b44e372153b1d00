/*
 * Routes dialog events from the call screen to button, call-card and screen-control executors, and
 * hands back those executors' dialog LiveData. setViewModelsManagerForDialogControlUi must run
 * first; until then every getter returns null and every handler only logs. RTT error and
 * deletion-guide dialogs go to the RTT executors, and waiting-call dialogs go to the answer-call
 * executor. The view model type given at construction is passed on when a waiting-call dialog is
 * dismissed.
 */
package com.android.incallui.viewmodelimpl.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.constants.ViewModelType;
import com.android.incallui.viewmodel.data.DialogDisplayData;
import com.android.incallui.viewmodel.data.WaitingCallData;
import com.android.incallui.viewmodel.executor.CallButtonExecutors;
import com.android.incallui.viewmodel.executor.CallCardExecutors;
import com.android.incallui.viewmodel.executor.ScreenControlExecutors;
import com.android.incallui.viewmodel.executor.button.AnswerCallExecutor;
import com.android.incallui.viewmodel.executor.button.RttChatExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayRttChatExecutor;
import com.android.incallui.viewmodel.ids.DialogTypeIds;
import com.android.incallui.viewmodel.ui.DialogControlUi;

import java.util.List;
import java.util.Optional;

/**
 * Dialog Control Ui Default Implement. Define the dialog control Ui to control various kinds of
 * dialogs on the PhoneCallScreen.
 */
public class DialogControlUiImpl implements DialogControlUi {
    private CallButtonExecutors mCallButtonExecutors;
    private CallCardExecutors mCallCardExecutors;
    private ScreenControlExecutors mScreenControlExecutors;

    /**
     * Fixed at construction; passed to executeDismissWaitingCallDialog and returned by
     * getViewModelType.
     */
    private ViewModelType mViewModelType;

    public DialogControlUiImpl(@NonNull ViewModelType viewModelType) {
        mViewModelType = viewModelType;
    }

    /**
     * Replaces all three executor groups, so calling it again switches every later lookup to the
     * new manager.
     */
    @Override
    public void setViewModelsManagerForDialogControlUi(@NonNull ViewModelsManager manager) {
        mCallButtonExecutors = manager.getCallButtonExecutors();
        mCallCardExecutors = manager.getCallCardExecutors();
        mScreenControlExecutors = manager.getScreenControlExecutors();
    }

    /**
     * Only two dialog types are routed; any other type is logged and ignored.
     */
    public void onDialogDismissed(@NonNull DialogTypeIds type) {
        Logger.dbg(getTag(), "onDialogDismissed" + type);
        switch (type) {
            case RTT_ERROR_MESSAGE:
                // The RTT error dialog is handled by the button-side RTT executor, while the
                // deletion guide below goes to the call-card RTT executor.
                Optional.ofNullable(provideRttChatExecutor()).ifPresent(
                        rttChatExecutor -> rttChatExecutor.executeDismissRttErrorMessage());
                break;
            case RTT_CHAT_DELETION_GUIDE:
                Optional.ofNullable(provideDisplayRttChatExecutor()).ifPresent(
                        displayRttChatExecutor -> displayRttChatExecutor
                                .onDismissDialogDisplayData()
                );
                break;
            default:
                break;
        }
    }

    private @Nullable RttChatExecutor provideRttChatExecutor() {
        return Optional.ofNullable(mCallButtonExecutors)
                .map(CallButtonExecutors::provideRttChatExecutor)
                .orElse(null);
    }

    /**
     * Returns null rather than an empty Optional when no executor is available, so observers must
     * null-check.
     */
    @Override
    public @Nullable LiveData<String> getRttErrorMessageLiveData() {
        return Optional.ofNullable(provideRttChatExecutor())
                .map(RttChatExecutor::getRttErrorMessageLiveData)
                .orElse(null);
    }

    private @Nullable DisplayRttChatExecutor provideDisplayRttChatExecutor() {
        return Optional.ofNullable(mCallCardExecutors)
                .map(CallCardExecutors::provideDisplayRttChatExecutor)
                .orElse(null);
    }

    @Override
    public @Nullable LiveData<DialogDisplayData> getRttMessageDeletionGuideDialogLiveData() {
        return Optional.ofNullable(provideDisplayRttChatExecutor())
                .map(DisplayRttChatExecutor::getDialogDisplayLiveData)
                .orElse(null);
    }

    /**
     * A declined deletion (isConfirmed false) does nothing, and the index is passed to the
     * executor unchanged.
     */
    @Override
    public void onRttMessageDeletionConfirmed(int messageCountIndex, boolean isConfirmed) {
        Logger.dbg(getTag(), "onRttMessageDeletionConfirmed - messageIndex : " + messageCountIndex
                + ", isConfirmed : " + isConfirmed);
        if (isConfirmed) {
            Optional.ofNullable(provideDisplayRttChatExecutor()).ifPresent(
                    displayRttChatExecutor -> displayRttChatExecutor
                            .executeDeleteRttMessage(messageCountIndex));
        }
    }

    /**
     * Shared lookup for every waiting-call getter and handler below; null when the button
     * executors are unset.
     */
    private @Nullable AnswerCallExecutor provideAnswerExecutor() {
        return Optional.ofNullable(mCallButtonExecutors)
                .map(CallButtonExecutors::provideAnswerCallExecutor)
                .orElse(null);
    }

    @Override
    public LiveData<List<WaitingCallData>> getWaitingCallDataLiveData() {
        return Optional.ofNullable(provideAnswerExecutor())
                .map(AnswerCallExecutor::getWaitingCallDataLiveData)
                .orElse(null);
    }

    /**
     * The LiveData carries a ViewModelType supplied by the answer-call executor; null when that
     * executor is missing.
     */
    @Override
    public LiveData<ViewModelType> getWaitingCallDialogShowLiveData() {
        return Optional.ofNullable(provideAnswerExecutor())
                .map(AnswerCallExecutor::getWaitingCallDialogViewModelType)
                .orElse(null);
    }

    public void onWaitingCallSelected(@NonNull WaitingCallData waitingCallData) {
        Logger.dbg(getTag(), "onWaitingCallSelected: " + waitingCallData.getType());
        Optional.ofNullable(provideAnswerExecutor()).ifPresent(
                answerExecutor -> answerExecutor.executeControlWaitingCall(waitingCallData));
    }

    /**
     * Acts only once the screen-control executors have been set; otherwise the launch is just
     * logged.
     */
    public void onFullScreenLaunch() {
        Logger.dbg(getTag(), "onFullScreenLaunch");
        if (mScreenControlExecutors != null) {
            mScreenControlExecutors.provideFullScreenStartFinishExecutor()
                    .executeFullScreenLaunch();
        }
    }

    @Override
    public void onWaitingCallDialogDismissed() {
        Logger.dbg(getTag(), "onWaitingCallDialogDismissed");
        // Hands over the type given at construction, so the executor receives the dismissing
        // screen's type.
        Optional.ofNullable(provideAnswerExecutor()).ifPresent(
                answerCallExecutor -> answerCallExecutor
                        .executeDismissWaitingCallDialog(mViewModelType));
    }

    public LiveData<Integer> getAnsweredVideoStateLiveData() {
        return Optional.ofNullable(provideAnswerExecutor())
                .map(AnswerCallExecutor::getAnsweredVideoStateLiveData)
                .orElse(null);
    }

    @Override
    public ViewModelType getViewModelType() {
        return mViewModelType;
    }

    /**
     * Constant tag used for every log line in this class.
     */
    private String getTag() {
        return "DialogControlUi";
    }
}
