/*
 * Extends TextView with three optional behaviors set from XML attributes: capping the text size
 * against the system font scale, dropping to a minimum size once the last line is ellipsized, and
 * animating the text color from a start color to an end-call color. It also offers alpha fade-in
 * and fade-out. Starting a fade or the color animation ends the other running animations through
 * the clear helpers. setVisibility ends running fades before applying the caller's value, so that
 * value is the one kept.
 */
package com.android.incallui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.android.incallui.R;
import com.samsung.android.view.interpolator.CubicEaseInOut;
import com.samsung.android.view.interpolator.SmoothEaseOut;

public class SecCallTextView extends TextView {

    /**
     * Interpolator attribute values that select CubicEaseInOut (33) or SmoothEaseOut (80); any
     * other value keeps the animator's default interpolator.
     */
    private final int ANIMATION_INTERPOLATOR_SINE_IN_OUT_33 = 33;
    private final int ANIMATION_INTERPOLATOR_SINE_IN_OUT_80 = 80;
    /**
     * -1 marks each end-call parameter as not set; callEndEffectParamIsValid compares against
     * these values.
     */
    private final int DEFAULT_START_CALL_COLOR = -1;
    private final int DEFAULT_END_CALL_COLOR = -1;
    private final int DEFAULT_END_CALL_DURATION = -1;
    private final int DEFAULT_END_CALL_INTERPOLATOR = -1;
    /**
     * Upper bound on the system font scale before any size conversion, so a 1.5 setting is treated
     * as 1.2.
     */
    private final float MAX_FONT_SCALE = 1.2f;

    private boolean mTextSizeLimitSpLarge = false;
    /**
     * Minimum auto-resize size in dip, already multiplied by the capped font scale; stays -1,
     * which turns resizing off, unless a non-negative dimension is supplied.
     */
    private float mTextSizeMinLimit;
    /**
     * Text size in dip computed by init when the large-size limit attribute is set; 0 otherwise.
     */
    private float mTextSizeMaxLimit = 0;
    private boolean mTextAutoResize = false;
    /**
     * Captured at inflation; with no AttributeSet it stays -1 and the end-call effect never runs.
     * As an int, opaque white is also -1, so a white start color reads as unset.
     */
    private int mCallStartTextColor = -1;
    private int mCallEndTextColor = -1;
    private int mCallEndTextColorDuration = -1;
    private int mCallEndTextColorInterpolator = -1;
    /**
     * Last state applied by setEndCallState; updated only after the parameter check passes.
     */
    private boolean mIsCallEndState = false;
    private ValueAnimator mCallEndTextColorAnimator;
    private ObjectAnimator mFadeInAnimator;
    private ObjectAnimator mFadeOutAnimator;

    public SecCallTextView( Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextSizeMinLimit = -1;
        getAttrs(attrs);
        init();
    }

    public SecCallTextView( Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTextSizeMinLimit = -1;
        getAttrs(attrs);
        init();
    }

    /**
     * The interpolator is optional; start color, end color and duration must all differ from -1.
     */
    private boolean callEndEffectParamIsValid() {
        return mCallStartTextColor != DEFAULT_START_CALL_COLOR &&
               mCallEndTextColor != DEFAULT_END_CALL_COLOR &&
               mCallEndTextColorDuration != DEFAULT_END_CALL_DURATION;
    }

    /**
     * end() jumps the animator to its final value and runs its end listeners before the field is
     * dropped. A finished animator stays referenced, but isRunning then reports false.
     */
    private void clearCallEndAnimation() {
        if (isCallEndAnimationRunning()) {
            mCallEndTextColorAnimator.end();
            mCallEndTextColorAnimator = null;
        }
    }

    /**
     * Ending a fade-in runs its listener, which leaves the view opaque and visible.
     */
    private void clearFadeInAnimation() {
        if (isFadeInAnimationRunning()) {
            mFadeInAnimator.end();
            mFadeInAnimator = null;
        }
    }

    /**
     * Ending a fade-out runs its listener, which applies that fade's final visibility before the
     * caller goes on.
     */
    private void clearFadeOutAnimation() {
        if (isFadeOutAnimationRunning()) {
            mFadeOutAnimator.end();
            mFadeOutAnimator = null;
        }
    }

