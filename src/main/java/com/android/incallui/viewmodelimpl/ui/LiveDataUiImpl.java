package com.android.incallui.viewmodelimpl.ui;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.constants.ViewModelType;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.data.CallCardStateData;
import com.android.incallui.viewmodel.data.CallComponentInfoData;
import com.android.incallui.viewmodel.data.CallSessionData;
import com.android.incallui.viewmodel.data.CallerInfoData;
import com.android.incallui.viewmodel.data.ConfigurationData;
import com.android.incallui.viewmodel.data.DeclineMessageData;
import com.android.incallui.viewmodel.data.FullScreenUiStateData;
import com.android.incallui.viewmodel.data.OptionMenuControlData;
import com.android.incallui.viewmodel.data.RttChatMessageData;
import com.android.incallui.viewmodel.data.RttParticipantData;
import com.android.incallui.viewmodel.data.VerificationStatusData;
import com.android.incallui.viewmodel.depot.valueset.CallButtonDepot;
import com.android.incallui.viewmodel.ids.AnswerModeIds;
import com.android.incallui.viewmodel.ids.ConnectionIconIds;
import com.android.incallui.viewmodel.ids.DialpadStateIds;
import com.android.incallui.viewmodel.ui.CallButtonLiveDataUi;
import com.android.incallui.viewmodel.ui.CallCardLiveDataUi;
import com.android.incallui.viewmodel.ui.CommonLiveDataUi;
import com.android.incallui.viewmodel.ui.FlowLiveDataUi;
import com.android.incallui.viewmodel.ui.LiveDataUi;
import com.android.incallui.viewmodel.ui.ScreenControlLiveDataUi;
import com.android.incallui.viewmodel.ui.SupplementaryLiveDataUi;

import java.util.List;
import java.util.Optional;

/**
 * LiveData Ui Default Implement. The LiveData Ui implement for specific functions
 */
public class LiveDataUiImpl implements LiveDataUi {
    /**
     * The six parts are created once in the constructor and never replaced. Every getter below
     * forwards to exactly one part and returns its result unchanged, including an empty Optional.
     */
    private final CallCardLiveDataUi mCallCardLiveDataUi;
    private final CallButtonLiveDataUi mCallButtonLiveDataUi;
    private final CommonLiveDataUi mCommonLiveDataUi;
    private final ScreenControlLiveDataUi mScreenControlLiveDataUi;
    /**
     * This part only receives the manager. No getter in this class reads from it.
     */
    private final SupplementaryLiveDataUi mSupplementaryLiveDataUi;
    private final FlowLiveDataUi mFlowLiveDataUi;

    /**
     * Every part except the supplementary one gets the same view model type, so they all agree on
     * whether this screen is external. The supplementary part takes no type.
     */
    public LiveDataUiImpl(@NonNull ViewModelType viewModelType) {
        mFlowLiveDataUi = new FlowLiveDataUiImpl(viewModelType);
        mCallCardLiveDataUi = new CallCardLiveDataUiImpl(viewModelType);
        mCallButtonLiveDataUi = new CallButtonLiveDataUiImpl(viewModelType);
        mCommonLiveDataUi = new CommonLiveDataUiImpl(viewModelType);
        mScreenControlLiveDataUi = new ScreenControlLiveDataUiImpl(viewModelType);
        mSupplementaryLiveDataUi = new SupplementaryLiveDataUiImpl();
    }

    /**
     * Must run before the getters return anything useful, because the flow and common parts return
     * empty until their flow groups or executors are set. Calling it again hands the new manager
     * to every part.
     */
    @Override
    public void setViewModelsManagerForLiveDataUi(@NonNull ViewModelsManager manager) {
        // The flow part chooses the external or the regular call flow group from its type, so the
        // manager must supply both.
        mFlowLiveDataUi.setViewModelsManagerForLiveDataUi(manager);
        mCallCardLiveDataUi.setViewModelsManagerForLiveDataUi(manager);
        mCallButtonLiveDataUi.setViewModelsManagerForLiveDataUi(manager);
        mCommonLiveDataUi.setViewModelsManagerForLiveDataUi(manager);
        mScreenControlLiveDataUi.setViewModelsManagerForLiveDataUi(manager);
        mSupplementaryLiveDataUi.setViewModelsManagerForLiveDataUi(manager);
    }

