/*
 * Implements the full ActionCommandUi interface as a facade, forwarding each UI action to one of
 * four narrower handlers built in the constructor. Call-card actions cover RTT text, caller info
 * and emoji or handwriting input. Call-button actions cover call control, contacts and messages.
 * Common actions cover DTMF, the dialpad, touch history and UI events, and screen-control actions
 * cover full screen. setViewModelsManagerForActionCommandUi hands the same manager to all four.
 * Only two methods do more than forward: onBackPressed goes through the dialpad-hide path, and
 * onUnholdCall follows the unhold command with an unhold UI event.
 */
package com.android.incallui.viewmodelimpl.ui;

import android.os.Bundle;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.constants.ViewModelType;
import com.android.incallui.viewmodel.ids.ButtonIds;
import com.android.incallui.viewmodel.ids.TouchHistoryIds;
import com.android.incallui.viewmodel.ui.ActionCommandUi;
import com.android.incallui.viewmodel.ui.CallButtonActionCommandUi;
import com.android.incallui.viewmodel.ui.CallCardActionCommandUi;
import com.android.incallui.viewmodel.ui.CommonActionCommandUi;
import com.android.incallui.viewmodel.ui.ScreenControlActionCommandUi;

public class ActionCommandUiImpl implements ActionCommandUi {
    /**
     * Handles the RTT message and caller-info actions below.
     */
    private CallCardActionCommandUi mCallCardActionCommandUi;
    /**
     * Handles call control, contact, RTT chat and message actions. The
     * CallButtonActionCommandUiImpl it is built from does nothing for its actions until it has
     * been given a manager.
     */
    private CallButtonActionCommandUi mCallButtonActionCommandUi;
    /**
     * Handles DTMF, dialpad, touch-history and UI-event calls. onBackPressed and onUnholdCall also
     * reach it indirectly.
     */
    private CommonActionCommandUi mCommonActionCommandUi;
    private ScreenControlActionCommandUi mScreenControlActionCommandUi;

    /**
     * All four delegates are created here, before any other method can run, so the forwarders
     * below call them without null checks. The view model type goes to three of them; the common
     * handler's constructor takes none.
     */
    public ActionCommandUiImpl(ViewModelType type) {
        super();

        mCallCardActionCommandUi = new CallCardActionCommandUiImpl(type);
        mCallButtonActionCommandUi = new CallButtonActionCommandUiImpl(type);
        mCommonActionCommandUi = new CommonActionCommandUiImpl();
        mScreenControlActionCommandUi = new ScreenControlActionCommandUiImpl(type);
    }

    @Override
    public void setViewModelsManagerForActionCommandUi(ViewModelsManager manager) {
        mCallCardActionCommandUi.setViewModelsManagerForActionCommandUi(manager);
        mCallButtonActionCommandUi.setViewModelsManagerForActionCommandUi(manager);
        mCommonActionCommandUi.setViewModelsManagerForActionCommandUi(manager);
        mScreenControlActionCommandUi.setViewModelsManagerForActionCommandUi(manager);
    }

    @Override
    public void onBackPressed() {
        // Back press hides the dialpad
        Logger.dbg(getTag(), "onBackPressed");
        // Calls this class's own onDialpadHide rather than the delegate directly, so a back press
        // and an explicit hide take the same route.
        onDialpadHide();
    }

    @Override
    public void onRttWriteMessageChanged(CharSequence s) {
        mCallCardActionCommandUi.onRttWriteMessageChanged(s);
    }

    @Override
    public void onRttWriteMessageChanged(CharSequence s, int start, int before, int count) {
        mCallCardActionCommandUi.onRttWriteMessageChanged(s, start, before, count);
    }

    @Override
    public void onRttWriteMessageSubmit() {
        mCallCardActionCommandUi.onRttWriteMessageSubmit();
    }

    @Override
    public void onRttMessageDeleted(int messageId) {
        mCallCardActionCommandUi.onRttMessageDeleted(messageId);
    }

    @Override
    public void onEarlyDisplayCallerInfo() {
        mCallCardActionCommandUi.onEarlyDisplayCallerInfo();
    }

    @Override
    public void requestEmojiStickerInputResult() {
        mCallCardActionCommandUi.requestEmojiStickerInputResult();
    }

    @Override
    public void requestHandwritingInputResult() {
        mCallCardActionCommandUi.requestHandwritingInputResult();
    }

    @Override
    public void onSendMessageHandlerOpened() {
        // The call-button handler logs this and forwards it to its send-message executor, or only
        // logs if it has none.
        mCallButtonActionCommandUi.onSendMessageHandlerOpened();
    }

    @Override
    public void onSendMessageHandlerClosed() {
        mCallButtonActionCommandUi.onSendMessageHandlerClosed();
    }

