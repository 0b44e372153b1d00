/*
 * Blinks the call-time text when a call ends, then replaces it with the call-state label. Two
 * alpha animations are chained through their listeners. When the first one ends, it starts the
 * second on the same view. When the second ends, the time view is hidden and the label is shown.
 * Two flags record which animation is running, so startBlinkAnimation will not restart a sequence
 * in progress and clear knows what to cancel.
 */
package com.android.incallui.view.anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

public class EndCallStateAnimator {
    /**
     * Length in milliseconds of one alpha pass; with ANIMATION_REPEAT_COUNT of 2, each animation
     * plays three passes.
     */
    private static final int ANIMATION_DURATION = 222;
    private static final int ANIMATION_OFFSET = 133;
    private static final int ANIMATION_REPEAT_COUNT = 2;
    private TextView mCallTimeTextView;
    private TextView mCallStateView;
    private Animation mAnimationBlinkIn;
    private Animation mAnimationBlinkOut;
    private boolean mIsAnimationBlinkInRunning = false;
    private boolean mIsAnimationBlinkOutRunning = false;

    public EndCallStateAnimator(TextView callTimeTextView, TextView callStateLabel) {
        mCallTimeTextView = callTimeTextView;
        mCallStateView = callStateLabel;
        // Fades from opaque to transparent, and with REVERSE repetition its three passes go 1→0,
        // 0→1, 1→0; fill-after holds alpha 0 until the second animation takes over.
        mAnimationBlinkIn = new AlphaAnimation(1.0f, 0.0f);
        mAnimationBlinkIn.setDuration(ANIMATION_DURATION);
        mAnimationBlinkIn.setStartOffset(ANIMATION_OFFSET);
        mAnimationBlinkIn.setRepeatCount(ANIMATION_REPEAT_COUNT);
        mAnimationBlinkIn.setRepeatMode(Animation.REVERSE);
        mAnimationBlinkIn.setFillAfter(true);
        mAnimationBlinkIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mIsAnimationBlinkInRunning = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsAnimationBlinkInRunning = false;
                // Chains the second half of the blink onto the same view once the first half has
                // finished.
                mCallTimeTextView.startAnimation(mAnimationBlinkOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Mirrors the first animation, from transparent to opaque, so its passes go 0→1, 1→0, 0→1
        // and the text ends fully visible just before it is hidden.
        mAnimationBlinkOut = new AlphaAnimation(0.0f, 1.0f);
        mAnimationBlinkOut.setDuration(ANIMATION_DURATION);
        mAnimationBlinkOut.setStartOffset(ANIMATION_OFFSET);
        mAnimationBlinkOut.setRepeatCount(ANIMATION_REPEAT_COUNT);
        mAnimationBlinkOut.setRepeatMode(Animation.REVERSE);
        mAnimationBlinkOut.setFillAfter(true);
        mAnimationBlinkOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mIsAnimationBlinkOutRunning = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsAnimationBlinkOutRunning = false;
                // Drops the filled-after alpha before the time view is hidden and the state label
                // takes its place.
                mCallTimeTextView.clearAnimation();
                mCallTimeTextView.setVisibility(View.GONE);
                mCallStateView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void clear() {
        if (mIsAnimationBlinkInRunning) {
            mAnimationBlinkIn.cancel();
        }
        if (mIsAnimationBlinkOutRunning) {
            mAnimationBlinkOut.cancel();
        }
        mCallTimeTextView.clearAnimation();
    }

    public void startBlinkAnimation() {
        // Skipped while either half has started and not yet ended, so a running sequence is not
        // restarted.
        if (!mIsAnimationBlinkInRunning && !mIsAnimationBlinkOutRunning) {
            mCallTimeTextView.startAnimation(mAnimationBlinkIn);
        }
    }
}