    // Call Card LiveData

    /**
     * Get the callCardStateData liveData.
     * @return LiveData<CallCardStateData>
     */
    public Optional<LiveData<CallCardStateData>> getCallCardStateDataLiveData() {
        // Call card getters. Each one forwards to the call card part, and callers must handle an
        // empty Optional.
        return mCallCardLiveDataUi.getCallCardStateDataLiveData();
    }

    /**
     * Get the verification status text liveData.
     * @return LiveData<VerificationStatusData>
     */
    public Optional<LiveData<VerificationStatusData>> getVerificationStatusTextLiveData() {
        return mCallCardLiveDataUi.getVerificationStatusTextLiveData();
    }

    /**
     * Get the primary caller info liveData.
     * @return LiveData<CallerInfoData>
     */
    public Optional<LiveData<CallerInfoData>> getPrimaryCallerInfoLiveData() {
        return mCallCardLiveDataUi.getPrimaryCallerInfoLiveData();
    }

    /**
     * Get the secondary caller info liveData.
     * @return LiveData<CallerInfoData>
     */
    public Optional<LiveData<CallerInfoData>> getSecondaryCallerInfoLiveData() {
        return mCallCardLiveDataUi.getSecondaryCallerInfoLiveData();
    }

    /**
     * Get the call state label liveData.
     * @return LiveData<String>
     */
    public Optional<LiveData<String>> getCallStateLabelLiveData() {
        return mCallCardLiveDataUi.getCallStateLabelLiveData();
    }

    /**
     * Get the primary talking time liveData.
     * @return LiveData<String>
     */
    public Optional<LiveData<String>> getPrimaryTalkingTimeLiveData() {
        return mCallCardLiveDataUi.getPrimaryTalkingTimeLiveData();
    }

    /**
     * Get the rtt chat message list liveData.
     * @return LiveData<List<RttChatMessageData>>
     */
    public Optional<LiveData<List<RttChatMessageData>>> getRttChatMessageListLiveData() {
        return mCallCardLiveDataUi.getRttChatMessageListLiveData();
    }

    /**
     * Get the event time of last rtt remote message update liveData.
     * @return LiveData<Long>
     */
    public Optional<LiveData<Long>> getRttLastRemoteMessageUpdateTimeLiveData() {
        return mCallCardLiveDataUi.getRttLastRemoteMessageUpdateTimeLiveData();
    }

    /**
     * Get the rtt chat participant list liveData.
     * @return LiveData<List<RttParticipantData>>
     */
    public Optional<LiveData<List<RttParticipantData>>> getRttChatParticipantListLiveData() {
        return mCallCardLiveDataUi.getRttChatParticipantListLiveData();
    }

    /**
     * Get the rtt extra input box result String liveData.
     * @return LiveData<String>
     */
    public Optional<LiveData<String>> getRttExtraInputResultTextLiveData() {
        return mCallCardLiveDataUi.getRttExtraInputResultTextLiveData();
    }

    /**
     * Get the external call side call state text liveData.
     * @return LiveData<String>
     */
    public Optional<LiveData<String>> getOtherExternalCallStateLiveData() {
        return mCallCardLiveDataUi.getOtherExternalCallStateLiveData();
    }

    /**
     * Get the display the answering end call label liveData.
     * @return LiveData<String>
     */
    public Optional<LiveData<String>> getDisplayAnsweringEndCallTextLiveData() {
        return mCallCardLiveDataUi.getDisplayAnsweringEndCallTextLiveData();
    }

