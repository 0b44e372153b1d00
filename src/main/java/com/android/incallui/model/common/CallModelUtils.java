/*
 * Gives null-safe shortcuts into a CallModel. Each helper wraps the model in an Optional, walks
 * its details, extras, state or presentation, and returns a fixed fallback when the model or any
 * link on the way is null. The fallback differs by helper (false, -1, null, INVALID, UNKNOWN, NONE
 * or NO_ENDING_SCREEN), so callers must check which one applies. The state tests such as isActive
 * go through getCallModelState, so a null model is judged as INVALID.
 */
package com.android.incallui.model.common;

import android.telecom.PhoneAccountHandle;
import android.text.TextUtils;

import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelCapability;
import com.android.incallui.model.call.CallModelDetails;
import com.android.incallui.model.call.CallModelExtras;
import com.android.incallui.model.call.CallModelProperty;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.call.CallTechnologyType;
import com.android.incallui.model.call.ConferenceDetails;
import com.android.incallui.model.call.EndingCallState;
import com.android.incallui.model.call.PresentationIds;
import com.android.incallui.model.call.WearableClientState;
import com.android.incallui.model.call.session.VideoProfileState;

import java.util.Optional;

public class CallModelUtils {
  /**
   * Throws if instantiated, including through reflection, so only the static helpers are usable.
   */
  private CallModelUtils() {
    throw new IllegalStateException("Utility class");
  }

  public static boolean isConferenceCall(CallModel callModel) {
    // A null model and null conference details both give false, since Optional.map turns a null
    // result into an empty Optional.
    return Optional.ofNullable(callModel)
        .map(CallModel::getConferenceDetails)
        .filter(ConferenceDetails::isConferenceCall)
        .isPresent();
  }

  public static boolean isParticipantCall(CallModel callModel) {
    return Optional.ofNullable(callModel)
        .map(CallModel::getConferenceDetails)
        .filter(ConferenceDetails::isParticipantCall)
        .isPresent();
  }

  public static boolean isGroupCall(CallModel callModel) {
    return Optional.ofNullable(callModel)
        .map(CallModel::getCallModelExtras)
        .filter(CallModelExtras::isGroupCall)
        .isPresent();
  }

  public static boolean isSingleGroupCall(CallModel callModel) {
    return Optional.ofNullable(callModel)
        .map(CallModel::getCallModelExtras)
        .filter(CallModelExtras::isSingleGroupCall)
        .isPresent();
  }

  public static boolean isAllowedPhoneNumber(CallModel callModel) {
    // Requires a non-empty number and an allowed number presentation; an empty number gives false
    // before presentation is checked.
    return Optional.ofNullable(callModel)
        .filter(it -> !TextUtils.isEmpty(it.getNumber()))
        .filter(it -> it.getNumberPresentationIds().isAllowed())
        .isPresent();
  }

  public static boolean isEmergencyNumber(CallModel callModel) {
    return Optional.ofNullable(callModel)
        .filter(CallModel::isEmergencyNumber)
        .isPresent();
  }

  public static boolean isWifiCall(CallModel callModel) {
    return Optional.ofNullable(callModel)
        .map(CallModel::getCallModelDetails)
        .map(CallModelDetails::getCallModelProperties)
        .filter(CallModelProperty::isWifiCall)
        .isPresent();
  }

  public static boolean isRttActive(CallModel callModel) {
    // A null model gives false; otherwise the model's own RTT flag is returned.
    return Optional.ofNullable(callModel)
        .map(CallModel::isRttActive)
        .orElse(false);
  }

  public static EndingCallState findEndingCallState(CallModel callModel) {
    // A null model is treated as having no ending screen; otherwise the model decides.
    return callModel == null ? EndingCallState.NO_ENDING_SCREEN : callModel.findEndingCallState();
  }

  public static CallModelState getCallModelState(CallModel callModel) {
    return Optional.ofNullable(callModel)
        .map(CallModel::getCallModelState)
        .orElse(CallModelState.INVALID);
  }

  public static VideoProfileState getVideoProfileState(CallModel callModel) {
    return Optional.ofNullable(callModel)
        .map(CallModel::getVideoProfileState)
        .orElse(VideoProfileState.UNKNOWN);
  }

  public static PhoneAccountHandle getPhoneAccountHandle(CallModel callModel) {
    return Optional.ofNullable(callModel)
        .map(CallModel::getCallModelDetails)
        .map(CallModelDetails::getAccountHandle)
        .orElse(null);
  }

  public static CallModelCapability getCallModelCapabilities(CallModel callModel) {
    return Optional.ofNullable(callModel)
        .map(CallModel::getCallModelDetails)
        .map(CallModelDetails::getCallModelCapabilities)
        .orElse(null);
  }

  public static String getPhoneNumber(CallModel callModel) {
    return Optional.ofNullable(callModel)
        .map(CallModel::getNumber)
        .orElse(null);
  }

  public static int getPhoneId(CallModel callModel) {
    // Returns -1 when the model is null.
    return Optional.ofNullable(callModel)
        .map(CallModel::getPhoneId)
        .orElse(-1);
  }

  public static String getRadNumber(CallModel callMode) {
    return Optional.ofNullable(callMode)
        .map(CallModel::getRadNumber)
        .orElse(null);
  }

  public static int getCallModelId(CallModel callModel) {
    return Optional.ofNullable(callModel)
        .map(CallModel::getId)
        .orElse(-1);
  }

