/*
 * Models one call for the UI: identity, state, details, extras and helper objects come from
 * abstract getters. Many actions and queries are default methods that delegate to the telecom call
 * adapter, the conference info helper, the details' capabilities and properties, or the extras. An
 * implementation supplies those getters plus answer, disconnect, merge state and listener
 * registration, and the defaults derive the rest. Conference status comes from the
 * alive-conference flag and the child count. Five nested listener interfaces carry call events,
 * connection events, RTT events, state changes and disconnects.
 */
package com.android.incallui.model.call;

import android.os.Bundle;
import android.telecom.PhoneAccountHandle;

import com.android.incallui.model.call.disconnectcause.CallDisconnectCause;
import com.android.incallui.model.call.session.VideoProfileState;

import java.util.List;

public interface CallModel {

    int getId();

    String getStringId();

    String getTelecomCallId();

    /**
     * Boxed Integer, so the value may be null, and unboxing a null would throw.
     */
    Integer getSubscriptionId();

    Integer getPhoneId();

    void clear();

    TelecomCallAdapter getTelecomCallAdapter();

    ConferenceDetails getConferenceDetails();

    CallModelState getCallModelState();

    CallModelState getPreviousCallModelState();

    CallModelDetails getCallModelDetails();

    /**
     * A shortcut through getCallModelDetails; merge, isHoldAvailable and the capability checks
     * below all read capabilities through here.
     */
    default CallModelProperty getCallModelProperties() {
        return getCallModelDetails().getCallModelProperties();
    }

    /**
     * Supplies the properties that isDowngradedConferenceCall, isExternalCall and
     * getAudioCodecType test.
     */
    default CallModelCapability getCallModelCapabilities() {
        return getCallModelDetails().getCallModelCapabilities();
    }

    CallLogInfo getCallLogInfo();

    WearableAdapter getWearableAdapter();

    InCallExtras getInCallExtras();

    String getNumber();

    String getOriginalNumber();

    int getTelecomCallState();

    VideoProfileState getVideoProfileState();

    MergeState getMergeState();

    ConferenceInfoHelper getConferenceInfoHelper();

    EmergencyNumberHelper getEmergencyNumberHelper();

    boolean isChildOfConference();

    boolean isConferenceDuringAliveCall();

    String getDtmfText();

    void appendDtmfText(char c);

    /**
     * Forwards to the adapter; CallDataSource also has a clearOnDisconnect overload that takes a
     * call model.
     */
    default void clearOnDisconnect() {
        getTelecomCallAdapter().clearOnDisconnect();
    }

    void disconnect();

    void disconnect(List<CallModel> removedCalls);

    void setDisconnecting();

    void answer();

    void answer(int videoState);

    void answerBtHfCommand(int videoState);

    void answerWithSpeaker(int videoState);

    /**
     * Passes both the flag and the message text to the adapter unchanged.
     */
    default void reject(boolean rejectWithMessage, String message) {
        getTelecomCallAdapter().reject(rejectWithMessage, message);
    }

    default void hold() {
        getTelecomCallAdapter().hold();
    }

    default void unhold() {
        getTelecomCallAdapter().unhold();
    }

    default void swapConference() {
        getTelecomCallAdapter().swapConference();
    }

    default void splitFromConference() {
        getTelecomCallAdapter().splitFromConference();
    }

    // Merges into an existing conference when possible, otherwise creates a new one.
    default void merge() {
        // Only the capability flag picks the branch; hasConferenceableCalls is not consulted here.
        if (getCallModelCapabilities().canMergeConference()) {
            getTelecomCallAdapter().mergeConference();
        } else {
            getTelecomCallAdapter().conference();
        }
    }

    default boolean hasConferenceableCalls() {
        return getTelecomCallAdapter().hasConferenceableCalls();
    }

    default void playDtmfTone(char c) {
        getTelecomCallAdapter().playDtmfTone(c);
    }