    /**
     * Get the display wearable connecting status view.
     * @return LiveData<ConnectionIconIds>
     */
    public Optional<LiveData<ConnectionIconIds>> getDisplayWearableConnectionLiveData() {
        return mCallCardLiveDataUi.getDisplayWearableConnectionLiveData();
    }

    /**
     * Get the display connected to call card label.
     * @return LiveData<Boolean>
     */
    public Optional<LiveData<Boolean>> getShowConnectedToPhoneLiveData() {
        return mCallCardLiveDataUi.getShowConnectedToPhoneLiveData();
    }

    /**
     * Get the Call component information live data.
     * @return LiveData<CallComponentInfoData>
     */
    public Optional<LiveData<CallComponentInfoData>> getCallComponentInfoLiveData() {
        return mCallCardLiveDataUi.getCallComponentInfoLiveData();
    }

    // Call Button LiveData

    /**
     * Get the rtt chat Button liveData.
     * @return LiveData<ButtonData>
     */
    public Optional<LiveData<ButtonData>> getRttChatButtonLiveData() {
        // Call button getters. They forward to the call button part, and this class does no type
        // check of its own.
        return mCallButtonLiveDataUi.getRttChatButtonLiveData();
    }

    /**
     * Get is the rtt chat is showing liveData.
     * @return LiveData<Boolean>
     */
    public Optional<LiveData<Boolean>> getIsRttChatShowingLiveData() {
        return mCallButtonLiveDataUi.getIsRttChatShowingLiveData();
    }

    /**
     * Get is the rtt chat is from other party liveData.
     * @return LiveData<Boolean>
     */
    public Optional<LiveData<Boolean>> getIsRttChatByOtherPartyLiveData() {
        return mCallButtonLiveDataUi.getIsRttChatByOtherPartyLiveData();
    }

    /**
     * Get the rtt hold state liveData.
     * @return LiveData<Boolean>
     */
    public Optional<LiveData<Boolean>> getRttHoldStateLiveData() {
        return mCallButtonLiveDataUi.getRttHoldStateLiveData();
    }

    /**
     * Get the send message handler open state liveData.
     * @return LiveData<Boolean>
     */
    public Optional<LiveData<Boolean>> getSendMessageHandlerOpenLiveData() {
        return mCallButtonLiveDataUi.getSendMessageHandlerOpenLiveData();
    }

    /**
     * Get the reject message list liveData.
     * @return LiveData<List<DeclineMessageData>>
     */
    public Optional<LiveData<List<DeclineMessageData>>> getRejectMessageListLiveData() {
        return mCallButtonLiveDataUi.getRejectMessageListLiveData();
    }

    /**
     * Get the send message handler liveData.
     * @return LiveData<ButtonData>
     */
    public Optional<LiveData<ButtonData>> getSendMessageHandlerLiveData() {
        return mCallButtonLiveDataUi.getSendMessageHandlerLiveData();
    }

    /**
     * Get the block button liveData.
     * @return LiveData<ButtonData>
     */
    public Optional<LiveData<ButtonData>> getBlockButtonLiveData() {
        return mCallButtonLiveDataUi.getBlockButtonLiveData();
    }

    /**
     * Get the primary voice call again button liveData.
     * @return LiveData<ButtonData>
     */
    public Optional<LiveData<ButtonData>> getVoiceCallAgainPrimaryButtonLiveData() {
        return mCallButtonLiveDataUi.getVoiceCallAgainPrimaryButtonLiveData();
    }

    /**
     * Get the contact Button liveData.
     * @return LiveData<ButtonData>
     */
    public Optional<LiveData<ButtonData>> getContactButtonLiveData() {
        return mCallButtonLiveDataUi.getContactButtonLiveData();
    }

    /**
     * Get the answer mode type Ids liveData.
     * @return LiveData<AnswerModeIds>
     */
    public Optional<LiveData<AnswerModeIds>> getAnswerModeLiveData() {
        return mCallButtonLiveDataUi.getAnswerModeLiveData();
    }

