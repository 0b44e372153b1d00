package com.android.incallui.util;

import android.content.Context;
import android.telecom.VideoProfile;
import android.text.TextUtils;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.TelecomAdapter;

import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * Util class for Call type
 */
public class CallTypeUtils {
    private static final String LOG_TAG = "CallTypeUtils";

    /******** Video Call Start ********/
    // Tx Video is Enabled.
    public static boolean isTxVideoEnabled(Call call) {
        return isTxVideoEnabled(getVideoState(call));
    }

    // Tx Video-only, unidirectional, so that video is not received.
    public static boolean isTxVideoOnly(Call call) {
        return isTxVideoOnly(getVideoState(call));
    }

    // Rx Video-only, unidirectional, so that video is not transmitted.
    public static boolean isRxVideoOnly(Call call) {
        return isRxVideoOnly(getVideoState(call));
    }

    // Rx Video is enabled.
    public static boolean isRxVideoEnabled(Call call) {
        return isRxVideoEnabled(getVideoState(call));
    }

    // Video is enabled.
    public static boolean isVideoEnabled(Call call) {
        return isVideoEnabled(getVideoState(call));
    }

    // One Way video is enabled.
    public static boolean isOneWayVideo(Call call) {
        return isOneWayVideo(getVideoState(call));
    }

    // Two way video between the two devices is enabled.
    public static boolean isBidirectionalVideo(Call call) {
        return isBidirectionalVideo(getVideoState(call));
    }
    /******** Video Call End ********/

    /******** Video Call Start ********/
    /**
     * Check if the current active call is video call
     */
    public static boolean isAliveVideoCall() {
        // This differs from isVideoCall() only in passing true as the last argument to
        // getCallToDisplay.
        return isVideoCall(InCallUtils.getCallToDisplay(CallList.getInstance(), null, true));
    }

    /**
     * Check if the call to display is video call
     */
    public static boolean isVideoCall() {
        return isVideoCall(InCallUtils.getCallToDisplay(CallList.getInstance(), null, false));
    }

    /**
     * Check if the current active call is PS video call
     */
    public static boolean isPSVideoCall() {
        return isPSVideoCall(InCallUtils.getCallToDisplay(CallList.getInstance(), null, false));
    }

    /**
     * Check if the call is PS video call
     */
    public static boolean isPSVideoCall(Call call) {
        return isPSDomain(call) && isVideoCall(call);
    }

    /**
     * Check if the current active call is PS voice call
     */
    public static boolean isPSVoiceCall() {
        return isPSVoiceCall(InCallUtils.getCallToDisplay(CallList.getInstance(), null, false));
    }

    /**
     * Check if the call is PS voice call
     */
    public static boolean isPSVoiceCall(Call call) {
        return isPSDomain(call) && isVoiceCall(call);
    }

    /**
     * Check if the current active call is incoming video call
     */
    public static boolean isIncomingVideoCall() {
        // This reads the incoming call from the list rather than the call to display; no incoming
        // call gives false.
        return isVideoCall(CallList.getInstance().getIncomingCall());
    }

    /**
     * Check if the call is a video call in state 4 or 5
     */
    public static boolean isIncomingVideoCall(Call call) {
        return call != null && (call.getState() == Call.State.INCOMING || call.getState() == Call.State.CALL_WAITING) && isVideoCall(call);
    }

    /**
     * Check if the current active call is outgoing video call
     */
    public static boolean isOutgoingVideoCall() {
        // The outgoing call is preferred; the pending outgoing call is used only when there is
        // none.
        Call call = CallList.getInstance().getOutgoingCall();
        if (call == null) {
            call = CallList.getInstance().getPendingOutgoingCall();
        }
        return isVideoCall(call);
    }

    /**
     * Check if the current active call is CS video call
     */
    public static boolean isCSVideoCall() {
        return isCSVideoCall(InCallUtils.getCallToDisplay(CallList.getInstance(), null, false));
    }

