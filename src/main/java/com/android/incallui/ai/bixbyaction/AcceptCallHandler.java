/*
 * Answers the call currently shown by the in-call UI for an assistant action and reports the
 * outcome as a JSON string. executeAction first asks checkCall, which looks the call up through
 * getCall. If that check passes, acceptCall runs isPossibleCall on the call and posts the answer
 * to the main looper, so the reply is built before the call is actually answered. When building
 * the JSON succeeds, the reply holds "result", a "description" on failure, and an "isConnectBT"
 * flag taken from the current audio mode.
 */
package com.android.incallui.ai.bixbyaction;

import android.os.Handler;
import android.os.Looper;
import android.telecom.CallAudioState;

import com.android.incallui.AudioModeProvider;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.ai.DeepLinkConstants;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.vt.config.VideoCallFeature;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptCallHandler {
    private static final String TAG = AcceptCallHandler.class.getSimpleName();

    public static String executeAction(String isSpeaker) {
        String response = null;
        try {
            JSONObject json = new JSONObject();
            // T-phone mode is reported ahead of a missing call because checkCall tests it first.
            if (checkCall().equalsIgnoreCase(DeepLinkConstants.NOT_SUPPORT_3RD)){
                json.put("result", "failure");
                json.put("description", DeepLinkConstants.NOT_SUPPORT_3RD);
            } else if (checkCall().equalsIgnoreCase(DeepLinkConstants.NO_INCOME_CALL)) {
                json.put("result", "failure");
                json.put("description", DeepLinkConstants.NO_INCOME_CALL);
            } else {
                // Success is recorded once checkCall passes. acceptCall's boolean is not
                // consulted, and acceptCall can still refuse a call with no number.
                json.put("result", "success");
                // isSpeaker must not be null: equalsIgnoreCase would throw, and only JSONException
                // is caught. A value such as "TRUE" also selects the speaker.
                if (isSpeaker.equalsIgnoreCase("true")) {
                    acceptCall(true);
                } else {
                    acceptCall(false);
                }
            }

            // This is checked after the accept is posted, so it reflects the route at the time of
            // the request, not after answering.
            if (AudioModeProvider.getInstance().getAudioMode() == CallAudioState.ROUTE_BLUETOOTH) {
                json.put("isConnectBT", "true");
            } else {
                json.put("isConnectBT", "false");
            }
            response = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static Call getCall() {
        return InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
    }

    /**
     * Returns true only for a non-null call with a non-empty number while T-phone mode is off. In
     * each other case it logs the reason and returns false.
     */
    private static boolean isPossibleCall(final Call call) {
        boolean result = false;
        if (call == null) {
            android.util.Log.d(TAG, "Bixby_getCall - There is no incoming call now");
        } else if (call.getNumber() == null || call.getNumber().isEmpty()) {
            Log.d(TAG, "Bixby_getCall - There is no number");
        } else if (InCallUISystemDB.isTPhoneMode()) {
            Log.d(TAG, "Bixby_getCall - It is T call");
        } else {
            result = true;
        }
        return result;
    }

    private static boolean acceptCall(final boolean isSpeakerMode) {
        boolean result = false;
        final Call call = getCall();
        Log.d(TAG, "Bixby_acceptCall - acceptCall : call - " + call + ", isSpeakerMode : "
                + isSpeakerMode);

        if (isPossibleCall(call)) {
            try {
                // The answer runs later on the main thread. A true result therefore means only
                // that the Runnable was posted.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Video calls go through the answer presenter with argument 3;
                        // VideoCallFeature.CONCEPT_USA_CDMA() picks onAnswer or
                        // onAnswerWithWaitingCheck. Voice calls are answered through
                        // TelecomAdapter, and then onAnswerWithWaitingCheck() is called.
                        if (call.isVideoCall()) {
                            if (VideoCallFeature.CONCEPT_USA_CDMA()) {
                                InCallPresenter.getInstance().getAnswerPresenter().onAnswer(3);
                            } else {
                                InCallPresenter.getInstance()
                                        .getAnswerPresenter()
                                        .onAnswerWithWaitingCheck(3);
                            }
                        } else {
                            TelecomAdapter.getInstance().answerCall(call);
                            InCallPresenter.getInstance()
                                    .getAnswerPresenter()
                                    .onAnswerWithWaitingCheck();
                        }

                        // The speaker route is requested in the same Runnable, right after the
                        // answer call.
                        if (isSpeakerMode) {
                            TelecomAdapter.getInstance().setAudioRoute(
                                    CallAudioState.ROUTE_SPEAKER);
                        }
                    }
                });
                result = true;
            } catch (Exception e) {
                android.util.Log.e(TAG, "acceptCall, e : " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Returns "Normal" when neither failure applies. Callers only compare the result against the
     * two DeepLinkConstants values.
     */
    private static String checkCall() {
        String result = "Normal";
        if (InCallUISystemDB.isTPhoneMode()) {
            result = DeepLinkConstants.NOT_SUPPORT_3RD;
        } else if (getCall() == null) {
            result = DeepLinkConstants.NO_INCOME_CALL;
        }
        return result;
    }
}
