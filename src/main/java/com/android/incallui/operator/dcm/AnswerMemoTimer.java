/*
 * A countdown that does nothing on each tick and, on expiry, performs one action chosen by the
 * type given at construction. The actions are auto-answering through the presenter's
 * AnswerMemoController, setting audio parameters to false, or writing 0 to the isAutoAnsweringMode
 * system setting. Any other type does nothing when the countdown ends. The caller starts it with
 * start().
 */
package com.android.incallui.operator.dcm;

import android.os.CountDownTimer;
import android.provider.Settings;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.util.SecCallExtraUtils;

public class AnswerMemoTimer extends CountDownTimer {
    private static final String LOG_TAG = AnswerMemoTimer.class.getSimpleName();
    public static final int TYPE_AUTO_ANSWER = 0;
    public static final int TYPE_SET_CALL_MEMO_ENABLED_FALSE = 1;
    public static final int TYPE_SET_ANSWERING_MODE_FALSE = 2;
    public static final int TYPE_MAX = 3;

    /**
     * The constructor always replaces this default.
     */
    private int mTimerType = TYPE_MAX;

    public AnswerMemoTimer(int type, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);

        mTimerType = type;
    }

    @Override
    public void onFinish() {

        switch (mTimerType) {
            case TYPE_AUTO_ANSWER:
                Log.d(LOG_TAG, "onFinish : type - TYPE_AUTO_ANSWER");
                AnswerMemoController controller = InCallPresenter.getInstance().getAnswerMemoController();
                if (controller != null) {
                    // The controller's timer is reset before either branch runs.
                    controller.resetAutoAnsTimer();
                    // KDI voice party calls are disconnected instead of auto-answered
                    if (InCallUIFeature.hasFeature("feature_kdi") &&
                            SecCallExtraUtils.getIsVoicePartyCall(CallList.getInstance().getIncomingCall())) {
                        Log.i(LOG_TAG,"KDI operator : Voice party call");
                        Call currentCall = CallList.getInstance().getIncomingCall();
                        if (currentCall != null) {
                            // Only a live call is hung up. Its state is set to DISCONNECTING
                            // locally and CallList is notified, so the UI changes before telecom
                            // confirms.
                            if (CallList.getInstance().isLiveCall(currentCall)) {
                                Log.i(LOG_TAG,"hangUpOngoingCall: set DISCONNECTING voice memo");
                                TelecomAdapter.getInstance().disconnectCall(currentCall.getId());
                                currentCall.setState(Call.State.DISCONNECTING);
                                CallList.getInstance().onUpdate(currentCall);
                            }
                        }
                    } else {
                        // All other incoming calls are put into answering mode.
                        controller.answeringMode();
                    }
                } else {
                    Log.e(LOG_TAG, "onFinish : controller is null. Returning...");
                }
                break;
            case TYPE_SET_CALL_MEMO_ENABLED_FALSE:
                Log.d(LOG_TAG, "onFinish : type - TYPE_SET_CALL_MEMO_ENABLED_FALSE");
                AnswerMemoUtils.setAudioParameters("false");
                break;
            case TYPE_SET_ANSWERING_MODE_FALSE:
                Log.d(LOG_TAG, "onFinish : type - TYPE_SET_ANSWERING_MODE_FALSE");
                // Writes 0 to the system setting under the name isAutoAnsweringMode.
                Settings.System.putInt(InCallApp.getInstance().getContentResolver(),
                        "isAutoAnsweringMode",
                        0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
