/*
 * Plays a repeating halo pulse on an image: after a two-second hold the view grows from 1x to
 * 1.58x while its alpha fades from the resting maximum to zero. One AnimatorSet, built once by
 * init(), is replayed by an inner listener, which restores the rest pose after each pass and
 * restarts the set until a countdown runs out or the set is cancelled. init() must run before
 * startBounceAnimation(). setAlphaMax() must run before init() for the fade to start from the new
 * value.
 */
package com.android.incallui.view.widget.drageventbutton.effectview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.samsung.android.view.animation.SineInOut33;
import com.samsung.android.view.animation.SineInOut70;

public class BounceImageView extends AppCompatImageView {

    private static final float ALPHA_MIN = 0.0f;
    private static final float ALPHA_MAX = 0.25f;
    private static final float SCALE_MIN = 1.0f;
    private static final float SCALE_MAX = 1.58f;

    private static final long EXPANSION_TIME = 2000L;
    private static final long ARC_ANIMATION_TIME = 2000L;
    private static final long FADE_OUT_TIME = 1000L;
    private static final long FADE_OUT_START_DELAY_TIME = 1000L;
    /**
     * Passes per start: reset() sets the countdown to 3 and each end decrements before testing, so
     * passes run at counts 3, 2 and 1 and stop at 0.
     */
    private static final int BOUNCE_ANIMATION_COUNT = 3;

    /**
     * Resting alpha, read when the fade is built and again at each pass end, so changing it after
     * init() moves only the reset value.
     */
    private float mAlphaMax = ALPHA_MAX;

    private final AnimatorSet mBounceAnimatorSet = new AnimatorSet();

    private final BounceAnimatorListenerAdapter
            mAnimatorListenerAdapter = new BounceAnimatorListenerAdapter();

    private class BounceAnimatorListenerAdapter extends AnimatorListenerAdapter {
        private int mCount;
        private boolean mIsCanceled = false;

        public void reset() {
            mCount = BOUNCE_ANIMATION_COUNT;
            mIsCanceled = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mIsCanceled = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Return to the rest pose before deciding whether to repeat, so a cancelled run also
            // ends at resting alpha and normal size; AnimatorSet.cancel() delivers onAnimationEnd
            // after onAnimationCancel.
            setAlpha(mAlphaMax);
            setScaleX(SCALE_MIN);
            setScaleY(SCALE_MIN);
            if (!mIsCanceled && --mCount > 0) {
                // Repeats seek past the initial hold before starting again.
                mBounceAnimatorSet.setCurrentPlayTime(ARC_ANIMATION_TIME);
                mBounceAnimatorSet.start();
            }
        }
    }

    public BounceImageView(Context context) {
        super(context);
    }

    public BounceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BounceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init() {
        setAlpha(mAlphaMax);
        initBounceAnimatorSet();
    }

    private void initBounceAnimatorSet() {
        ObjectAnimator scaleXAnimation =
                ObjectAnimator.ofFloat(this, View.SCALE_X, SCALE_MIN, SCALE_MAX)
                        .setDuration(EXPANSION_TIME);
        scaleXAnimation.setStartDelay(ARC_ANIMATION_TIME);
        scaleXAnimation.setInterpolator(new SineInOut70());

        ObjectAnimator scaleYAnimation =
                ObjectAnimator.ofFloat(this, View.SCALE_Y, SCALE_MIN, SCALE_MAX)
                        .setDuration(EXPANSION_TIME);
        scaleYAnimation.setStartDelay(ARC_ANIMATION_TIME);
        scaleYAnimation.setInterpolator(new SineInOut70());

        ObjectAnimator alphaAnimation =
                ObjectAnimator.ofFloat(this, View.ALPHA, mAlphaMax, ALPHA_MIN)
                        .setDuration(FADE_OUT_TIME);
        // The fade begins at 3000 ms, one second into the 2000 ms growth, and ends with it at 4000
        // ms.
        alphaAnimation.setStartDelay(ARC_ANIMATION_TIME + FADE_OUT_START_DELAY_TIME);
        alphaAnimation.setInterpolator(new SineInOut33());

        mBounceAnimatorSet.play(scaleXAnimation)
                .with(scaleYAnimation)
                .with(alphaAnimation);

        mBounceAnimatorSet.addListener(mAnimatorListenerAdapter);
    }

    public void startBounceAnimation() {
        // A running set is left alone, so repeated calls don't restart the countdown mid-pulse.
        if (!mBounceAnimatorSet.isRunning()) {
            mAnimatorListenerAdapter.reset();
            mBounceAnimatorSet.setCurrentPlayTime(0);
            mBounceAnimatorSet.start();
        }
    }

    public void stopBounceAnimation() {
        if (mBounceAnimatorSet.isRunning()) {
            mBounceAnimatorSet.cancel();
        }
    }

    public void onClear() {
        stopBounceAnimation();
    }

    public void setAlphaMax(float alpha) {
        // Zero is ignored and keeps the previous maximum; any other value, negatives included, is
        // stored.
        if (alpha != 0.0f) {
            mAlphaMax = alpha;
        }
    }
}