    default void stopDtmfTone() {
        getTelecomCallAdapter().stopDtmfTone();
    }

    default void phoneAccountSelected(PhoneAccountHandle account, boolean setDefault) {
        getTelecomCallAdapter().phoneAccountSelected(account, setDefault);
    }

    default boolean isCallOnHoldByRemote() {
        return getTelecomCallAdapter().isCallOnHoldByRemote();
    }

    /**
     * True when either condition holds, so it covers both branches that merge can take.
     */
    default boolean isConferenceable() {
        return hasConferenceableCalls() || getCallModelCapabilities().canMergeConference();
    }

    /**
     * Needs both flags, while canHoldWithAnswer below checks only canSupportHold, so a call can
     * allow hold-with-answer while isHoldAvailable is false.
     */
    default boolean isHoldAvailable() {
        return getCallModelCapabilities().canSupportHold() && getCallModelCapabilities().canHold();
    }

    default boolean canSwapCdmaCall() {
        return getCallModelCapabilities().canSwapCdmaCall();
    }

    default boolean canSwapConference() {
        return getCallModelCapabilities().canSwapConference();
    }

    default boolean canHoldWithAnswer() {
        return getCallModelCapabilities().canSupportHold();
    }

    default WearableClientState getWearableClientState() {
        return getWearableAdapter().getWearableClientState();
    }

    // A conference with a single child reports the presentation of that child.
    default PresentationIds getNumberPresentationIds() {
        // For example, an alive conference with one child returns that child's handle
        // presentation; if the helper has no first child, it falls back to this call's own handle
        // presentation.
        if (isSingleConferenceCall()) {
            CallModel firstChildCallModel = getConferenceInfoHelper().getFirstChildCallModel();
            if (firstChildCallModel != null) {
                return firstChildCallModel.getCallModelDetails().getHandlePresentationIds();
            }
        }
        return getCallModelDetails().getHandlePresentationIds();
    }

    /**
     * Always false unless an implementation overrides it, whereas hasVideoState reflects the
     * current video profile.
     */
    default boolean hasBeenVideoCall() {
        return false;
    }

    default boolean hasVideoState() {
        return isVideoStateEnabled();
    }

    default List<String> getCannedTextResponses() {
        return getTelecomCallAdapter().getCannedTextResponses();
    }

    default int getChildrenCount() {
        return getConferenceInfoHelper().getChildrenCount();
    }

    default List<Integer> getChildrenIdList() {
        return getConferenceInfoHelper().getChildrenIdList();
    }

    default boolean isEmergencyNumber() {
        return getEmergencyNumberHelper().isEmergencyNumber();
    }

    default boolean isIncomingDirection() {
        return getCallModelDetails().getCallDirection().incoming();
    }

    default boolean isLineCtrlChanged() {
        return getTelecomCallAdapter().isLineCtrlChanged();
    }

    default boolean isDisconnectRequestedByUser() {
        return getTelecomCallAdapter().isDisconnectRequestedByUser();
    }

    default boolean isRttRequestDirection() {
        return getTelecomCallAdapter().isRttRequestDirection();
    }

    default void sendCallEvent(String event, Bundle extras) {
        getTelecomCallAdapter().sendCallEvent(event, extras);
    }

    default void putExtras(Bundle bundle) {
        getTelecomCallAdapter().putExtras(bundle);
    }

    default void putExtrasForTouchState(int touchState) {
        getTelecomCallAdapter().putExtrasForTouchState(touchState);
    }

    default RttCallModel getRttCallModel() {
        return getTelecomCallAdapter().getRttCallModel();
    }

    default boolean isRttActive() {
        return getTelecomCallAdapter().isRttActive();
    }

    default boolean hasBeenRttCall() {
        return getTelecomCallAdapter().hasBeenRttCall();
    }

    default void sendRttRequest() {
        getTelecomCallAdapter().sendRttRequest();
    }

