/*
 * Answers yes/no questions about multiparty and conference calls for the in-call UI. Each check
 * reads the shared CallList singleton or a passed call, combines feature flags from
 * InCallUIFeature with call-type tests from CallTypeUtils, and logs its result. No state is kept
 * between calls, so the answers follow the current call list.
 */
package com.android.incallui.util;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;

/**
 *  * Utils class for multiparty call and conference call
 */
public class MultiCallUtils {

	private static final String LOG_TAG = "MultiCallUtils";

	/**
	 *  * Prevent direct instantiation of this class
	 */
	private MultiCallUtils() {
	}

	/**
	 * True only when the "china_cdma_call" feature is on and either background call slot holds a
	 * CDMA call, or both the active and the second active call are CDMA. A single CDMA active call
	 * with no CDMA partner gives false.
	 */
	public static boolean isChinaCdmaMultiPartyCall() {
		boolean isChinaCdmaCall = false;

		final Call backgroundCall = CallList.getInstance().getBackgroundCall();
		final Call secondBackgroundCall = CallList.getInstance().getSecondBackgroundCall();
		final Call primaryCall = CallList.getInstance().getActiveCall();
		final Call secondaryCall = CallList.getInstance().getSecondActiveCall();
		if (InCallUIFeature.hasFeature("china_cdma_call")
			&& ((CallTypeUtils.isCDMAPhoneType(backgroundCall))
				|| CallTypeUtils.isCDMAPhoneType(secondBackgroundCall) 
				|| (CallTypeUtils.isCDMAPhoneType(primaryCall) && CallTypeUtils.isCDMAPhoneType(secondaryCall)))) {
			Log.d(LOG_TAG, "isChinaCdmaMultiPartyCall is true");
			isChinaCdmaCall = true;
		}

		return isChinaCdmaCall;
	}

	/**
	 * Checks the call chosen by InCallUtils.getCallToDisplay on the shared CallList, rather than a
	 * caller-supplied call.
	 */
	public static boolean isEnhancedVoiceConferenceCall() {
		return isEnhancedVoiceConferenceCall(InCallUtils.getCallToDisplay(
				CallList.getInstance(), null, true));
	}

	public static boolean isEnhancedVoiceConferenceCall(Call call) {
		boolean isEnhancedVoiceConferenceCall = false;

		if (InCallUIFeature.hasFeature("ims_voice_conference_vzw")){
			if (CallTypeUtils.isVoiceCall(call)) {
				String countStr = SecCallExtraUtils.getIMSConferenceParticipantCount(call);
				// The participant count comes as a string from the call extras. A null count or a
				// value of zero or less leaves the result false, for example "0".
				if ((countStr != null) && (Integer.valueOf(countStr)) > 0) {
					isEnhancedVoiceConferenceCall = true;
				}
			}
		}

		Log.d(LOG_TAG, "isEnhancedVoiceConferenceCall : " + isEnhancedVoiceConferenceCall);
		return isEnhancedVoiceConferenceCall;
	}

	/**
	 * True only when the "vzw_volte_ui_conf" feature is on, the call is non-null, it has no video
	 * state and it is in the PS domain. Every other path logs and returns false.
	 */
	public static boolean needToDisplayNewConferenceCallUI(Call call) {
		boolean needToDisplayNewUI = false;

		if (InCallUIFeature.hasFeature("vzw_volte_ui_conf")){
			if (call == null) {
				Log.d(LOG_TAG, "needToDisplayNewConferenceCallUI is false", true);
			 	return false;
			} else {
				needToDisplayNewUI = !CallTypeUtils.hasVideoState(call) && CallTypeUtils.isPSDomain(call);
				Log.d(LOG_TAG, "needToDisplayNewConferenceCallUI : " + needToDisplayNewUI, true);
				return needToDisplayNewUI;
			}
		} else {
			Log.d(LOG_TAG, "needToDisplayNewConferenceCallUI is false", true);
			return false;
		}
	}

	public static boolean needToShowMultiParty() {
		boolean needToShow = false;

		CallList calllist = CallList.getInstance();
		if ( calllist.isMultipartyCall() || (CallTypeUtils.isPrimaryConferenceCall())) {
			// Even when a multiparty or primary conference call exists, any incoming, pending
			// outgoing or outgoing call in the list keeps the result false.
			if (calllist.getIncomingCall() == null && calllist.getPendingOutgoingCall() == null && calllist.getOutgoingCall() == null) {
				needToShow = true;
			}
		}

		Log.d(LOG_TAG, "needToShowMultiParty : " + needToShow);
		return needToShow;
	}

}
