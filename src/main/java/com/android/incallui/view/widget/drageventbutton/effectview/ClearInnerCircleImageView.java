/*
 * Draws an image with a transparent round hole at its centre whose radius follows a drag ratio,
 * and separately animates the view's own scale and alpha between hidden and full size.
 * setDragRatio() stores the ratio and redraws only when it moves by at least one pixel's worth of
 * the width measured in onLayout(). onDraw() then clears a circle of half the width times that
 * ratio. startScaleAnimation() grows or shrinks the view over 300 ms by replacing its AnimatorSet,
 * and clear() or a cancelled run restores the hidden, zero-ratio state.
 */
package com.android.incallui.view.widget.drageventbutton.effectview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.incallui.common.logmodule.Logger;
import com.samsung.android.view.animation.SineInOut80;

public class ClearInnerCircleImageView extends AppCompatImageView {
    private static final String TAG = "ClearInnerCircleImageView";

    private static final float CIRCLE_ALPHA_MIN = 0.0f;
    private static final float CIRCLE_ALPHA_MAX = 1.0f;
    private static final float CIRCLE_SCALE_MIN = 0.0f;
    private static final float CIRCLE_SCALE_MAX = 1.0f;
    private static final long CIRCLE_EXPANSION_TIME = 300L;

    private AnimatorSet mScaleAnimationSet;
    private ScaleAnimatorListenerAdapter mScaleAnimatorListenerAdapter;

    private boolean mIsReverseScale = false;

    private Paint mInnerCircle = null;
    private float mScaleRatio = 0.0f;
    private float mThreshold = 0.0f;

    public ClearInnerCircleImageView(Context context) {
        super(context);
        init();
    }

    public ClearInnerCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearInnerCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The CLEAR transfer mode erases pixels in the layer it draws into; a hardware layer
        // confines that to this view's own image rather than the content behind it.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        mInnerCircle = new Paint();
        mInnerCircle.setColor(Color.TRANSPARENT);
        mInnerCircle.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mInnerCircle.setAntiAlias(true);

        initAnimationValues();
    }

    /**
     * Hidden state: no hole, zero scale and zero alpha.
     */
    private void initAnimationValues() {
        mScaleRatio = CIRCLE_SCALE_MIN;
        setScaleX(CIRCLE_SCALE_MIN);
        setScaleY(CIRCLE_SCALE_MIN);
        setAlpha(CIRCLE_ALPHA_MIN);
    }

    public void clear() {
        Logger.dbg(TAG, "clear()");
        if (mScaleAnimationSet != null && mScaleAnimationSet.isRunning()) {
            mScaleAnimationSet.cancel();
        }

        initAnimationValues();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Smallest ratio change worth redrawing is one over the width: for a 200 px wide view
            // that is 0.005, moving the radius by 0.5 px. Before the first layout it stays 0, so
            // every call redraws; a zero width gives an infinite threshold, so no call redraws.
            mThreshold = (float) 1 / (float) (right - left);
            Logger.dbg(TAG, "onLayout() - Threshold " + mThreshold);
        }
    }

    public void setDragRatio(float ratio) {
        boolean isInvalidateRequired = false;
        // Smaller changes are dropped without updating mScaleRatio, so the stored value can trail
        // the caller's ratio by less than the threshold.
        if (Math.abs(mScaleRatio - ratio) >= mThreshold) {
            mScaleRatio = ratio;
            isInvalidateRequired = true;
        }
        if (isInvalidateRequired) {
            invalidate();
        }
    }

    public float getScaleRatio() {
        return mScaleRatio;
    }

    private AnimatorSet createScaleAnimatorSet() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleXAnimation =
                ObjectAnimator.ofFloat(this, View.SCALE_X, CIRCLE_SCALE_MIN, CIRCLE_SCALE_MAX)
                        .setDuration(CIRCLE_EXPANSION_TIME);
        ObjectAnimator scaleYAnimation =
                ObjectAnimator.ofFloat(this, View.SCALE_Y, CIRCLE_SCALE_MIN, CIRCLE_SCALE_MAX)
                        .setDuration(CIRCLE_EXPANSION_TIME);
        ObjectAnimator alphaAnimation =
                ObjectAnimator.ofFloat(this, View.ALPHA, CIRCLE_ALPHA_MIN, CIRCLE_ALPHA_MAX)
                        .setDuration(CIRCLE_EXPANSION_TIME);
        animatorSet.play(scaleXAnimation).with(scaleYAnimation).with(alphaAnimation);
        animatorSet.setInterpolator(new SineInOut80());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(View.VISIBLE);
            }
        });

        return animatorSet;
    }

    public void startScaleAnimation(boolean isReverse) {
        // A run in the same direction continues untouched; a request for the other direction
        // replaces it.
        if (mScaleAnimationSet != null && mScaleAnimationSet.isRunning()
                && mIsReverseScale == isReverse) {
            Logger.dbg(TAG, "startScaleAnimation() - Same animator is already running");
            return;
        }

        mIsReverseScale = isReverse;
        // Detach the old listener first so ending the old set below does not report to it.
        if (mScaleAnimationSet != null && mScaleAnimatorListenerAdapter != null) {
            mScaleAnimationSet.removeListener(mScaleAnimatorListenerAdapter);
        }

        if (mScaleAnimationSet != null && mScaleAnimationSet.isRunning()) {
            // end() snaps the old set to its final values before the new set takes over.
            mScaleAnimationSet.end();
        }

        mScaleAnimationSet = null;
        mScaleAnimatorListenerAdapter = null;

        mScaleAnimationSet = createScaleAnimatorSet();
        mScaleAnimatorListenerAdapter = new ScaleAnimatorListenerAdapter();
        mScaleAnimationSet.addListener(mScaleAnimatorListenerAdapter);
        // reverse() runs the same animators backwards, taking scale and alpha from 1 to 0, while
        // start() takes them from 0 to 1; either way onAnimationStart makes the view visible.
        if (mIsReverseScale) {
            mScaleAnimationSet.reverse();
        } else {
            mScaleAnimationSet.start();
        }
    }

    private class ScaleAnimatorListenerAdapter extends AnimatorListenerAdapter {
        private boolean mIsCanceled;

        @Override
        public void onAnimationStart(Animator animation) {
            mIsCanceled = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mIsCanceled = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Only a cancelled run, as from clear(), resets to the hidden state; a run that
            // finishes keeps its final scale and alpha.
            if (mIsCanceled) {
                initAnimationValues();
            }
            mIsCanceled = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Drawn after super.onDraw() so the clear erases the image just drawn; a zero ratio draws
        // nothing. Example: width 120 px and ratio 0.5 give a 30 px radius at the centre.
        if (mInnerCircle != null && mScaleRatio > 0.0f) {
            canvas.drawCircle((float) getMeasuredWidth() / 2.0f,
                    (float) getMeasuredHeight() / 2.0f,
                    (float) getMeasuredWidth() / 2.0f * mScaleRatio, mInnerCircle);
        }
    }
}
