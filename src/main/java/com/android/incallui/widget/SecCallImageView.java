/*
 * An ImageView that tints its image with a start color or an end color through setColorFilter,
 * switching when setEndCallState changes the call-end flag. The two colors, a duration and an
 * interpolator code come from styled XML attributes at construction. Entering the end state while
 * visible fades from start to end color with a ValueAnimator. Any other change applies the target
 * color at once.
 */
package com.android.incallui.widget;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.incallui.R;
import com.samsung.android.view.interpolator.CubicEaseInOut;
import com.samsung.android.view.interpolator.SmoothEaseOut;

public class SecCallImageView extends ImageView {

    private final int ANIMATION_INTERPOLATOR_SINE_IN_OUT_33 = 33;
    private final int ANIMATION_INTERPOLATOR_SINE_IN_OUT_80 = 80;
    private final int DEFAULT_START_CALL_COLOR = -1;
    private final int DEFAULT_END_CALL_COLOR = -1;
    private final int DEFAULT_END_CALL_DURATION = -1;
    private final int DEFAULT_END_CALL_INTERPOLATOR = -1;

    private int mCallStartImageColorFilter = -1;
    private int mCallEndImageColorFilter = -1;
    private int mCallEndImageColorFilerDuration = -1;
    private int mCallEndImageColorFilterInterpolator = -1;
    private boolean mIsCallEndState = false;
    private ValueAnimator mCallEndImageColorFilterAnimator;

    public SecCallImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getAttrs(attrs);
        init();
    }

    public SecCallImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getAttrs(attrs);
        init();
    }

    /**
     * All three values must differ from -1. The interpolator code is not checked. Because -1 is
     * also opaque white as a color int, a white start or end color is treated as unset.
     */
    private boolean callEndEffectParamIsValid() {
        if (mCallStartImageColorFilter != DEFAULT_START_CALL_COLOR
                && mCallEndImageColorFilter != DEFAULT_END_CALL_COLOR
                && mCallEndImageColorFilerDuration != DEFAULT_END_CALL_DURATION) {
            return true;
        }
        return false;
    }

    private void getAttrs(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SecCallImageView);
            // Indexes 0 to 3 are positions in the SecCallImageView styleable array, so they depend
            // on the attribute order declared there. Missing attributes keep -1.
            mCallStartImageColorFilter = typedArray.getColor(0, DEFAULT_START_CALL_COLOR);
            mCallEndImageColorFilter = typedArray.getColor(1, DEFAULT_END_CALL_COLOR);
            mCallEndImageColorFilerDuration = typedArray.getInt(2, DEFAULT_END_CALL_DURATION);
            mCallEndImageColorFilterInterpolator = typedArray.getInt(3, DEFAULT_END_CALL_INTERPOLATOR);
            // The TypedArray must be recycled after its values are read.
            typedArray.recycle();
        }
    }

    private void init() {
    }

    /**
     * Calling end() jumps the animator to its end color before the reference is dropped. A
     * finished animator is left in the field.
     */
    private void clearCallEndAnimation() {
        if (isCallEndAnimationRunning()) {
            mCallEndImageColorFilterAnimator.end();
            mCallEndImageColorFilterAnimator = null;
        }
    }

    private boolean isCallEndAnimationRunning() {
        return mCallEndImageColorFilterAnimator != null && mCallEndImageColorFilterAnimator.isRunning();
    }

    public void setEndCallState(boolean IsCallEndState) {
        // Does nothing when the flag already matches or the attributes are incomplete. In both
        // cases mIsCallEndState is left unchanged.
        if (this.mIsCallEndState != IsCallEndState && callEndEffectParamIsValid()) {
            if (isCallEndAnimationRunning()) {
                if (IsCallEndState) {
                    return;
                }
                // Leaving the end state mid-fade finishes the fade first, then the start color
                // below overwrites it.
                clearCallEndAnimation();
            }
            // Only animate into the end state while visible; otherwise apply the color directly.
            if (getVisibility() != View.VISIBLE || !IsCallEndState) {
                if (IsCallEndState) {
                    setColorFilter(mCallEndImageColorFilter);
                } else {
                    setColorFilter(mCallStartImageColorFilter);
                }
            } else {
                // ArgbEvaluator blends each ARGB channel separately between the two color ints.
                mCallEndImageColorFilterAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                        mCallStartImageColorFilter, mCallEndImageColorFilter);

                // Code 33 selects CubicEaseInOut and 80 selects SmoothEaseOut. Any other code
                // keeps ValueAnimator's default interpolator.
                if (mCallEndImageColorFilterInterpolator == ANIMATION_INTERPOLATOR_SINE_IN_OUT_33) {
                    mCallEndImageColorFilterAnimator.setInterpolator(new CubicEaseInOut());
                } else if (mCallEndImageColorFilterInterpolator == ANIMATION_INTERPOLATOR_SINE_IN_OUT_80) {
                    mCallEndImageColorFilterAnimator.setInterpolator(new SmoothEaseOut());
                }
                mCallEndImageColorFilterAnimator.setDuration(mCallEndImageColorFilerDuration);
                mCallEndImageColorFilterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each frame applies the blended color, so the tint tracks the animation.
                        setColorFilter((int) animation.getAnimatedValue());
                    }
                });
                mCallEndImageColorFilterAnimator.start();
            }
            // The flag is updated on both the direct and the animated path.
            mIsCallEndState = IsCallEndState;
        }
    }
}