    /**
     * Check if the current active call has been video call
     */
    public static boolean getHasBeenVideoCall() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        return isHasBeenVideoCall(call);
    }

    /**
     * Check if a one-way video call exists
     */
    public static boolean hasOneWayVideoCall() {
        final CallList calllist = CallList.getInstance();
        final Call activeCall = calllist.getActiveCall();
        final Call backgroundCall = calllist.getBackgroundCall();
        // Only the active and background calls are considered.
        boolean hasOnewayVideoCall = isOneWayVideo(activeCall) || isOneWayVideo(backgroundCall);
        Log.d(LOG_TAG, "hasOnewayVideoCall: " + hasOnewayVideoCall);
        return hasOnewayVideoCall;
    }

    /**
     * Check if there is any active EPDG call
     */
    public static boolean hasActiveEpdgCall() {
        final Call activeCall = CallList.getInstance().getActiveCall();
        return SecCallExtraUtils.getIsEpdgCall(activeCall);
    }

    /**
     * Check if a modify request of the current active call is in progress
     */
    public static boolean isModifyProgressing() {
        return isModifyProgressing(InCallUtils.getCallToDisplay(CallList.getInstance(), null, true));
    }

    public static boolean isModifyProgressing(Call call) {
        // A null call never counts as having a modify request in progress.
        return call != null ? call.isModifyProgressing() : false;
    }

    public static boolean checkEmergencyCall(Call call) {
        Context context = InCallApp.getInstance();
        // The cached contact entry is looked up by call id; a null call or no cache entry gives
        // false.
        if (call != null) {
            ContactInfoCache cache = ContactInfoCache.getInstance(context);
            ContactInfoCache.ContactCacheEntry contactInfo = cache.getInfo(call.getId());
            if (contactInfo != null) {
                return contactInfo.isEmergency;
            }
        }
        return false;
    }

    public static boolean checkPrimaryEmergencyCall() {
        Context context = InCallApp.getInstance();
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        // This matches checkEmergencyCall, but for the call to display.
        if (call != null) {
            ContactInfoCache cache = ContactInfoCache.getInstance(context);
            ContactInfoCache.ContactCacheEntry contactInfo = cache.getInfo(call.getId());
            if (contactInfo != null) {
                return contactInfo.isEmergency;
            }
        }
        return false;
    }
    /******** Video Call End ********/

    /******** PS Call Start ********/
    /**
     * Check the current active call domain
     */
    public static boolean isPSDomain() {
        return isPSDomain(InCallUtils.getCallToDisplay(CallList.getInstance(), null, false));
    }
    /******** PS Call End ********/

    /******** EPDG Call Start ********/
    /**
     * Check if the current active call is epdg call
     */
    public static boolean isEpdgCall() {
        return isEpdgCall(InCallUtils.getCallToDisplay(CallList.getInstance(), null, false));
    }
    /******** EPDG Call End ********/

    /******** MSISDN Start ********/
    /**
     * Get MSISDN of the current registered line
     */
    public static String getLineMSISDN() {
        return getLineMSISDN(InCallUtils.getCallToDisplay(CallList.getInstance(), null, false));
    }
    /******** MSISDN End ********/

    /******** Multiend Point Start ********/
    public static String getConnectionCallId(Call call) {
        // A null call gives null without reading any extras.
        if (call != null) {
            return CallExtraParser.getConnectionId(call.getExtras());
        }
        return null;
    }

    public static boolean isPulledCall(Call call) {
        if (InCallUIFeature.hasFeature("multiend_point") && call != null) {
            int direction = SecCallExtraUtils.getCallDirection(call);
            Log.d(LOG_TAG, "isPulledCall : " + direction, true);
            // Only directions 2 and 3 count as pulled, and only with the multiend_point feature;
            // anything else gives false.
            if (direction == 2 || direction == 3) {
                return true;
            }
        }
        return false;
    }

    public static boolean isIncomingAcceptOrRejectByOtherDevice(Call call) {
        boolean retValue = false;
        // Without the multiend_point feature this returns false without logging. It also gives
        // false when there is no disconnect cause.
        if (InCallUIFeature.hasFeature("multiend_point")) {
            if (call != null && call.getDisconnectCause() != null) {
                int errorCode = IMSErrorUtils.getSIPErrorFromDisconnectCause(
                        call.getDisconnectCause());
                if (errorCode == 2504 /*SipErrorBase.ANSWERED_ELSEWHERE*/
                        || errorCode == 2505 /*SipErrorBase.REJECTED_ELSEWHERE*/) {
                    retValue = true;
                }
            }
            Log.d(LOG_TAG, "isIncomingAcceptOrRejectByOtherDevice : " + retValue, true);
        }
        return retValue;
    }
    /******** Multiend Point End ********/

    /******** Video Call Start ********/
    /**
     * Check if the call is CS video call
     */
    public static boolean isCSVideoCall(Call call) {
        // A null call is neither PS nor video, so it gives false.
        return !isPSDomain(call) && isVideoCall(call);
    }

    /**
     * Check if the call has been video call
     */
    public static boolean isHasBeenVideoCall(Call call) {
        return SecCallExtraUtils.getHasBeenVideoCall(call);
    }
    /******** Video Call End ********/

    /******** MSISDN Start ********/
    public static String getLineMSISDN(Call call) {
        String linemsisdn = null;
        if (call != null) {
            linemsisdn = call.getCallDetails().getLineMSISDN();

            // The adapter value is used only for a dialing call, or one in state 13, that has no
            // line MSISDN of its own. Otherwise the call's own value, possibly empty or null, is
            // returned.
            if ((Call.State.isDialing(call.getState()) || call.getState() == Call.State.CONNECTING)
                    && TextUtils.isEmpty(linemsisdn)) {
                linemsisdn = TelecomAdapter.getInstance().getJanskyMsisdn();
                Log.d(LOG_TAG, "getLineMSISDN linemsisdn: " + linemsisdn, true);
            }
        }
        return linemsisdn;
    }
    /******** MSISDN End ********/

    /******** Video Call Start ********/
    /**
     * the call to display has video state
     */
    public static boolean hasVideoState() {
        return hasVideoState(CallList.getInstance().getFirstCallToDisplay(null));
    }

    /**
     * the call has video state
     *
     * @return true if the call has video state
     */
    public static boolean hasVideoState(Call call) {
        // A null call gives false.
        return call != null ? call.hasVideoState() : false;
    }

    /**
     * Tx Video is Enabled.
     */
    public static boolean isTxVideoEnabled(int videoState) {
        return VideoProfile.isTransmissionEnabled(videoState);
    }

    /**
     * Tx Video-only, unidirectional, so that video is not received.
     */
    public static boolean isTxVideoOnly(int videoState) {
        // True when transmitting but not bidirectional. A bidirectional state fails this even
        // though transmission is enabled.
        return isTxVideoEnabled(videoState) && !isBidirectionalVideo(videoState);
    }

    /**
     * Rx Video-only, unidirectional, so that video is not transmitted.
     */
    public static boolean isRxVideoOnly(int videoState) {
        return isRxVideoEnabled(videoState) && !isBidirectionalVideo(videoState);
    }

    /**
     * Rx Video is enabled.
     */
    public static boolean isRxVideoEnabled(int videoState) {
        return VideoProfile.isReceptionEnabled(videoState);
    }

    /**
     * Video is enabled.
     */
    public static boolean isVideoEnabled(int videoState) {
        return VideoProfile.isVideo(videoState);
    }

    /**
     * Check if the call's videostate is video call
     */
    public static boolean isVideoCall(Call call) {
        // Anything not audio-only counts as video, including one-way video.
        return !isVoiceCall(call);
    }

    /**
     * Return video state of current active call
     */
    public static int getVideoState() {
        return getVideoState(InCallUtils.getCallToDisplay(CallList.getInstance(), null, false));
    }

    /**
     * Check if the value of video call
     */
    public static boolean isVideoCall(int videoState) {
        // This is the exact complement of isVoiceCall(int), so every state is either voice or
        // video.
        return !isVoiceCall(videoState);
    }

    /**
     * Check the call's domain is PS
     */
    public static boolean isPSDomain(Call call) {
        if (call != null) {
            return call.isPSDomain();
        }
        return false;
    }

    /**
     * Check the call's domain is CS
     */
    public static boolean isCSDomain(int domain) {
        // Domain 1 is CS and 2 is PS; any other value is neither.
        return domain == 1;
    }

    /**
     * Check the call's domain is PS
     */
    public static boolean isPSDomain(int domain) {
        return domain == 2;
    }

    /**
     * Check if the call is epdg call
     */
    public static boolean isEpdgCall(Call call) {
        return SecCallExtraUtils.getIsEpdgCall(call);
    }

    /**
     * Return the video state of the call
     *
     * @return video state, audio only when the call is null
     */
    public static int getVideoState(Call call) {
        // A null call reads as audio-only. So every Call-based video predicate here returns false
        // for null, and isVoiceCall(Call) returns true.
        if (call != null) {
            return call.getVideoState();
        }
        return VideoProfile.STATE_AUDIO_ONLY;
    }

    /**
     * Two way video between the two devices is enabled.
     */
    public static boolean isBidirectionalVideo(int videoState) {
        return VideoProfile.isBidirectional(videoState);
    }

    /**
     * One Way video between the two devices is enabled.
     */
    public static boolean isOneWayVideo(int videoState) {
        // This means video in exactly one direction; audio-only and bidirectional states both give
        // false.
        return VideoProfile.isVideo(videoState) && !VideoProfile.isBidirectional(videoState);
    }

    /**
     * if current active call is voice call
     *
     * @return true if the call is voice call
     */
    public static boolean isVoiceCall() {
        return isVoiceCall(InCallUtils.getCallToDisplay(CallList.getInstance(), null, false));
    }

    /******** New Conference Call Start ********/
    /**
     * Check if the current call is primary conference call
     *
     * @return retValue result
     */
    public static boolean isPrimaryConferenceCall() {
        boolean retValue = false;
        boolean isPrimaryConference = false;
        boolean isPrimaryConference2 = false;
        boolean wasConfCall = false;
        boolean wasNewConfCall = false;

        CallList calllist = CallList.getInstance();
        Call firstCall = calllist.getFirstCall();
        Call secondActiveCall = calllist.getSecondActiveCall();
        Call backgroundCall = calllist.getBackgroundCall();

        boolean noBackgroundCall = backgroundCall == null;

        // The first call counts only while there is no background call. With no first call, a
        // conference background call counts instead.
        if ((firstCall != null && firstCall.isConferenceCall()
                && noBackgroundCall)
                || (firstCall == null && backgroundCall != null
                        && backgroundCall.isConferenceCall())
                ) {
            isPrimaryConference = true;
        }
        if (secondActiveCall != null && secondActiveCall.isConferenceCall()
                && noBackgroundCall) {
            isPrimaryConference2 = true;
        }

        if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
            // This needs a voice first call in state 3 while the activity reports the conference
            // manager showing; a missing activity reads as not showing.
            if (firstCall != null
                    && isVoiceCall(firstCall)
                    && firstCall.getState() == Call.State.ACTIVE
                    && getConferenceCallManagerShowingState()) {
                wasConfCall = true;
            }
        }

        if (InCallUIFeature.hasFeature("vzw_volte_ui_conf")) {
            // Either the first or the background call qualifies when it is a voice call whose
            // conference data reports parent ids.
            if ((firstCall != null
                    && isVoiceCall(firstCall)
                    && firstCall.getConfCall().isParentIdsExists())
                    || (backgroundCall != null
                    && isVoiceCall(backgroundCall)
                    && backgroundCall.getConfCall().isParentIdsExists())) {
                wasNewConfCall = true;
            }
        }

        // If a call already flagged as the primary conference is disconnecting or disconnected,
        // the whole check returns false. This holds even when the feature-gated flags or the
        // two-active-call rule below would have given true.
        if ((isPrimaryConference && calllist.isCallDisconnectingOrDisconnected(firstCall))
                || (isPrimaryConference2 && calllist
                        .isCallDisconnectingOrDisconnected(secondActiveCall))) {
            return retValue;
        }

        boolean isPrimaryConferenceWithTwoActiveCall = CallList.getInstance().hasTwoActiveCall();
        Log.d(LOG_TAG, "isPrimaryConferenceWithTwoActiveCall: "
                + isPrimaryConferenceWithTwoActiveCall);

        // Phone type 2 (CDMA) outside the PS domain
        if (firstCall != null && firstCall.getPhoneType() == 2 &&
                !isPSDomain(firstCall)) {
            // For phone type 2 outside the PS domain, two active calls do not count as a
            // conference; only the other flags can make the result true.
            isPrimaryConferenceWithTwoActiveCall = false;
        }

        Log.d(LOG_TAG, "isPrimaryConferenceCall"
                + " isPrimaryConference:" + isPrimaryConference
                + " ,isPrimaryConference2:" + isPrimaryConference2
                + " ,wasConfCall:" + wasConfCall
                + " ,wasNewConfCall:" + wasNewConfCall
                + " ,isPrimaryConferenceWithTwoActiveCall:"
                + isPrimaryConferenceWithTwoActiveCall);

        // Any one flag is enough. Example: a conference first call with a background call present
        // leaves isPrimaryConference false, but two active PS calls still give true.
        retValue = isPrimaryConference || isPrimaryConference2
                || wasConfCall || wasNewConfCall
                || isPrimaryConferenceWithTwoActiveCall;

        return retValue;
    }

    public static boolean isVideoConferenceCall(Call call) {
        boolean retValue = false;
        if (call != null && call.isConferenceCall()) {
            CallList calllist = CallList.getInstance();
            try {
                // Size and element are read from getChildCallIds() on every pass. If the list
                // shrinks meanwhile the index can fall out of range; that is logged and the result
                // found so far is returned. Children with no matching call are skipped, and the
                // first video child gives true.
                for (int i = 0; i < call.getChildCallIds().size(); i++) {
                    Call callById = calllist.getCallById(call.getChildCallIds().get(i));
                    if (callById != null && isVideoCall(callById)) {
                        retValue = true;
                        break;
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                Log.e(LOG_TAG, " isVideoConferenceCall - IndexOutOfBoundsException...");
            }
        }
        Log.d(LOG_TAG, "isVideoConferenceCall, retValue : " + retValue);
        return retValue;
    }

    private static boolean getConferenceCallManagerShowingState() {
        boolean showing = false;
        InCallActivity activity = InCallPresenter.getInstance().getActivity();
        // A missing activity counts as not showing.
        if (activity != null) {
            showing = activity.getConferenceCallManagerShowingState();
        }
        Log.d(LOG_TAG, "getConferenceCallManagerShowingState call: " + showing);
        return showing;
    }
    /******** New Conference Call End ********/

    /**
     * if the value of video call is voice call
     *
     * @return true if the value of call is voice call
     */
    public static boolean isVoiceCall(int videoState) {
        return VideoProfile.isAudioOnly(videoState);
    }

    public static boolean isVoiceCall(Call call) {
        return isVoiceCall(getVideoState(call));
    }

    /**
     * @return true if the call's phone type is 2 (CDMA).
     */
    public static boolean isCDMAPhoneType(Call call) {
        return call != null ? call.getPhoneType() == 2 : false;
    }

    /**
     * @return true for CDMA phone, or false for the other phones.
     */
    public static boolean isCDMAPhoneType() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        return isCDMAPhoneType(call);
    }

    /**
     * if the value is VoLTE Group Call
     *
     * @return true if the call is VoLTE group call
     */
    public static boolean isVolteGroupCall(Call call) {
        if (call != null) {
            String groupCallValue = SecCallExtraUtils.getIsVolteGroupCall(call);
            if (groupCallValue != null) {
                // The extra is a numeric string. Only the value 1 marks a group call; a missing
                // extra gives false.
                return Integer.valueOf(groupCallValue) == 1;
            }
        }

        return false;
    }

    /**
     * if current active call is VoLTE Group Call
     *
     * @return true if the call is VoLTE group call
     */
    public static boolean isVolteGroupCall() {
        return isVolteGroupCall(InCallUtils.getCallToDisplay(CallList.getInstance(), null, false));
    }

    /**
     * Check if other call was TTY call.
     */
    public static boolean hasOtherCallTTYvalue() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        Call bgCall = CallList.getInstance().getBgCallToDisplay(null);
        boolean result = false;

        if (call != null) {
            // Both the displayed call and the background call are checked; a nonzero TTY type on
            // either makes the result true.
            if (SecCallExtraUtils.getTtyType(call) != 0) {
                result = true;
            }
        }

        if (bgCall != null) {
            if (SecCallExtraUtils.getTtyType(bgCall) != 0) {
                result = true;
            }
        }

        Log.d(LOG_TAG, "hasOtherCallTTYvalue = " + result, true);
        return result;
    }

    public static boolean isHDConferenceCall(Call call) {
        boolean retValue = false;
        if (InCallUIFeature.hasFeature("display_hd_icon") ||
                InCallUIFeature.hasFeature("display_cshd_icon")) {
            if (call != null && call.isConferenceCall()) {
                CallList calllist = CallList.getInstance();
                // Every child must resolve to a call that shows the HD icon. The first child that
                // is missing or lacks the icon gives false, and an empty child list also gives
                // false. Without either HD feature the result is always false.
                for (int i = 0; i < call.getChildCallIds().size(); i++) {
                    Call callById = calllist.getCallById(call.getChildCallIds().get(i));
                    if (callById != null && InCallUtils.isShowCallDetailsHDIcon(callById)) {
                        retValue = true;
                    } else {
                        retValue = false;
                        break;
                    }
                }
            }
            Log.d(LOG_TAG, "isHDConferenceCall, retValue : " + retValue, true);
        } else {
            Log.d(LOG_TAG, "isHDConferenceCall : HDicon not support : ", true);
        }
        return retValue;
    }

    public static boolean isEpdgConferenceCall(Call call) {
        boolean retValue = false;

        if (call != null && call.isConferenceCall()) {
            CallList calllist = CallList.getInstance();
            try {
                // This uses the same all-children rule as the HD check: one missing child, or one
                // without the EPDG icon, gives false. An empty child list gives false. If an index
                // goes out of range, the value set before it is returned.
                for (int i = 0; i < call.getChildCallIds().size(); i++) {
                    Call callById = calllist.getCallById(call.getChildCallIds().get(i));
                    if (callById != null && InCallUtils.isShowCallDetailsEpdgIcon(callById)) {
                        retValue = true;
                    } else {
                        retValue = false;
                        break;
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                Log.e(LOG_TAG, " isEpdgConferenceCall - IndexOutOfBoundsException...");
            }
        }
        Log.d(LOG_TAG, "isEpdgConferenceCall, retValue : " + retValue);
        return retValue;
    }

    public static boolean isMtConfCall(Call call) {
        boolean retValue = false;
        if (InCallUIFeature.hasFeature("enable_conference_info_banner")) {
            if (call != null) {
                retValue = SecCallExtraUtils.getIsVolteConference(call);
            } else {
                Log.d(LOG_TAG, "isMtConfCall call is null");
            }
        }

        return retValue;
    }

    public static boolean isSrvccConference(String name) {
        boolean retValue = false;
        if (name != null) {
            // This is a case-sensitive match on the exact name. A null name returns false without
            // logging.
            if ("Conference call".equals(name)) {
                retValue = true;
            }
            Log.d(LOG_TAG, "isSrvccConference : " + retValue, true);
        }
        return retValue;
    }

    public static boolean isCommonHDConfCall(Call call) {
        boolean retValue = false;
        if (InCallUIFeature.hasFeature("display_hd_icon") ||
                InCallUIFeature.hasFeature("display_cshd_icon")) {
            if (call != null && call.isConferenceCall()) {
                try {
                    List<String> childCallIds = call.getChildCallIds();
                    // The for-each iterator throws ConcurrentModificationException if the child
                    // list changes mid-loop, and the value reached so far is returned. An empty
                    // child list gives false.
                    for (String childCallId : childCallIds) {
                        Call childCall = CallList.getInstance().getCallById(childCallId);
                        if (InCallUtils.isShowHDVoiceIcon(childCall)) {
                            retValue = true;
                        } else {
                            retValue = false;
                            break;
                        }
                    }
                } catch (ConcurrentModificationException e) {
                    Log.w(LOG_TAG, "ConcurrentModificationException");
                }
            }
            Log.d(LOG_TAG, "isCommonHDConfCall, retValue : " + retValue, true);
        } else {
            Log.d(LOG_TAG, "isCommonHDConfCall : HDicon not support : ", true);
        }

        return retValue;
    }

    /******** Video Call End ********/
}
