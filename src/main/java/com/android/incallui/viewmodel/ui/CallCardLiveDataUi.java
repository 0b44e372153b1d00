/*
 * Optional LiveData sources for the call card: state, primary and secondary caller info,
 * verification status, labels, talk time, the RTT chat stream, wearable connection and component
 * info. Every getter defaults to Optional.empty(), so a view binds only what is present.
 */
package com.android.incallui.viewmodel.ui;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.data.CallCardStateData;
import com.android.incallui.viewmodel.data.CallComponentInfoData;
import com.android.incallui.viewmodel.data.CallerInfoData;
import com.android.incallui.viewmodel.data.RttChatMessageData;
import com.android.incallui.viewmodel.data.RttParticipantData;
import com.android.incallui.viewmodel.data.VerificationStatusData;
import com.android.incallui.viewmodel.ids.ConnectionIconIds;

import java.util.List;
import java.util.Optional;

public interface CallCardLiveDataUi {

    /**
     * Throws by default, like the matching setter in the other live-data interfaces.
     */
    default void setViewModelsManagerForLiveDataUi(ViewModelsManager viewModelsManager) {
        throw new RuntimeException("setViewModelsManagerForLiveDataUi is not implemented");
    }

    default Optional<LiveData<CallCardStateData>> getCallCardStateDataLiveData() {
        return Optional.empty();
    }

    /**
     * Primary and secondary caller info have separate streams, so each card half can be observed
     * on its own.
     */
    default Optional<LiveData<CallerInfoData>> getPrimaryCallerInfoLiveData() {
        return Optional.empty();
    }

    default Optional<LiveData<CallerInfoData>> getSecondaryCallerInfoLiveData() {
        return Optional.empty();
    }

    default Optional<LiveData<VerificationStatusData>> getVerificationStatusTextLiveData() {
        return Optional.empty();
    }

    default Optional<LiveData<String>> getDisplayAnsweringEndCallTextLiveData() {
        return Optional.empty();
    }

    default Optional<LiveData<String>> getCallStateLabelLiveData() {
        return Optional.empty();
    }

    /**
     * Talk time is delivered as a ready-made String, so the view displays it without formatting.
     */
    default Optional<LiveData<String>> getPrimaryTalkingTimeLiveData() {
        return Optional.empty();
    }

    default Optional<LiveData<String>> getOtherExternalCallStateLiveData() {
        return Optional.empty();
    }

    /**
     * The RTT messages and participants are delivered as whole lists, so each update carries the
     * full list rather than a single change.
     */
    default Optional<LiveData<List<RttChatMessageData>>> getRttChatMessageListLiveData() {
        return Optional.empty();
    }

    default Optional<LiveData<List<RttParticipantData>>> getRttChatParticipantListLiveData() {
        return Optional.empty();
    }

    /**
     * A Long value giving the last remote RTT message update time.
     */
    default Optional<LiveData<Long>> getRttLastRemoteMessageUpdateTimeLiveData() {
        return Optional.empty();
    }

    default Optional<LiveData<String>> getRttExtraInputResultTextLiveData() {
        return Optional.empty();
    }

    /**
     * The wearable connection is delivered as a ConnectionIconIds value, which the view maps to an
     * icon.
     */
    default Optional<LiveData<ConnectionIconIds>> getDisplayWearableConnectionLiveData() {
        return Optional.empty();
    }

    default Optional<LiveData<Boolean>> getShowConnectedToPhoneLiveData() {
        return Optional.empty();
    }

    default Optional<LiveData<CallComponentInfoData>> getCallComponentInfoLiveData() {
        return Optional.empty();
    }

}
