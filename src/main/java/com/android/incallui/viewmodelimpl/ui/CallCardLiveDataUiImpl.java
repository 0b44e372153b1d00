/*
 * Exposes call-card LiveData from executors held in a ViewModelsManager, including card state,
 * caller info, call-state label, talking time, RTT chat, verification, wearable connection and
 * component info. For card state, caller info and the call-state label, the view model type chosen
 * at construction picks the source: external executors for the two external screen types, call
 * card executors otherwise. Talking time is withheld from external types, and the
 * other-external-call state is offered only to them. The remaining streams ignore the type. Each
 * getter returns an empty Optional until setViewModelsManagerForLiveDataUi supplies the executors,
 * or whenever a link in its chain is null.
 */
package com.android.incallui.viewmodelimpl.ui;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.constants.ViewModelType;
import com.android.incallui.viewmodel.data.CallCardStateData;
import com.android.incallui.viewmodel.data.CallComponentInfoData;
import com.android.incallui.viewmodel.data.CallerInfoData;
import com.android.incallui.viewmodel.data.RttChatMessageData;
import com.android.incallui.viewmodel.data.RttParticipantData;
import com.android.incallui.viewmodel.data.VerificationStatusData;
import com.android.incallui.viewmodel.executor.CallCardExecutors;
import com.android.incallui.viewmodel.executor.ExternalCallExecutors;
import com.android.incallui.viewmodel.executor.card.CallCardStateTransitionExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayAnsweringEndCallTextExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayCallComponentInfoExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayCallStateExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayCallerInfoExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayRttChatExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayTalkingTimeExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayWearableConnectionExecutor;
import com.android.incallui.viewmodel.executor.card.VerificationStatusExecutor;
import com.android.incallui.viewmodel.executor.external.DisplayOtherExternalCallStateExecutor;
import com.android.incallui.viewmodel.ids.ConnectionIconIds;
import com.android.incallui.viewmodel.ui.CallCardLiveDataUi;

import java.util.List;
import java.util.Optional;

public class CallCardLiveDataUiImpl implements CallCardLiveDataUi {
    /**
     * Set at construction and read through isExternalType to choose between the two executor
     * holders.
     */
    private ViewModelType mViewModelType;
    /**
     * Null until a manager is set. It backs every non-external stream and all RTT, verification,
     * wearable and component streams.
     */
    private CallCardExecutors mCallCardExecutors;
    private ExternalCallExecutors mExternalCallExecutors;

    /**
     * Package-private, so instances can only be created from within this package.
     */
    CallCardLiveDataUiImpl(ViewModelType type) {
        mViewModelType = type;
    }

    private boolean isExternalType() {
        // True only for the full-screen and notification external types. Every other type reads
        // call card executors.
        return mViewModelType == ViewModelType.EXTERNAL_FULL_SCREEN ||
                mViewModelType == ViewModelType.EXTERNAL_NOTIFICATION_SCREEN;
    }

    @Override
    public void setViewModelsManagerForLiveDataUi(ViewModelsManager manager) {
        // Both holders are overwritten together, so a later manager fully replaces the earlier
        // sources.
        mCallCardExecutors = manager.getCallCardExecutors();
        mExternalCallExecutors = manager.getExternalCallExecutors();
    }

    @Override
    public Optional<LiveData<CallCardStateData>> getCallCardStateDataLiveData() {
        // For example, EXTERNAL_NOTIFICATION_SCREEN reads the external holder's transition
        // executor, and any other type reads the call card holder's. Neither holder is used as a
        // fallback for the other.
        return isExternalType() ?
                Optional.ofNullable(mExternalCallExecutors)
                    .map(ExternalCallExecutors::provideCallCardStateTransitionExecutor)
                    .map(CallCardStateTransitionExecutor::getCallCardStateDataLiveData) :
                Optional.ofNullable(mCallCardExecutors)
                    .map(CallCardExecutors::provideCallCardStateTransitionExecutor)
                    .map(CallCardStateTransitionExecutor::getCallCardStateDataLiveData);
    }

    @Override
    public Optional<LiveData<VerificationStatusData>> getVerificationStatusTextLiveData() {
        // Verification status always comes from the call card executors, even for external types.
        return Optional.ofNullable(mCallCardExecutors)
                .map(CallCardExecutors::provideVerificationStatusExecutor)
                .map(VerificationStatusExecutor::getLiveData);
    }

    @Override
    public Optional<LiveData<CallerInfoData>> getPrimaryCallerInfoLiveData() {
        // Primary and secondary caller info share the type-dependent provider below, so both
        // switch source together.
        return Optional.ofNullable(provideDisplayCallerInfoExecutor())
                .map(DisplayCallerInfoExecutor::getDisplayPrimaryCallerInfoLiveData);
    }

    @Override
    public Optional<LiveData<CallerInfoData>> getSecondaryCallerInfoLiveData() {
        return Optional.ofNullable(provideDisplayCallerInfoExecutor())
                .map(DisplayCallerInfoExecutor::getDisplaySecondaryCallerInfoLiveData);
    }

    private DisplayCallerInfoExecutor provideDisplayCallerInfoExecutor() {
        // Returns null instead of an empty Optional so the getters can wrap and map it uniformly.
        // It never falls back to the other holder.
        return isExternalType() ?
            Optional.ofNullable(mExternalCallExecutors)
                .map(ExternalCallExecutors::provideDisplayCallerInfoExternalExecutor)
                .orElse(null) :
            Optional.ofNullable(mCallCardExecutors)
                .map(CallCardExecutors::provideDisplayCallerInfoExecutor)
                .orElse(null);
    }

