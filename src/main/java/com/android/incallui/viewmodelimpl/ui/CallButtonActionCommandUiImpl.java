/*
 * Turns call-button actions into calls on executors taken from a ViewModelsManager.
 * setViewModelsManagerForActionCommandUi caches the executor groups. Each action then gets its
 * executor through a private provide helper, which returns null when the group is not set or
 * yields no executor, and the action is then skipped. So every action is a no-op before the
 * manager arrives. Reject and disconnect share one executor call, and decline-with-message uses
 * another call on that same executor.
 */
package com.android.incallui.viewmodelimpl.ui;

import android.os.Bundle;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.constants.ViewModelType;
import com.android.incallui.viewmodel.executor.BlockNumberExecutor;
import com.android.incallui.viewmodel.executor.CallButtonExecutors;
import com.android.incallui.viewmodel.executor.ExternalCallExecutors;
import com.android.incallui.viewmodel.executor.button.AnswerCallExecutor;
import com.android.incallui.viewmodel.executor.button.DisconnectCallExecutor;
import com.android.incallui.viewmodel.executor.button.RttChatExecutor;
import com.android.incallui.viewmodel.executor.button.SendMessageHandlerExecutor;
import com.android.incallui.viewmodel.executor.button.SendVoiceCallAgainExecutor;
import com.android.incallui.viewmodel.executor.button.UnholdControlExecutor;
import com.android.incallui.viewmodel.executor.button.ViewContactExecutor;
import com.android.incallui.viewmodel.ids.ButtonIds;
import com.android.incallui.viewmodel.ui.CallButtonActionCommandUi;

import java.util.Optional;

public class CallButtonActionCommandUiImpl implements CallButtonActionCommandUi {
    private static final String TAG = "CallButtonActionCommandUi";

    /**
     * Null until the manager is supplied; each provide helper checks it before use.
     */
    private CallButtonExecutors mCallButtonExecutors;
    private ExternalCallExecutors mExternalCallExecutors;

    /**
     * Package-private, so instances are created within this package, as ActionCommandUiImpl does.
     */
    CallButtonActionCommandUiImpl(ViewModelType type) {
        super();
    }

    @Override
    public void setViewModelsManagerForActionCommandUi(ViewModelsManager manager) {
        // The groups are read once and cached, and a later call replaces them. manager itself must
        // not be null, because it is dereferenced.
        mCallButtonExecutors = manager.getCallButtonExecutors();
        mExternalCallExecutors = manager.getExternalCallExecutors();
    }

    @Override
    public void onSendMessageHandlerOpened() {
        Logger.dbg(TAG, "onSendMessageHandlerOpened");
        // When no executor is available, this action only logs; no exception is thrown.
        Optional.ofNullable(provideSendMessageHandlerExecutor())
                .ifPresent(SendMessageHandlerExecutor::executeOpenSendMessageHandler);
    }

    @Override
    public void onSendMessageHandlerClosed() {
        Logger.dbg(TAG, "onSendMessageHandlerClosed");
        Optional.ofNullable(provideSendMessageHandlerExecutor())
                .ifPresent(SendMessageHandlerExecutor::executeCloseSendMessageHandler);
    }

    private SendMessageHandlerExecutor provideSendMessageHandlerExecutor() {
        // Example: with mCallButtonExecutors null, the Optional is empty and null is returned.
        // With the group set but its provider returning null, map yields empty and null is
        // returned. In both cases the caller skips the action.
        return Optional.ofNullable(mCallButtonExecutors)
                .map(CallButtonExecutors::provideSendMessageHandlerExecutor)
                .orElse(null);
    }

    @Override
    public void onDeclineWithMessage(String msg) {
        Logger.dbg(TAG, "onDeclineWithMessage : " + msg);
        // The lambda captures msg, which was already logged in full above, and passes it to the
        // reject call.
        Optional.ofNullable(provideDisconnectExecutor())
                .ifPresent(executor -> executor.executeRejectWithMessage(msg));
    }

    @Override
    public void onSendTrackEvent(Bundle extras) {
        // Only logs; nothing else is done here.
        Logger.dbg(TAG, "onSendTrackEvent");
    }

    private AnswerCallExecutor provideAnswerCallExecutor() {
        return Optional.ofNullable(mCallButtonExecutors)
                .map(CallButtonExecutors::provideAnswerCallExecutor)
                .orElse(null);
    }

    private RttChatExecutor provideRttChatExecutor() {
        return Optional.ofNullable(mCallButtonExecutors)
                .map(CallButtonExecutors::provideRttChatExecutor)
                .orElse(null);
    }

