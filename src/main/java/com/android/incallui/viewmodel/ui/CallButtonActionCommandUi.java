/*
 * Action callbacks for call buttons: messages, blocking, contacts, RTT, speaker, account
 * selection, and accepting, rejecting, ending or unholding a call. Apart from the manager setter,
 * every method defaults to a no-op, so an implementer overrides only the actions its screen
 * offers.
 */
package com.android.incallui.viewmodel.ui;

import android.os.Bundle;

import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.data.PhoneAccountData;
import com.android.incallui.viewmodel.ids.ButtonIds;

public interface CallButtonActionCommandUi {

    /**
     * Unlike the other defaults, this one throws a RuntimeException. Calling it on an implementer
     * that has not overridden it fails immediately.
     */
    default void setViewModelsManagerForActionCommandUi(ViewModelsManager viewModelsManager) {
        throw new RuntimeException("setViewModelsManagerForActionCommandUi is not implemented");
    }

    default void onSendMessageHandlerClosed() { /** no-op */ }

    default void onRejectComposeMessage() { /** no-op */ }

    default void onSendMessageHandlerOpened() { /** no-op */ }

    default void onComposeMessage() { /** no-op */ }

    default void onBlockNumber() { /** no-op */ }

    /**
     * Takes a ButtonIds value as extra information and passes it through to the implementer.
     */
    default void onSendVoiceCallAgain(ButtonIds extraInfo) { /** no-op */ }

    default void onReportCall() { /** no-op */ }

    default void onAddContact() { /** no-op */ }

    default void onViewContact() { /** no-op */ }

    default void onSendTrackEvent(Bundle extras) { /** no-op */ }

    default void onRttDowngradeToVoice() { /** no-op */ }

    default void onShowRttChatByUser() { /** no-op */ }

    default void onHideRttChat() { /** no-op */ }

    default void onSpeakerToggleForVideo() { /** no-op */ }

    default void onToggleInActiveSpeaker() { /** no-op */ }

    default void onSpeakerToggleForVoice() { /** no-op */ }

    default void onAddReasonRcsCraneClicked() { /** no-op */ }

    /**
     * Carries the chosen account and whether the user asked for the choice to be remembered.
     */
    default void onPhoneAccountSelected(PhoneAccountData phoneAccount, boolean rememberSelection) {
        /** no-op */
    }

    default void onSelectPhoneAccountDismissed() { /** no-op */ }

    default void onRejectCall() { /** no-op */ }

    /**
     * The decline text is passed in directly, so the implementer does not need to look up a
     * selected message.
     */
    default void onDeclineWithMessage(String message) { /** no-op */ }

    default void onDisconnectCall() { /** no-op */ }

    /**
     * Two independent flags tell the implementer whether this answers a video upgrade request and
     * whether the speaker should be on.
     */
    default void onAcceptCall(boolean isVideoUpgradeRequest, boolean speakerOn) { /** no-op */ }

    default void onUnholdCall() { /** no-op */ }
}