    default boolean isConferenceCall() {
        // A downgraded conference counts whatever its child count; otherwise the conference must
        // be alive with at least two children, so three children give true and one child gives
        // false.
        return isDowngradedConferenceCall()
                || (isConferenceDuringAliveCall() && getChildrenCount() > 1);
    }

    /**
     * Read from the extras rather than the adapter.
     */
    default boolean isParticipantCall() {
        return getCallModelExtras().isParticipantCall();
    }

    default boolean isDowngradedConferenceCall() {
        return getCallModelProperties().isDowngradedConference();
    }

    default boolean isSingleConferenceCall() {
        // Zero children also qualify, so an alive conference whose children have all left is still
        // a single conference.
        return isConferenceDuringAliveCall() && getChildrenCount() <= 1;
    }

    default boolean isExternalCall() {
        return getCallModelProperties().isExternalCall();
    }

    default boolean isForwardedCall() {
        return getTelecomCallAdapter().isForwardedCall();
    }

    default boolean isVideoStateEnabled() {
        return getVideoProfileState().isVideoEnabled();
    }

    default boolean canUpgradeToVideo() {
        // Video upgrade needs bidirectional support on both the local and the remote side.
        return getCallModelCapabilities().canSupportLocalVideoBidirectional()
                && getCallModelCapabilities().canSupportRemoteVideoBidirectional();
    }

    default boolean canDowngradeToAudio() {
        // Inverts the negative capability, so downgrading is allowed unless the flag forbids it.
        return !getCallModelCapabilities().canNotDowngradeVideoToAudio();
    }

    default void stopRtt() {
        getTelecomCallAdapter().stopRtt();
    }

    default String getRadNumber() {
        // Returns null unless an implementation overrides it.
        return null;
    }

    default void pullExternalCall() {
        getTelecomCallAdapter().pullExternalCall();
    }

    // HD+ maps to EVS and HD to AMR-WB, with the CS variants for non-IMS calls.
    default AudioCodecType getAudioCodecType() {
        // With no technology type the result is always AMR_NB, and HD+ is checked before HD, so a
        // call flagged as both gets an EVS codec. For example, an IMS call with only HD gives
        // AMR_WB, and a non-IMS call with HD+ gives EVS_SWB_CS.
        if (!getCallTechnologyType().isNone()) {
            if (getCallModelProperties().isHdPlusAudioCall()) {
                if (getCallTechnologyType().isImsType()) {
                    return AudioCodecType.EVS_SWB;
                }
                return AudioCodecType.EVS_SWB_CS;
            }
            if (getCallModelProperties().isHdAudioCall()) {
                if (getCallTechnologyType().isImsType()) {
                    return AudioCodecType.AMR_WB;
                }
                return AudioCodecType.AMR_WB_CS;
            }
        }
        return AudioCodecType.AMR_NB;
    }

    CallModelExtras getCallModelExtras();

    default CallTechnologyType getCallTechnologyType() {
        // The technology type comes from the extras, and getAudioCodecType relies on it.
        return getCallModelExtras().getCallTechnologyType();
    }

    default CallDisconnectCause getCallDisconnectCause() {
        return getTelecomCallAdapter().getCallDisconnectCause();
    }

    void addConnectionEventListener(ConnectionEventListener connectionEventListener);

    void removeConnectionEventListener(ConnectionEventListener connectionEventListener);

    void addCallEventListener(CallEventListener callEventListener);

    void removeCallEventListener(CallEventListener callEventListener);

    void addRttCallEventListener(RttCallEventListener rttCallEventListener);

    void removeRttCallEventListener(RttCallEventListener rttCallEventListener);

    void addCallStateChangeListener(CallStateChangeListener callStateChangeListener);

    void removeCallStateChangeListener(CallStateChangeListener callStateChangeListener);

    void addCallDisconnectListener(CallDisconnectListener callDisconnectListener);

    void removeCallDisconnectListener(CallDisconnectListener callDisconnectListener);

