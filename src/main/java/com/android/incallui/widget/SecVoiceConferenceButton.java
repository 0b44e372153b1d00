/*
 * A conference-call button with a square ripple, a preset ripple height and a background whose
 * opacity follows the view alpha. init sets the ripple sides from one dimension and presets the
 * height from the button-height dimension, so only the width is measured at the first onDraw.
 * setAlpha stores the alpha, and updateButtonBackground, called from init and from each onDraw,
 * applies it to the show-button-background resource as a 0 to 255 value. When the setting is off,
 * the fixed fallback drawable is used instead and keeps its own alpha.
 */
package com.android.incallui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.android.incallui.InCallUISystemDB;
import com.android.incallui.R;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.wrapper.ReflectUtil;
import com.samsung.android.feature.SemFloatingFeature;

public class SecVoiceConferenceButton extends Button {
    private int mMeasuredWidth;
    private int mMeasuredHeight;
    private int mRippleEffectWidth;
    private int mRippleEffectHeight;
    private static final boolean SHOW_BTN_BG = SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_SETTINGS_SUPPORT_SHOW_BUTTON_BG");
    private Drawable mBackgroundDrawable;
    /**
     * Last alpha passed to setAlpha; it starts at 1.0, which maps to 255.
     */
    private float mAlpha = 1.0f;

    public SecVoiceConferenceButton(Context context) {
        super(context);

        init(context);
    }

    public SecVoiceConferenceButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public SecVoiceConferenceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        ReflectUtil.invoke(this, ReflectUtil.getMethod(View.class, "semSetHoverPopupType", int.class), 0);

        // Both ripple sides use the same dimension, giving a square ripple area.
        mRippleEffectWidth = context.getResources()
                .getDimensionPixelSize(R.dimen.conference_call_ripple);
        mRippleEffectHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.conference_call_ripple);

        mMeasuredWidth = 0;
        // The nonzero preset height is kept by onDraw, while width 0 is replaced by the measured
        // width.
        mMeasuredHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.sec_multiparty_call_button_height);
        mBackgroundDrawable = getResources().getDrawable(R.drawable.sec_incall_button_background);
        if (mBackgroundDrawable != null) {
            updateButtonBackground();
        }
    }

    private void updateButtonBackground() {
        // The setting is read on each call. Example: with mAlpha 0.5, 255 × 0.5 = 127.5, which
        // truncates to 127.
        if (InCallUISystemDB.isEnabledShowButtonBackground()) {
            setBackgroundResource(R.drawable.tw_text_action_voice_conf_btn_material_light);
            getBackground().setAlpha((int)(255f * mAlpha));
        } else {
            setBackground(mBackgroundDrawable);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mMeasuredWidth = (mMeasuredWidth == 0) ? getMeasuredWidth() : mMeasuredWidth;
        mMeasuredHeight = (mMeasuredHeight == 0) ? getMeasuredHeight() : mMeasuredHeight;

        GraphicResourceUtils.setRippleSize(this, mMeasuredWidth, mMeasuredHeight,
                mRippleEffectWidth, mRippleEffectHeight);

        // The background refresh is gated on the fallback drawable even though the enabled branch
        // does not use it, so a null fallback leaves the background unchanged.
        if (mBackgroundDrawable != null) {
            updateButtonBackground();
        }

        super.onDraw(canvas);
    }

    @Override
    public void setAlpha(float alpha) {
        // The view alpha is always applied first; the rest runs only when the value changes, so a
        // repeated call with the same alpha does nothing more.
        super.setAlpha(alpha);

        if (mAlpha != alpha) {
            mAlpha = alpha;
            // Example: setAlpha(0.4f) gives 255 × 0.4 = 102 on a freshly loaded drawable; with the
            // setting off, nothing happens here and the next onDraw reapplies the fallback.
            if (InCallUISystemDB.isEnabledShowButtonBackground()) {
                Drawable background = getResources().getDrawable(R.drawable.tw_text_action_voice_conf_btn_material_light);
                int newAlpha = (int)(255f * mAlpha);
                background.setAlpha(newAlpha);
                setBackground(background);
            }
        }
    }

    /**
     * Passing 0 for either side makes the next draw capture the measured value for that side.
     */
    public void setMeasuredSizeForRipple(int width, int height) {
        mMeasuredWidth = width;
        mMeasuredHeight = height;
    }
}
