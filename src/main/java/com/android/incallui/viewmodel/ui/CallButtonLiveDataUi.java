/*
 * Optional LiveData sources for call-button UI: message handler, decline messages, block, contact,
 * RTT, mute, swap, accept, volume and answer mode. Each getter defaults to Optional.empty(), so a
 * view checks presence before observing and binds only what the host supplies. The
 * ViewModelsManager setter is the one default that throws instead.
 */
package com.android.incallui.viewmodel.ui;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.data.DeclineMessageData;
import com.android.incallui.viewmodel.data.OptionMenuControlData;
import com.android.incallui.viewmodel.depot.valueset.CallButtonDepot;
import com.android.incallui.viewmodel.ids.AnswerModeIds;

import java.util.List;
import java.util.Optional;

public interface CallButtonLiveDataUi {

    /**
     * Throws unless overridden, so an implementer must supply a manager hook before it can be
     * wired this way.
     */
    default void setViewModelsManagerForLiveDataUi(ViewModelsManager viewModelsManager) {
        throw new RuntimeException("setViewModelsManagerForLiveDataUi is not implemented");
    }

    /**
     * Returns Optional.empty() by default, meaning "not offered". This is distinct from a LiveData
     * whose value is false or null.
     */
    default Optional<LiveData<Boolean>> getSendMessageHandlerOpenLiveData() {
        return Optional.empty();
    }

    default Optional<LiveData<List<DeclineMessageData>>> getRejectMessageListLiveData() {
        return Optional.empty();
    }

    default Optional<LiveData<ButtonData>> getSendMessageHandlerLiveData() {
        return Optional.empty();
    }

    default Optional<LiveData<ButtonData>> getBlockButtonLiveData() {
        return Optional.empty();
    }

    default Optional<LiveData<ButtonData>> getVoiceCallAgainPrimaryButtonLiveData() {
        return Optional.empty();
    }

    default Optional<LiveData<ButtonData>> getContactButtonLiveData() {
        return Optional.empty();
    }

    default Optional<LiveData<ButtonData>> getRttChatButtonLiveData() {
        return Optional.empty();
    }

    /**
     * Three separate flags for RTT: whether the chat is showing, whether it was started by the
     * other party, and the hold state.
     */
    default Optional<LiveData<Boolean>> getIsRttChatShowingLiveData() {
        return Optional.empty();
    }

    default Optional<LiveData<Boolean>> getIsRttChatByOtherPartyLiveData() {
        return Optional.empty();
    }

    default Optional<LiveData<Boolean>> getRttHoldStateLiveData() {
        return Optional.empty();
    }

    default Optional<LiveData<ButtonData>> getPullButtonDataLiveData() {
        return Optional.empty();
    }

    /**
     * The option-menu control data travels as a single object rather than one flag per menu item.
     */
    default Optional<LiveData<OptionMenuControlData>> getOptionMenuControlLiveData() {
        return Optional.empty();
    }

    default Optional<LiveData<ButtonData>> getMuteButtonLiveData() {
        return Optional.empty();
    }

    default Optional<LiveData<AnswerModeIds>> getAnswerModeLiveData() {
        return Optional.empty();
    }

    default Optional<LiveData<ButtonData>> getSwapButtonLiveData() {
        return Optional.empty();
    }

    /**
     * Exposes the whole CallButtonDepot value set as one stream, alongside the per-button streams
     * above.
     */
    default Optional<LiveData<CallButtonDepot>> getCallButtonDepotLiveData() {
        return Optional.empty();
    }

    default Optional<LiveData<ButtonData>> getAcceptButtonLiveData() {
        return Optional.empty();
    }

    default Optional<LiveData<ButtonData>> getVolumeControlButtonLiveData() {
        return Optional.empty();
    }

}