    default void setParentCallModel(CallModel parentCall) {
        getConferenceInfoHelper().setParentCallModel(parentCall);
    }

    default CallModel getParentCallModel() {
        return getConferenceInfoHelper().getParentCallModel();
    }

    default void addConnectedChildCallNumber(String childNumber) {
        getConferenceInfoHelper().addConnectedChildCallNumber(childNumber);
    }

    default void removeConnectedChildCallNumber(String childNumber) {
        getConferenceInfoHelper().removeConnectedChildCallNumber(childNumber);
    }

    default List<String> getConnectedChildrenNumbers() {
        return getConferenceInfoHelper().getConnectedChildrenNumbers();
    }

    default void setChildrenCallModels(List<CallModel> childrenCallModels) {
        // Passes this call as the parent, together with the child list.
        getConferenceInfoHelper().setChildrenCallModels(this, childrenCallModels);
    }

    default List<CallModel> getChildrenCallModels() {
        return getConferenceInfoHelper().getChildrenCallModels();
    }

    default List<CallModel> getChildrenCallModelsWithIllusion() {
        return getConferenceInfoHelper().getChildrenCallModelsWithIllusion();
    }

    default void removeIllusionCallModel(int position) {
        getConferenceInfoHelper().removeIllusionCallModel(position);
    }

    default EndingCallState findEndingCallState() {
        return getTelecomCallAdapter().findEndingCallState();
    }

    /**
     * Pairs with getMergeState; it is the only state setter in this interface that is not a
     * default method.
     */
    void setMergeState(MergeState mergeState);

    /**
     * Every callback has an empty default body, so a listener overrides only what it needs.
     */
    public interface CallEventListener {
        default void onCannedTextResponsesLoaded(CallModel callModel) {}

        default void onCallModelDetailsChanged(CallModel callModel) {}

        default void onCallModelExtrasChanged(CallModel callModel) {}

        default void onConferenceDetailsChanged(CallModel callModel) {}

        default void onVideoProfileStateChanged(CallModel callModel) {}

        default void onWearableClientStateChanged(CallModel callModel) {}

        default void onCallEventListenerConnected(CallModel callModel) {}

        default void onConnectedChildrenNumbersUpdated(CallModel callModel) {
        }

        default void onCallModelCleared(CallModel callModel) {}

        default void onCallModelAttributeChanged(CallModel callModel) {}

        default void onStateChanged(CallModel callModel) {}
    }

    public interface ConnectionEventListener {
        /**
         * The videoState and downgradeReason ints are passed through as received.
         */
        default void onAnswerRingingCallEventReceived(CallModel callModel, int videoState) {
        }

        default void onRttAutoDowngradedEventReceived(CallModel callModel, int downgradeReason) {
        }

        default void onEndCallEventReceived(CallModel callModel) {
        }

        default void onLineCtrlEventReceived(CallModel callModel) {
        }

        default void onCmcSdCallPullReceived(CallModel callModel) {
        }
    }

    public interface RttCallEventListener {
        /**
         * Reason, mode and id are raw ints passed straight to the listener.
         */
        default void onRttInitiationFailure(CallModel callModel, int reason) {
        }

        default void onRttModeChanged(CallModel callModel, int mode) {
        }

        default void onRttRequest(CallModel callModel, int id) {
        }

        default void onRttStatusChanged(CallModel callModel, boolean enabled) {
        }
    }

    /**
     * Unlike the listeners above, this one and CallDisconnectListener have no defaults, so an
     * implementer must write every method; CallFlow extends this interface.
     */
    public interface CallStateChangeListener {
        void onCallStateChanged(CallModel callModel);

        void onChildrenChanged(CallModel callModel, List<Integer> childCallIds);

        void onExternalCallChanged(CallModel callModel);
    }

    public interface CallDisconnectListener {
        void onDisconnect(CallModel callModel);
    }
}
