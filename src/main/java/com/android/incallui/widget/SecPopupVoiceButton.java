/*
 * A voice-call popup button that sets a fixed background drawable and sizes its ripple from
 * voice-call dimensions. Its ripple height is preset in init from a dimension chosen by the
 * show-button-background setting, and the width is left at zero. As a result, only the width is
 * filled in from measurement at the first onDraw, unless the preset dimension is itself zero. The
 * ripple size and the background are both reapplied on every draw.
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

public class SecPopupVoiceButton extends Button {
    private int mMeasuredWidth;
    private int mMeasuredHeight;
    private int mRippleEffectWidth;
    private int mRippleEffectHeight;

    private static final boolean SHOW_BTN_BG = SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_SETTINGS_SUPPORT_SHOW_BUTTON_BG");
    private Drawable mBackgroundDrawable;

    public SecPopupVoiceButton(Context context) {
        super(context);

        init(context);
    }

    public SecPopupVoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public SecPopupVoiceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        // Resolved by reflection on View, like in the other popup buttons, but with hover popup
        // type 2.
        ReflectUtil.invoke(this, ReflectUtil.getMethod(View.class, "semSetHoverPopupType", int.class), 2);

        mRippleEffectWidth = context.getResources()
                .getDimensionPixelSize(R.dimen.sec_voice_call_button_ripple_effect_width);
        mRippleEffectHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.sec_voice_call_button_ripple_effect_height);

        // Width 0 makes the first onDraw take the measured width, while the preset nonzero height
        // keeps onDraw from replacing it with the measured height.
        mMeasuredWidth = 0;
        mMeasuredHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.sec_call_popup_button_ripple_effect_position);
        // The setting is read only here, so a later change to it does not alter the preset ripple
        // height.
        if (InCallUISystemDB.isEnabledShowButtonBackground()) {
            mMeasuredHeight = context.getResources()
                    .getDimensionPixelSize(R.dimen.sec_call_popup_show_button_ripple_effect_position);
        }
        // If this drawable is null, this class never sets a background, either here or in onDraw.
        mBackgroundDrawable = getResources().getDrawable(R.drawable.sec_incall_button_background);
        if (mBackgroundDrawable != null) {
            updateButtonBackground();
        }
    }

    /**
     * Unlike the other popup buttons, this ignores the show-button-background setting and always
     * reapplies the same drawable.
     */
    private void updateButtonBackground() {
        setBackground(mBackgroundDrawable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: with width 0 and a measured width of 200, width becomes 200, while height keeps
        // its preset dimension.
        mMeasuredWidth = (mMeasuredWidth == 0) ? getMeasuredWidth() : mMeasuredWidth;
        mMeasuredHeight = (mMeasuredHeight == 0) ? getMeasuredHeight() : mMeasuredHeight;

        GraphicResourceUtils.setRippleSize(this,
                mMeasuredWidth, mMeasuredHeight, mRippleEffectWidth, mRippleEffectHeight);

        if (mBackgroundDrawable != null) {
            updateButtonBackground();
        }

        super.onDraw(canvas);
    }

    /**
     * Passing 0 for either side lets the next draw capture the measured value for that side.
     */
    public void setMeasuredSizeForRipple(int width, int height) {
        mMeasuredWidth = width;
        mMeasuredHeight = height;
    }
}
