/*
 * RTTUtil creates and starts these timers and keeps a reference in its MO or MT slot. When one
 * finishes, it looks up the displayed call again and acts only if that call is still an RTT call:
 * it clears its own slot through RTTUtil.resetRttTimer, updates the matching side of the chat list
 * if one exists, and notifies RttController. Ticks only log.
 */
package com.android.incallui.rtt;

import android.os.CountDownTimer;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.Log;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.wrapper.ImsManagerWrapper;

/** Countdown timer that finalizes the last real-time MO or MT RTT message when it finishes. */

public class RttBubbleTimer extends CountDownTimer {
    private static final String LOG_TAG = "RttBubbleTimer";

    /**
     * These two values select the MO or MT branch here and in RTTUtil's switches; any other value
     * makes onFinish do nothing.
     */
    static final int TYPE_MO_TIMER = 0;
    static final int TYPE_MT_TIMER = 1;
    /**
     * In milliseconds; RTTUtil passes it as the total duration and twice it as the tick interval.
     */
    static final int IDLE_BUBBLE_DELAY = 5000;
    private final int mTimerType;

    RttBubbleTimer(long startTime, long interval, int timerType) {
        super(startTime, interval);
        Log.d(LOG_TAG, "Timer created for timer type: " + RTTUtil.getTimerType(timerType));
        mTimerType = timerType;
    }

    @Override
    public void onFinish() {
        Log.d(LOG_TAG, "onFinish: " + RTTUtil.getTimerType(mTimerType));
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

        if (call != null && call.getSecCall() != null
                && ImsManagerWrapper.getImsManager().isRttCall(call.getSecCall().getSessionId())) {
            ChatMessageList uiChatList = call.getSecCall().getRttChatList();

            switch (mTimerType) {
                case TYPE_MO_TIMER:
                    // The slot is cleared before the controller is notified, so a startRttTimer
                    // triggered by that notification finds the slot empty and can create a new
                    // timer.
                    RTTUtil.resetRttTimer(TYPE_MO_TIMER);
                    if (uiChatList != null) {
                        /** update the last MO message */
                        uiChatList.updateMyRTTMessage();
                    }
                    // The MO side calls onMOBubbleComplete, while the MT side calls
                    // onRttDataSetChanged instead.
                    RttController.getInstance().onMOBubbleComplete();
                    break;
                case TYPE_MT_TIMER:
                    RTTUtil.resetRttTimer(TYPE_MT_TIMER);
                    if (uiChatList != null) {
                        uiChatList.updateTheirRTTMessage();
                    }
                    RttController.getInstance().onRttDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        Log.d(LOG_TAG, "onTick: " + RTTUtil.getTimerType(mTimerType));
    }
}
