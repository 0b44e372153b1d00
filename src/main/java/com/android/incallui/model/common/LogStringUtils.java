/*
 * Builds one-line log descriptions of call models and their details and extras. The three toString
 * overloads assemble labelled fields through LogStringBuilder, routing numbers, names and account
 * ids through Logger.makePrivateString first. The remaining helpers concatenate a short prefix of
 * string id, id, state and technology type, and accept a null model by returning "[NULL]". Nothing
 * is cached, so each call reads the model's current values.
 */
package com.android.incallui.model.common;

import android.telecom.PhoneAccountHandle;

import com.android.incallui.common.builder.LogStringBuilder;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelDetails;
import com.android.incallui.model.call.CallModelExtras;

import java.util.Optional;

public class LogStringUtils {
    /**
     * Throwing here, not just keeping the constructor private, also stops instantiation through
     * reflection.
     */
    private LogStringUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * model must be non-null, since hashCode() is called on it directly and the result goes in
     * parentheses after the caller's tag. Single is derived as neither conference nor single
     * conference, so it never appears with SingleConf or Conf. The raw telecom state goes through
     * telecomCallStateToString and appears in parentheses after the model state.
     */
    public static String toString(String tag, CallModel model) {
        return new LogStringBuilder(tag + "(" + model.hashCode() + ") ")
                .append(model.getCallTechnologyType())
                .append(model.getCallModelState() + "("
                        + TelecomCallUtils.telecomCallStateToString(model.getTelecomCallState()) + ")")
                .append(model.getVideoProfileState())
                .append(Logger.makePrivateString(model.getNumber())
                        + "(" + model.getCallModelDetails()
                        .getHandlePresentationIds() + ")")
                .append(model.isConferenceable(), model.getConferenceDetails().toString())
                .append(model.isHoldAvailable(), "canHold")
                .append(model.canSwapConference(), "canSwapConf")
                .append(!model.isConferenceCall() && !model.isSingleConferenceCall(), "Single")
                .append(model.isSingleConferenceCall(), "SingleConf")
                .append(model.isConferenceCall(), "Conf")
                .append(model.isChildOfConference(), "Participant")
                .build();
    }

    public static String toString(CallModelDetails callModelDetails) {
        // A null account handle is logged as an empty string, so getId() is only called on a real
        // handle.
        PhoneAccountHandle phoneAccountHandle = callModelDetails.getAccountHandle();
        return new LogStringBuilder("CallModelDetails")
                .append(callModelDetails.getCallDirection())
                .append(callModelDetails.getHandlePresentationIds(), "HandlePresentationIds")
                .append(callModelDetails.getDisplayNamePresentationIds(), "NamePresentationIds")
                .append(
                        Logger.makePrivateString(callModelDetails.getCallerDisplayName()),
                        "CallerDisplayName"
                )
                .append(
                        phoneAccountHandle != null ?
                                Logger.makePrivateString(phoneAccountHandle.getId()) : "",
                        "PhoneAccountHandle"
                )
                .build();
    }

    /**
     * Logs only the size of the phone account handle list, not the handles themselves. The
     * group-call flag carries a label built from the group call type and the outgoing group call
     * info, the latter passed through makePrivateString. callModelExtras and its handle list are
     * dereferenced without null checks.
     */
    public static String toString(CallModelExtras callModelExtras) {
        return new LogStringBuilder("CallModelExtras")
                .append(callModelExtras.getCallTechnologyType(), "call_tech_type")
                .append(callModelExtras.isParticipantCall(), "participant")
                .append(callModelExtras.isAnsweredWithSpeaker(), "answer_with_speaker")
                .append(
                        Logger.makePrivateString(callModelExtras.getRadDisplayNumberForOutgoing()),
                        "rad_number"
                )
                .append(
                        callModelExtras.getPhoneAccountHandleList().size(),
                        "phone_account_handle_size"
                )
                .append(
                        callModelExtras.getCallBackPhoneAccountHandle(),
                        "callback_account_handle"
                )
                .append(callModelExtras.isAssistedDialing(), "assisted_dialing")
                .append(callModelExtras.isStartCallWithRtt(), "start_with_rtt")
                .append(callModelExtras.isRttDisabled(), "disabled_rtt")
                .append(
                        callModelExtras.isGroupCall(),
                        "(" + callModelExtras.getGroupCallType()
                        + " - " + Logger.makePrivateString(callModelExtras.getOutgoingGroupCallInfo())
                        + ")"
                )
                .append(callModelExtras.isSingleGroupCall(), "single_group_call")
                .append(callModelExtras.isAssistedDialing(), "assisted_dialing")
                .append(callModelExtras.getAudioRxTrackId(), "audio_rx_track_id")
                .build();
    }

    /**
     * Null-tolerant short form: a model with string id "C1" and id 3 gives "C1(3) " followed by
     * state, technology type and video state separated by ", ".
     */
    public static String callModelBasicToString(CallModel callModel) {
        return Optional
                .ofNullable(callModel)
                .map(c -> c.getStringId() + "(" + c.getId() + ") "
                        + c.getCallModelState() + ", "
                        + c.getCallTechnologyType() + ", "
                        + c.getVideoProfileState())
                .orElse("[NULL]");
    }

    /**
     * The details object is appended by string concatenation, so its own toString decides the
     * content; a null model yields "[NULL]" before anything is read.
     */
    public static String callModelDetailsToString(CallModel callModel) {
        return Optional.ofNullable(callModel).map(
                c -> callModelBasicToString(c) + ", " + c.getCallModelDetails()).orElse("[NULL]");
    }

    /**
     * Same layout as callModelDetailsToString, but with the extras object.
     */
    public static String callModelExtrasToString(CallModel callModel) {
        return Optional.ofNullable(callModel).map(
                c -> callModelBasicToString(c) + ", " + c.getCallModelExtras()).orElse("[NULL]");
    }

    /**
     * Adds the conference flags and child count after the basic prefix; unlike the toString
     * overload, these are printed as name:value pairs, so false values appear too.
     */
    public static String conferenceStateToString(CallModel model) {
        return Optional.ofNullable(model)
                .map(m -> callModelBasicToString(m)
                        + ", singleConference:" + m.isSingleConferenceCall()
                        + ", isConference:" + m.isConferenceCall()
                        + ", isParticipant:" + m.isParticipantCall()
                        + ", count:" + m.getChildrenCount()
                        + ", isConferenceable:" + m.isConferenceable())
                .orElse("[NULL]");
    }

    /**
     * Repeats the basic prefix layout by hand but swaps the video state for the disconnect cause,
     * so it does not call callModelBasicToString.
     */
    public static String callModelDisconnectCauseToString(CallModel model) {
        return Optional.ofNullable(model)
                .map(m -> m.getStringId() + "(" + m.getId() + ") "
                        + m.getCallModelState() + ", "
                        + m.getCallTechnologyType() + ", "
                        + m.getCallDisconnectCause())
                .orElse("[NULL]");
    }
}
