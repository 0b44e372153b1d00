/*
 * Shows the final call duration in the call-state label after a call disconnects, blinks it, then
 * puts the saved state label back. Callers first pass in the views and the latest label, sub-label
 * and call-time strings through the setters. manageCallEndTimeBlink then shows the time, starts a
 * repeating fade-out/fade-in animation and posts a delayed message. When that message reaches the
 * handler, or removeMessageForBlinkTime is called, the animation is ended and the saved strings
 * are cleared, so each new blink needs a fresh call time.
 */
package com.android.incallui.accessory;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.android.incallui.Call;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;

public class CallTimeBlinkEffect {

    /**
     * Delay in milliseconds before the posted message stops the blink and restores the state
     * label.
     */
    protected static final int CALL_END_TIME_BLINK = 3500;
    /**
     * Number of fade-out/fade-in cycles run by default; the next constant is used instead when the
     * feature flag is on.
     */
    protected static final int CALL_END_TIME_BLINK_COUNT_MAX = 2;
    protected static final int CALL_END_TIME_BLINK_COUNT_MAX_DCM = 3;
    protected static final int CALL_END_TIME_BLINK_MSG = 105;

    private final String LOG_TAG = CallTimeBlinkEffect.class.getSimpleName();
    private final int BLINK_START = 100;
    private final int BLINK_DELAY = 500;
    private final int MAX_BLINK_COUNT = 4;
    protected AnimatorSet mCallTimeAnimatorSet;
    protected CharSequence mLastestCallStateLabel;
    protected CharSequence mLastestCallSubStateLabel;
    protected String mLastestCallTime;
    String mEndCallTime;
    TextView mCallStateLabel;
    TextView mCallSubStateLabel;
    String mEndCallString;
    /**
     * Cycles still to run; the animation end listener counts it down and restarts the set while it
     * stays above zero.
     */
    private int mEndCallRepeatCount;
    private int mBlinkCount = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * the stop message is handled on that thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CALL_END_TIME_BLINK_MSG:
                    stopCallEndTimeBlink();
                    break;
                default:
                    Log.d(LOG_TAG, "mHandler: unexpected message: " + msg);
                    break;
            }
        }
    };

    /**
     * Each cycle fades the label to alpha 0 over the resource duration, then back to 1 after a
     * start delay of the same length, so one cycle lasts twice that duration. The set is built
     * once and reused, so its animators keep the TextView present at the first build and the
     * listener is added only once.
     */
    private void animateForBlinkCallTime() {
        if (mCallStateLabel != null) {
            // Reset to fully opaque so a cycle starts from alpha 1 even if an earlier run was
            // ended mid-fade.
            mCallStateLabel.setAlpha(1.0f);
            if (mCallTimeAnimatorSet == null) {
                mCallTimeAnimatorSet = new AnimatorSet();
                int callTimeAnimationDuration = InCallApp.getInstance().getApplicationContext()
                        .getResources().getInteger(R.integer.call_time_animation_duration);
                ObjectAnimator fadeout = ObjectAnimator.ofFloat(mCallStateLabel, View.ALPHA,
                        new float[] {0.0f});
                fadeout.setInterpolator(new LinearInterpolator());
                fadeout.setDuration(callTimeAnimationDuration);
                mCallTimeAnimatorSet.play(fadeout);

                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(mCallStateLabel, View.ALPHA,
                        new float[] {1.0f});
                fadeIn.setInterpolator(new LinearInterpolator());
                int duration = callTimeAnimationDuration;
                fadeIn.setDuration(duration).setStartDelay(duration);
                mCallTimeAnimatorSet.play(fadeIn);

                mCallTimeAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // With a count of 2, the first end leaves 1 and restarts; the second
                        // leaves 0 and falls through to showing the sub-state label. Ending the
                        // set early with the count zeroed gives -1, which also falls through.
                        mEndCallRepeatCount--;
                        if (mEndCallRepeatCount > 0) {
                            animateForBlinkCallTime();
                        } else {
                            if (mCallSubStateLabel != null) {
                                mCallSubStateLabel.setVisibility(View.VISIBLE);
                            }
                            mLastestCallStateLabel = null;
                        }
                    }
                });
            }
            mCallTimeAnimatorSet.start();
        }
    }

    /**
     * Puts the saved state label back only while one is still stored, then cancels the pending
     * message and any running blink.
     */
    private void stopCallEndTimeBlink() {
        Log.d(this, "CallTimeBlinkEffect, stopCallEndTimeBlink");
        if (mCallStateLabel != null && !TextUtils.isEmpty(mLastestCallStateLabel)) {
            mCallStateLabel.setText(mLastestCallStateLabel);
            mCallStateLabel.setContentDescription(mLastestCallStateLabel);
        }
        removeMessageForBlinkTime();
        mLastestCallTime = null;
        mLastestCallStateLabel = null;
    }

    public int getBlinkingCount() {
        return mBlinkCount;
    }

    protected boolean hasMessageForBlinkTime() {
        return mHandler.hasMessages(CALL_END_TIME_BLINK_MSG);
    }

    /**
     * Starts the blink only for a DISCONNECTED state with a non-empty stored call time and no
     * message already pending; the pending check keeps repeated disconnected updates from
     * restarting a blink under way.
     */
    protected void manageCallEndTimeBlink(int callState) {
        if (mCallStateLabel != null) {
            if (callState == Call.State.DISCONNECTED) {
                Log.d(this, "CallTimeBlinkEffect, manageCallEndTimeBlink");
                if (!TextUtils.isEmpty(mLastestCallTime)) {
                    if (!hasMessageForBlinkTime()) {
                        Log.d(this, "startCallEndTimeBlink mLastestCallTime : " + mLastestCallTime);
                        // Posted before the animation starts, so the label is restored after 3500
                        // ms whether or not the cycles have finished.
                        mHandler.sendEmptyMessageDelayed(CALL_END_TIME_BLINK_MSG, CALL_END_TIME_BLINK);
                        mCallStateLabel.setText(mLastestCallTime);
                        mCallStateLabel.setVisibility(View.VISIBLE);
                        int fontColor = InCallApp.getInstance()
                                .getApplicationContext().getResources()
                                .getColor(R.color.sec_endcall_state_label_color);
                        mCallStateLabel.setTextColor(fontColor);
                        // The sub-label gets its text and color now but stays hidden until the
                        // last cycle ends.
                        if (mCallSubStateLabel != null) {
                            mCallSubStateLabel.setText(mLastestCallSubStateLabel);
                            mCallSubStateLabel.setTextColor(fontColor);
                            mCallSubStateLabel.setVisibility(View.GONE);
                        }
                        mEndCallRepeatCount = InCallUIFeature.hasFeature(
                                                  "dcm_end_call_time_blink_extension")
                              ? CALL_END_TIME_BLINK_COUNT_MAX_DCM
                              : CALL_END_TIME_BLINK_COUNT_MAX;
                        animateForBlinkCallTime();
                    }
                }
            }
        }
    }

    protected void removeMessageForBlinkTime() {
        if (hasMessageForBlinkTime()) {
            mHandler.removeMessages(CALL_END_TIME_BLINK_MSG);
        }
        if (mCallTimeAnimatorSet != null && mCallTimeAnimatorSet.isRunning()) {
            // Zeroed before end() so the end listener's decrement drops below one and no further
            // cycle starts.
            mEndCallRepeatCount = 0;
            mCallTimeAnimatorSet.end();
        }
    }

    public void setCallStateLabel(CharSequence s) {
        mLastestCallStateLabel = s;
    }

    public void setCallStateView(TextView callStateLabel) {
        mCallStateLabel = callStateLabel;
    }

    public void setCallSubStateLabel(CharSequence s) {
        mLastestCallSubStateLabel = s;
    }

    public void setCallSubStateView(TextView callSubStateLabel) {
        mCallSubStateLabel = callSubStateLabel;
    }

    /**
     * manageCallEndTimeBlink does nothing unless this holds a non-empty value;
     * stopCallEndTimeBlink clears it.
     */
    public void setLastCallTime(String lastCallTime) {
        mLastestCallTime = lastCallTime;
    }
}