    /**
     * Reads attributes by index from the SecCallTextView styleable. A missing min-limit dimension
     * defaults to -1, which setAutoResizeTextMinLimitValue ignores.
     */
    private void getAttrs(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.SecCallTextView);
            mTextSizeLimitSpLarge = styledAttrs.getBoolean(0, false);
            mTextAutoResize = styledAttrs.getBoolean(1, false);
            setAutoResizeTextMinLimitValue(styledAttrs.getDimension(2, -1));
            // Reads the color TextView already resolved from XML in the super constructor.
            mCallStartTextColor = getCurrentTextColor();
            mCallEndTextColor = styledAttrs.getColor(3, DEFAULT_END_CALL_COLOR);
            mCallEndTextColorDuration = styledAttrs.getInt(4, DEFAULT_END_CALL_DURATION);
            mCallEndTextColorInterpolator = styledAttrs.getInt(5, DEFAULT_END_CALL_INTERPOLATOR);
            // recycle returns the TypedArray to the framework, so it must not be read afterwards.
            styledAttrs.recycle();
        }
    }

    /**
     * Must run after getAttrs, which sets mTextSizeLimitSpLarge.
     */
    private void init() {
        if (mTextSizeLimitSpLarge) {
            float fontScale = getResources().getConfiguration().fontScale;
            float density = getResources().getDisplayMetrics().density;
            if (fontScale > MAX_FONT_SCALE) {
                fontScale = MAX_FONT_SCALE;
            }
            // Converts pixels to dip and scales by the capped font scale. For example, 48px at
            // density 3 with font scale 1.5 gives 16 × 1.2 = 19.2 dip, which setTextSize stores as
            // 57.6px.
            mTextSizeMaxLimit = (getTextSize() / density) * fontScale;
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSizeMaxLimit);
        }
    }

    private boolean isCallEndAnimationRunning() {
        return mCallEndTextColorAnimator != null && mCallEndTextColorAnimator.isRunning();
    }

    private boolean isFadeInAnimationRunning() {
        return mFadeInAnimator != null && mFadeInAnimator.isRunning();
    }

    private boolean isFadeOutAnimationRunning() {
        return mFadeOutAnimator != null && mFadeOutAnimator.isRunning();
    }

    /**
     * Negative input means no limit and keeps the previous value. Example: 36px at density 3 and
     * font scale 1.0 gives 12 dip.
     */
    private void setAutoResizeTextMinLimitValue(float textSizeLimit) {
        if (textSizeLimit < 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float fontScale = getResources().getConfiguration().fontScale;
        if (fontScale > MAX_FONT_SCALE) {
            fontScale = MAX_FONT_SCALE;
        }
        mTextSizeMinLimit = (textSizeLimit / density) * fontScale;
    }

    /**
     * Ignored while a fade-in is already running. Otherwise any fade-out or color animation is
     * ended first, then alpha is reset to 0 so the fade starts fully transparent.
     */
    public void fadeIn(int duration, TimeInterpolator interpolator) {
        if (!isFadeInAnimationRunning()) {
            clearFadeOutAnimation();
            clearCallEndAnimation();
            mFadeInAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 1f);
            mFadeInAnimator.setDuration(duration);
            if (interpolator != null) {
                mFadeInAnimator.setInterpolator(interpolator);
            }
            setAlpha(0f);
            setVisibility(View.VISIBLE);
            mFadeInAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    // Reasserts the end values, because an early end() from another call also
                    // lands here.
                    setAlpha(1f);
                    setVisibility(View.VISIBLE);
                }
            });
            mFadeInAnimator.start();
        }
    }

    /**
     * finalVisibility is applied only when the fade-out ends, including an early end from fadeIn,
     * setEndCallState or setVisibility.
     */
    public void fadeOut(int duration, TimeInterpolator interpolator, final int finalVisibility) {
        if (!isFadeOutAnimationRunning()) {
            clearFadeInAnimation();
            clearCallEndAnimation();
            mFadeOutAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 0f);
            mFadeOutAnimator.setDuration(duration);
            if (interpolator != null) {
                mFadeOutAnimator.setInterpolator(interpolator);
            }
            // Starting at full alpha and visible means a hidden view shows for the length of the
            // fade.
            setAlpha(1f);
            setVisibility(View.VISIBLE);
            mFadeOutAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    setAlpha(0f);
                    setVisibility(finalVisibility);
                }
            });
            mFadeOutAnimator.start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass builds the layout, so ellipsis counts reflect the current size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mTextAutoResize) {
            if (mTextSizeMinLimit < 0) {
                return;
            }
            Layout layout = getLayout();
            if (layout != null) {
                int lines = layout.getLineCount();
                float density = getResources().getDisplayMetrics().density;
                // Shrink to the minimum size once the last line gets ellipsized
                if (lines > 0 && layout.getEllipsisCount(lines - 1) > 0) {
                    // Compares in pixels: a 12 dip limit at density 3 shrinks only while the text
                    // is above 36px, so once shrunk the check stops firing.
                    if (getTextSize() > (mTextSizeMinLimit * density)) {
                        setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSizeMinLimit);
                        // Measures again because setTextSize changed the size the first pass used.
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    }
                }
            }
        }
    }

    /**
     * Takes effect on the next measure pass; this does not request one.
     */
    public void setAutoResize(boolean textResize) {
        mTextAutoResize = textResize;
    }

    /**
     * Takes a dimension resource ID and converts it with the same density and font-scale rule as
     * the XML attribute.
     */
    public void setAutoResizeTextMinLimit(int textSizeLimitResId) {
        setAutoResizeTextMinLimitValue(getResources().getDimension(textSizeLimitResId));
    }

    /**
     * With invalid parameters it returns without recording the state, so later calls repeat the
     * check. Entering the end state while the color animation runs leaves it alone; leaving the
     * end state ends that animation before the start color is restored.
     */
    public void setEndCallState(boolean isEndCallState) {
        if (mIsCallEndState == isEndCallState) {
            return;
        }
        if (!callEndEffectParamIsValid()) {
            return;
        }
        if (isCallEndAnimationRunning()) {
            if (isEndCallState) {
                // Keep the animation
                return;
            } else {
                // restore to normal state
                clearCallEndAnimation();
            }
        }
        // Fades are ended before any color change so the animations never overlap.
        clearFadeInAnimation();
        clearFadeOutAnimation();
        // Only a visible view animates; a hidden view, or a return to the normal state, gets the
        // target color at once.
        if (getVisibility() == View.VISIBLE && isEndCallState) {
            mCallEndTextColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                    mCallStartTextColor, mCallEndTextColor);
            if (mCallEndTextColorInterpolator == ANIMATION_INTERPOLATOR_SINE_IN_OUT_33) {
                mCallEndTextColorAnimator.setInterpolator(new CubicEaseInOut());
            } else if (mCallEndTextColorInterpolator == ANIMATION_INTERPOLATOR_SINE_IN_OUT_80) {
                mCallEndTextColorAnimator.setInterpolator(new SmoothEaseOut());
            }
            mCallEndTextColorAnimator.setDuration(mCallEndTextColorDuration);
            mCallEndTextColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // ArgbEvaluator yields packed ARGB Integers blended between the two colors.
                    setTextColor((Integer) animator.getAnimatedValue());
                }
            });
            mCallEndTextColorAnimator.start();
        } else {
            if (isEndCallState) {
                setTextColor(mCallEndTextColor);
            } else {
                setTextColor(mCallStartTextColor);
            }
        }
        mIsCallEndState = isEndCallState;
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        clearCallEndAnimation();
        super.setTextColor(colors);
    }

    /**
     * The argument is a dimension resource ID. The scaled size is applied directly, and
     * mTextSizeMaxLimit is left unchanged.
     */
    public void setTextSizeLimitSpLarge(int textSizeLimitSpLarge) {
        float textSize = getResources().getDimension(textSizeLimitSpLarge);
        float density = getResources().getDisplayMetrics().density;
        float fontScale = getResources().getConfiguration().fontScale;
        if (fontScale > MAX_FONT_SCALE) {
            fontScale = MAX_FONT_SCALE;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, (textSize / density) * fontScale);
    }

    @Override
    public void setVisibility(int newVisibility) {
        if (mFadeInAnimator != null && mFadeInAnimator.isRunning()) {
            mFadeInAnimator.end();
            mFadeInAnimator = null;
        }
        if (mFadeOutAnimator != null && mFadeOutAnimator.isRunning()) {
            mFadeOutAnimator.end();
            mFadeOutAnimator = null;
        }
        super.setVisibility(newVisibility);
    }
}