    @Override
    public void onDeclineWithMessage(String msg) {
        // msg is passed on unchanged. The call-button handler uses it in a reject-with-message on
        // its disconnect executor.
        mCallButtonActionCommandUi.onDeclineWithMessage(msg);
    }

    @Override
    public void onBlockNumber() {
        mCallButtonActionCommandUi.onBlockNumber();
    }

    @Override
    public void onSendTrackEvent(Bundle extras) {
        // In CallButtonActionCommandUiImpl this call is only logged; the extras are not read
        // there.
        mCallButtonActionCommandUi.onSendTrackEvent(extras);
    }

    @Override
    public void onReportCall() {
        mCallButtonActionCommandUi.onReportCall();
    }

    @Override
    public void onToggleInActiveSpeaker() {
        mCallButtonActionCommandUi.onToggleInActiveSpeaker();
    }

    @Override
    public void onAcceptCall(boolean answerVideo, boolean answerSpeaker) {
        // The two flags reach the answer executor unchanged.
        mCallButtonActionCommandUi.onAcceptCall(answerVideo, answerSpeaker);
    }

    @Override
    public void onSendVoiceCallAgain(ButtonIds buttonIds) {
        mCallButtonActionCommandUi.onSendVoiceCallAgain(buttonIds);
    }

    @Override
    public void onSpeakerToggleForVoice() {
        mCallButtonActionCommandUi.onSpeakerToggleForVoice();
    }

    @Override
    public void onSpeakerToggleForVideo() {
        mCallButtonActionCommandUi.onSpeakerToggleForVideo();
    }

    @Override
    public void onRejectCall() {
        // onRejectCall and onDisconnectCall both end in the same executeDisconnect inside the
        // call-button handler.
        mCallButtonActionCommandUi.onRejectCall();
    }

    @Override
    public void onDisconnectCall() {
        mCallButtonActionCommandUi.onDisconnectCall();
    }

    @Override
    public void onUnholdCall() {
        // The unhold command goes first, then the UI event through a separate delegate. The event
        // is sent even when the call-button handler has no executor and skips the unhold.
        mCallButtonActionCommandUi.onUnholdCall();
        onSendUnHoldButtonUIEvent();
    }

    @Override
    public void onComposeMessage() {
        mCallButtonActionCommandUi.onComposeMessage();
    }

    @Override
    public void onRejectComposeMessage() {
        mCallButtonActionCommandUi.onRejectComposeMessage();
    }

    @Override
    public void onShowRttChatByUser() {
        mCallButtonActionCommandUi.onShowRttChatByUser();
    }

    @Override
    public void onAddContact() {
        mCallButtonActionCommandUi.onAddContact();
    }

    @Override
    public void onViewContact() {
        mCallButtonActionCommandUi.onViewContact();
    }

    @Override
    public void onHideRttChat() {
        mCallButtonActionCommandUi.onHideRttChat();
    }

    @Override
    public void onRttDowngradeToVoice() {
        mCallButtonActionCommandUi.onRttDowngradeToVoice();
    }

    @Override
    public void onAddReasonRcsCraneClicked() {
        mCallButtonActionCommandUi.onAddReasonRcsCraneClicked();
    }

    @Override
    public void onProcessDtmf(char c) {
        // The character goes to the common handler as is, and onStopDtmfTone below goes to the
        // same delegate.
        mCommonActionCommandUi.onProcessDtmf(c);
    }

    @Override
    public void onStopDtmfTone() {
        mCommonActionCommandUi.onStopDtmfTone();
    }

    @Override
    public void onDialpadHide() {
        // Also reached from onBackPressed.
        mCommonActionCommandUi.onDialpadHide();
    }

    @Override
    public void onDialpadOpened() {
        mCommonActionCommandUi.onDialpadOpened();
    }

    @Override
    public void onDialpadClosed() {
        mCommonActionCommandUi.onDialpadClosed();
    }

    @Override
    public void onSetTouchHistoryIds(TouchHistoryIds ids) {
        mCommonActionCommandUi.onSetTouchHistoryIds(ids);
    }

    @Override
    public void onSendEndCallButtonUIEvent() {
        mCommonActionCommandUi.onSendEndCallButtonUIEvent();
    }

    @Override
    public void onSendUnHoldButtonUIEvent() {
        // Also invoked by onUnholdCall right after the unhold command.
        mCommonActionCommandUi.onSendUnHoldButtonUIEvent();
    }

    @Override
    public void onStartFullScreen() {
        // The only action routed to the screen-control handler.
        mScreenControlActionCommandUi.onStartFullScreen();
    }

    /**
     * Used only by the log in onBackPressed; each delegate logs under its own tag.
     */
    private String getTag() {
        return "ActionCommandUi";
    }
}
