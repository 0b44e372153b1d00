/*
 * Counts down one bike-mode delay and, when it expires, runs the action chosen by its type code:
 * hanging up a call, chaining an urgent ring into a mute timer, answering the bike call, or
 * starting ringtone or guidance playback. Each instance holds a fixed type and its controller.
 * onFinish reads CallList and the bike-mode settings at expiry, not at construction, so call state
 * may change while the timer runs. Ticks do nothing.
 */
package com.android.incallui.bike;

import android.os.CountDownTimer;
import android.util.Log;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.TelecomAdapter;

public class BikeModeTimer extends CountDownTimer {
    private static final String LOG_TAG = "BikeModeTimer";
    /**
     * These codes are only switch keys for onFinish. They must stay distinct, because duplicate
     * case labels do not compile.
     */
    public static final int TYPE_ANSWER_TIMER = 4;
    public static final int TYPE_DTMF_TIMER = 0;
    public static final int TYPE_GUIDANCE_DELAY_TIMER = 3;
    public static final int TYPE_RINGTONE_DEFAULT_DELAY_TIMER = 6;
    public static final int TYPE_RINGTONE_DELAY_TIMER = 5;
    public static final int TYPE_START_GUIDANCE_DELAY_TIMER = 7;
    public static final int TYPE_URGENT_CALL_MUTE_TIMER = 2;
    public static final int TYPE_URGENT_CALL_RING_TIMER = 1;
    private final BikeModeController mBikeModeController;
    private final int mTimerType;

    /**
     * timerLength and timerInterval are milliseconds passed straight to CountDownTimer, which
     * counts only after start() is called.
     */
    public BikeModeTimer(BikeModeController controller, long timerLength, long timerInterval,
            int type) {
        super(timerLength, timerInterval);
        Log.d(LOG_TAG, new StringBuilder("Timer started on timerType = ").append(type).toString());
        mBikeModeController = controller;
        mTimerType = type;
    }

    @Override
    public void onFinish() {
        boolean shouldPlayRingtone = true;
        Log.d(LOG_TAG, "onFinish: " + mTimerType);
        switch (mTimerType) {
            case TYPE_DTMF_TIMER /*0*/:
                // The controller's timer is reset before the hang-up. If no call is active at
                // expiry, nothing is disconnected.
                mBikeModeController.resetBikeModeTimer();
                Call call = CallList.getInstance().getActiveCall();
                if (call != null) {
                    TelecomAdapter.getInstance().disconnectCall(call.getId());
                }
                break;
            case TYPE_URGENT_CALL_RING_TIMER /*1*/:
                mBikeModeController.getBikeModeAudioManager().stopRingtone();
                // Example: the ring timer expires, the ringtone stops, and a 30000 ms (30 s) timer
                // of type 2 starts, whose own expiry may then hang up.
                mBikeModeController.startBikeModeTimer(30000,
                        TYPE_URGENT_CALL_MUTE_TIMER);
                break;
            case TYPE_URGENT_CALL_MUTE_TIMER /*2*/:
                mBikeModeController.resetBikeModeTimer();
                Call activeOrBackgroundCall = CallList.getInstance().getActiveOrBackgroundCall();
                // Goes on only while bike mode is on and the call is unanswered. Otherwise it
                // returns after the reset and leaves audio routing and the call alone.
                if (!(BikeModeUtils.isBikeModeOn() && !BikeModeUtils.isBikeCallAnswered())) {
                    return;
                } else {
                    // Audio routing is switched before the disconnect, and it is switched even
                    // when no active or background call exists.
                    mBikeModeController.getBikeModeAudioManager().switchAudioRouting(false);
                    if (activeOrBackgroundCall != null) {
                        TelecomAdapter.getInstance().disconnectCall(activeOrBackgroundCall.getId());
                    }
                }
                break;
            case TYPE_GUIDANCE_DELAY_TIMER /*3*/:
                mBikeModeController.resetBikeModeTimer();
                if (CallList.getInstance().getActiveCall() != null) {
                    mBikeModeController.getBikeModeAudioManager().playEnglishGuidance();
                }
                break;
            case TYPE_ANSWER_TIMER /*4*/:
                mBikeModeController.answerBikeCall();
                break;
            case TYPE_RINGTONE_DELAY_TIMER /*5*/:
                // This passes true, while the default-delay case below passes false.
                mBikeModeController.getBikeModeAudioManager().playRingtone(true);
                break;
            case TYPE_RINGTONE_DEFAULT_DELAY_TIMER /*6*/:
                Call pendingOutgoingCall = CallList.getInstance().getPendingOutgoingCall();
                Call outgoingCall = CallList.getInstance().getOutgoingCall();
                // An outgoing call, whether pending or already dialing, suppresses the default
                // ringtone.
                if (pendingOutgoingCall != null || outgoingCall != null) {
                    shouldPlayRingtone = false;
                }
                if (shouldPlayRingtone) {
                    mBikeModeController.getBikeModeAudioManager().playRingtone(false);
                }
                break;
            // Unlike type 3, this case does not reset the controller's timer, and it calls
            // playGuidance rather than playEnglishGuidance.
            case TYPE_START_GUIDANCE_DELAY_TIMER /*7*/:
                if (CallList.getInstance().getActiveCall() != null) {
                    mBikeModeController.getBikeModeAudioManager().playGuidance();
                }
                break;
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