    @Override
    public Optional<LiveData<String>> getCallStateLabelLiveData() {
        // The call-state label follows the same external/non-external split as caller info.
        return Optional.ofNullable(provideDisplayCallStateExecutor())
                .map(DisplayCallStateExecutor::getCallStateLabelLiveData);
    }

    private DisplayCallStateExecutor provideDisplayCallStateExecutor() {
        // Mirrors provideDisplayCallerInfoExecutor: external types use the external call-state
        // executor, and other types use the call card one.
        return isExternalType() ?
            Optional.ofNullable(mExternalCallExecutors)
                .map(ExternalCallExecutors::provideDisplayCallStateExternalExecutor)
                .orElse(null) :
            Optional.ofNullable(mCallCardExecutors)
                .map(CallCardExecutors::provideDisplayCallStateExecutor)
                .orElse(null);
    }

    @Override
    public Optional<LiveData<String>> getPrimaryTalkingTimeLiveData() {
        // External types always get empty here, even if call card executors are present.
        return isExternalType() ?
                Optional.empty() :
                Optional.ofNullable(provideDisplayTalkingTimeExecutor())
                    .map(DisplayTalkingTimeExecutor::getPrimaryTalkingTimeLiveData);
    }

    private DisplayTalkingTimeExecutor provideDisplayTalkingTimeExecutor() {
        return Optional.ofNullable(mCallCardExecutors)
                .map(CallCardExecutors::provideDisplayTalkingTimeExecutor)
                .orElse(null);
    }

    @Override
    public Optional<LiveData<List<RttChatMessageData>>> getRttChatMessageListLiveData() {
        // All four RTT streams come only from the call card executors, whatever the view model
        // type.
        return Optional.ofNullable(provideDisplayRttChatExecutor())
                .map(DisplayRttChatExecutor::getRttChatMessageListLiveData);
    }

    @Override
    public Optional<LiveData<Long>> getRttLastRemoteMessageUpdateTimeLiveData() {
        return Optional.ofNullable(provideDisplayRttChatExecutor())
                .map(DisplayRttChatExecutor::getRttLastRemoteMessageUpdateTimeLiveData);
    }

    @Override
    public Optional<LiveData<List<RttParticipantData>>> getRttChatParticipantListLiveData() {
        return Optional.ofNullable(provideDisplayRttChatExecutor())
                .map(DisplayRttChatExecutor::getRttParticipantListLiveData);
    }

    @Override
    public Optional<LiveData<String>> getRttExtraInputResultTextLiveData() {
        return Optional.ofNullable(provideDisplayRttChatExecutor())
                .map(DisplayRttChatExecutor::getRttExtraInputResultTextLiveData);
    }

    private DisplayRttChatExecutor provideDisplayRttChatExecutor() {
        // Returns null when no manager has been set or the holder gives no RTT executor, which
        // empties every RTT getter.
        return Optional.ofNullable(mCallCardExecutors)
                .map(CallCardExecutors::provideDisplayRttChatExecutor)
                .orElse(null);
    }

    @Override
    public Optional<LiveData<String>> getOtherExternalCallStateLiveData() {
        // This is the reverse of talking time: only external types can get this stream, and all
        // others get empty.
        return isExternalType() ?
                Optional.ofNullable(mExternalCallExecutors)
                        .map(ExternalCallExecutors::provideDisplayOtherExternalCallStateExecutor)
                        .map(DisplayOtherExternalCallStateExecutor::getOtherExternalCallStateLiveData) :
                Optional.empty();
    }

    @Override
    public Optional<LiveData<String>> getDisplayAnsweringEndCallTextLiveData() {
        // The answering/end-call text is taken from the call card executors for every view model
        // type.
        return Optional.ofNullable(mCallCardExecutors)
                .map(CallCardExecutors::provideDisplayAnsweringEndCallTextExecutor)
                .map(DisplayAnsweringEndCallTextExecutor::getLiveData);
    }

    @Override
    public Optional<LiveData<ConnectionIconIds>> getDisplayWearableConnectionLiveData() {
        // The connection icon and the connected-to-phone flag below both come from the wearable
        // connection executor, so they are absent together when it is missing.
        return Optional.ofNullable(mCallCardExecutors)
                .map(CallCardExecutors::provideDisplayWearableConnectionExecutor)
                .map(DisplayWearableConnectionExecutor::getConnectionLiveData);
    }

    @Override
    public Optional<LiveData<Boolean>> getShowConnectedToPhoneLiveData() {
        return Optional.ofNullable(mCallCardExecutors)
                .map(CallCardExecutors::provideDisplayWearableConnectionExecutor)
                .map(DisplayWearableConnectionExecutor::getShowConnectedToPhoneLiveData);
    }

    @Override
    public Optional<LiveData<CallComponentInfoData>> getCallComponentInfoLiveData() {
        // Component info is read straight from the call card executors, with no type check.
        return Optional.ofNullable(mCallCardExecutors)
                .map(CallCardExecutors::provideDisplayCallComponentInfoExecutor)
                .map(DisplayCallComponentInfoExecutor::getCallComponentInfoLiveData);
    }
}