  public static CallTechnologyType getCallTechnologyType(CallModel callModel) {
    return Optional.ofNullable(callModel)
        .map(CallModel::getCallTechnologyType)
        .orElse(CallTechnologyType.NONE);
  }

  /**
   * Boxed, so a null model yields null rather than a sentinel number.
   */
  public static Integer getSubscriptionId(CallModel callModel) {
    return Optional.ofNullable(callModel)
        .map(CallModel::getSubscriptionId)
        .orElse(null);
  }

  public static boolean isExternalCall(CallModel callModel) {
    return Optional.ofNullable(callModel)
        .map(CallModel::isExternalCall)
        .orElse(false);
  }

  public static boolean isCmcSecondaryDevice(CallModel callModel) {
    // True only when the extras report CMC type 2; a null model or null extras give false.
    return Optional.ofNullable(callModel)
        .map(CallModel::getCallModelExtras)
        .map(callModelExtras -> callModelExtras.getCmcType() == 2)
        .orElse(false);
  }

  public static boolean isCmcConferenceCall(CallModel callModel) {
    return Optional.ofNullable(callModel)
        .map(CallModel::getCallModelExtras)
        .map(callModelExtras -> callModelExtras.getCmcPdCallType() == 1)
        .orElse(false);
  }

  public static boolean isCmcConferenceEndCall(CallModel callModel) {
    // True only for a CMC conference call (cmcPdCallType 1) whose state is disconnecting or
    // disconnected.
    return Optional.ofNullable(callModel)
        .map(it -> isCmcConferenceCall(it)  && it.getCallModelState().isDisconnectingOrDisconnected())
        .orElse(false);
  }

  public static String getCallerDisplayName(CallModel callModel) {
    // Returns the name only when display-name presentation is ALLOWED; any other presentation
    // gives null, as a null model does.
    return Optional.ofNullable(callModel)
        .map(CallModel::getCallModelDetails)
        .filter(it -> it.getDisplayNamePresentationIds() == PresentationIds.ALLOWED)
        .map(CallModelDetails::getCallerDisplayName)
        .orElse(null);
  }

  public static boolean isActive(CallModel callModel) {
    // Compares against ACTIVE only, so a null model, mapped to INVALID, returns false.
    return getCallModelState(callModel) == CallModelState.ACTIVE;
  }

  /**
   * A null model is judged through CallModelState.INVALID, so the answer is whatever INVALID's
   * isRinging reports; isInCall and isDisconnected work the same way.
   */
  public static boolean isRinging(CallModel callModel) {
    return getCallModelState(callModel).isRinging();
  }

  public static boolean isInCall(CallModel callModel) {
    return getCallModelState(callModel).isInCall();
  }

  public static boolean isDisconnected(CallModel callModel) {
    return getCallModelState(callModel).isDisconnected();
  }

  public static boolean isE911Number(CallModel callModel) {
    // Exact string match, so "911" matches but "+1911" or "911 " do not.
    return Optional.ofNullable(callModel)
        .map(CallModel::getNumber)
        .map("911"::equals)
        .orElse(false);
  }

  public static boolean isEmptyNumber(CallModel callModel) {
    // A null model gives false, not true, so a missing model is not counted as an empty number.
    return Optional.ofNullable(callModel)
        .map(it -> TextUtils.isEmpty(it.getNumber()))
        .orElse(false);
  }

  public static boolean isUnknownNumber(CallModel callModel) {
    // A null model falls back to PresentationIds.UNKNOWN before isUnknown is asked.
    return Optional.ofNullable(callModel)
        .map(CallModel::getNumberPresentationIds)
        .orElse(PresentationIds.UNKNOWN)
        .isUnknown();
  }

  public static boolean hasRespondViaTextCapability(CallModel callModel) {
    // Reads capabilities straight from CallModel, unlike getCallModelCapabilities, which goes
    // through CallModelDetails.
    return Optional.ofNullable(callModel)
        .map(CallModel::getCallModelCapabilities)
        .map(CallModelCapability::canRespondViaText)
        .orElse(false);
  }

  public static long getUserSelectedContactId(CallModel callModel) {
    // Gives -1L when the model or its extras are null.
    return Optional.ofNullable(callModel)
        .map(CallModel::getCallModelExtras)
        .map(CallModelExtras::getUserSelectedContactId)
        .orElse(-1L);
  }

  public static boolean isStandaloneConnection(CallModel callModel) {
    // True only when the wearable client state equals NOT_DEFINED; a null model or state gives
    // false.
    return Optional.ofNullable(callModel)
        .map(CallModel::getWearableClientState)
        .map(WearableClientState.NOT_DEFINED::equals)
        .orElse(false);
  }

  public static boolean isHfpConnection(CallModel callModel) {
    return Optional.ofNullable(callModel)
        .map(CallModel::getWearableClientState)
        .map(WearableClientState::isHfp)
        .orElse(false);
  }

  public static boolean isCompanionConnection(CallModel callModel) {
    // True only when the wearable client state equals COMPANION; a null model or state gives
    // false.
    return Optional.ofNullable(callModel)
        .map(CallModel::getWearableClientState)
        .map(WearableClientState.COMPANION::equals)
        .orElse(false);
  }

  public static boolean isPhoneDualHeadset(CallModel callModel) {
    return Optional.ofNullable(callModel)
        .map(CallModel::getCallModelExtras)
        .map(CallModelExtras::isDualHeadset)
        .orElse(false);
  }

}