    /**
     * Get the option menu control liveData.
     * @return LiveData<OptionMenuControlData>
     */
    public Optional<LiveData<OptionMenuControlData>> getOptionMenuControlLiveData() {
        return mCallButtonLiveDataUi.getOptionMenuControlLiveData();
    }

    /**
     * Get the mute Button liveData.
     * @return LiveData<ButtonData>
     */
    public Optional<LiveData<ButtonData>> getMuteButtonLiveData() {
        return mCallButtonLiveDataUi.getMuteButtonLiveData();
    }

    /**
     * Get the swap Button liveData.
     * @return LiveData<ButtonData>
     */
    public Optional<LiveData<ButtonData>> getSwapButtonLiveData() {
        return mCallButtonLiveDataUi.getSwapButtonLiveData();
    }

    /**
     * Get the call Button depot liveData.
     * @return LiveData<CallButtonDepot>
     */
    public Optional<LiveData<CallButtonDepot>> getCallButtonDepotLiveData() {
        return mCallButtonLiveDataUi.getCallButtonDepotLiveData();
    }

    /**
     * Get the accept Button liveData.
     * @return LiveData<ButtonData>
     */
    public Optional<LiveData<ButtonData>> getAcceptButtonLiveData() {
        return mCallButtonLiveDataUi.getAcceptButtonLiveData();
    }

    /**
     * Get the pull button data liveData.
     * @return LiveData<ButtonData>
     */
    public Optional<LiveData<ButtonData>> getPullButtonDataLiveData() {
        return mCallButtonLiveDataUi.getPullButtonDataLiveData();
    }

    /**
     * Get the volume control Button liveData.
     * @return LiveData<ButtonData>
     */
    public Optional<LiveData<ButtonData>> getVolumeControlButtonLiveData() {
        return mCallButtonLiveDataUi.getVolumeControlButtonLiveData();
    }

    // Common Action LiveData

    /**
     * Provides the dialer text liveData.
     * @return LiveData<String>
     */
    public Optional<LiveData<String>> getDtmfTextLiveData() {
        // Empty until the manager is set, or when the manager has no dialpad executor. The text
        // and the state both come from that same dialpad executor.
        return mCommonLiveDataUi.getDtmfTextLiveData();
    }

    /**
     * Provides the dialpad state ids liveData.
     * @return LiveData<DialpadStateIds>
     */
    public Optional<LiveData<DialpadStateIds>> getDialpadStateIdsLiveData() {
        return mCommonLiveDataUi.getDialpadStateIdsLiveData();
    }

    // Screen Control LiveData

    /**
     * Get the FullScreen UI state liveData.
     * @return LiveData<FullScreenUiStateData>
     */
    public Optional<LiveData<FullScreenUiStateData>> getFullScreenUiStateLiveData() {
        // Screen control getters. They forward to the screen control part, and app and service
        // configuration are separate LiveData.
        return mScreenControlLiveDataUi.getFullScreenUiStateLiveData();
    }

    /**
     * Get the latest app configuration data liveData.
     * @return LiveData<ConfigurationData>
     */
    public Optional<LiveData<ConfigurationData>> getAppConfigurationLiveData() {
        return mScreenControlLiveDataUi.getAppConfigurationLiveData();
    }

    /**
     * Get the latest service configuration data liveData.
     * @return LiveData<ConfigurationData>
     */
    public Optional<LiveData<ConfigurationData>> getServiceConfigurationLiveData() {
        return mScreenControlLiveDataUi.getServiceConfigurationLiveData();
    }

    // Flow LiveData

    /**
     * Get the call session data liveData.
     * @return LiveData<CallSessionData>
     */
    public Optional<LiveData<CallSessionData>> getCallSessionLiveData() {
        // For EXTERNAL_FULL_SCREEN and EXTERNAL_NOTIFICATION_SCREEN this comes from the external
        // call flow group, otherwise from the regular one. It is empty when that group is unset.
        return mFlowLiveDataUi.getCallSessionLiveData();
    }

}