    private UnholdControlExecutor provideUnholdExecutor() {
        return Optional.ofNullable(mCallButtonExecutors)
                .map(CallButtonExecutors::provideUnholdControlExecutor)
                .orElse(null);
    }

    @Override
    public void onAcceptCall(boolean answerVideo, boolean answerSpeaker) {
        Logger.dbg(TAG, "onAcceptCall");
        // Both flags are captured by the lambda and passed through unchanged.
        Optional.ofNullable(provideAnswerCallExecutor())
                .ifPresent(executor -> executor.executeAnswerCall(answerVideo, answerSpeaker));
    }

    @Override
    public void onSendVoiceCallAgain(ButtonIds buttonIds) {
        // Unlike the other actions, this one logs nothing. buttonIds is passed to the executor as
        // is.
        Optional.ofNullable(provideSendVoiceCallAgainExecutor())
                .ifPresent(executor -> executor.executeSendVoiceCallAgain(buttonIds));
    }

    @Override
    public void onRejectCall() {
        Logger.dbg(TAG, "onRejectCall");
        // The same executor call as onDisconnectCall; the two differ only in their log text.
        Optional.ofNullable(provideDisconnectExecutor())
                .ifPresent(DisconnectCallExecutor::executeDisconnect);
    }

    @Override
    public void onDisconnectCall() {
        Logger.dbg(TAG, "onDisconnectCall");
        Optional.ofNullable(provideDisconnectExecutor())
                .ifPresent(DisconnectCallExecutor::executeDisconnect);
    }

    private DisconnectCallExecutor provideDisconnectExecutor() {
        return Optional.ofNullable(mCallButtonExecutors)
                .map(CallButtonExecutors::provideDisconnectExecutor)
                .orElse(null);
    }

    @Override
    public void onUnholdCall() {
        // The log text is not the method name, so look for onResumeClicked when tracing this
        // action.
        Logger.dbg(TAG, "onResumeClicked");
        Optional.ofNullable(provideUnholdExecutor())
                .ifPresent(UnholdControlExecutor::executeUnhold);
    }

    @Override
    public void onShowRttChatByUser() {
        Logger.dbg(TAG, "onShowRttChatByUser");
        Optional.ofNullable(provideRttChatExecutor())
                .ifPresent(RttChatExecutor::executeShowRttChatByUser);
    }

    @Override
    public void onAddContact() {
        Logger.dbg(TAG, "onAddContact");
        // Adding and viewing a contact share one executor, fetched again on each call.
        Optional.ofNullable(provideViewContactExecutor())
                .ifPresent(ViewContactExecutor::executeAddContact);
    }

    @Override
    public void onViewContact() {
        Logger.dbg(TAG, "onViewContact");
        Optional.ofNullable(provideViewContactExecutor())
                .ifPresent(ViewContactExecutor::executeViewContact);
    }

    private ViewContactExecutor provideViewContactExecutor() {
        return Optional.ofNullable(mCallButtonExecutors)
                .map(CallButtonExecutors::provideViewContactExecutor)
                .orElse(null);
    }

    @Override
    public void onBlockNumber() {
        Logger.dbg(TAG, "onBlockNumber");
        // Skipped without logging more when the group has no block-number executor.
        Optional.ofNullable(provideBlockNumberExecutor())
                .ifPresent(BlockNumberExecutor::executeBlockNumber);
    }

    private BlockNumberExecutor provideBlockNumberExecutor() {
        return Optional.ofNullable(mCallButtonExecutors)
                .map(CallButtonExecutors::provideBlockNumberExecutor)
                .orElse(null);
    }

    private SendVoiceCallAgainExecutor provideSendVoiceCallAgainExecutor() {
        return Optional.ofNullable(mCallButtonExecutors)
                .map(CallButtonExecutors::provideSendVoiceCallAgainExecutor)
                .orElse(null);
    }

    @Override
    public void onHideRttChat() {
        Logger.dbg(TAG, "onHideRttChat");
        // Show, hide and downgrade-to-voice all use the RTT chat executor, each fetched on demand.
        Optional.ofNullable(provideRttChatExecutor())
                .ifPresent(RttChatExecutor::executeHideRttChat);
    }

    @Override
    public void onRttDowngradeToVoice() {
        Logger.dbg(TAG, "onRttDowngradeToVoice");
        // Runs the voice downgrade only if an RTT chat executor is available at the moment of the
        // call.
        Optional.ofNullable(provideRttChatExecutor())
                .ifPresent(RttChatExecutor::executeDowngradeToVoice);
    }
}
