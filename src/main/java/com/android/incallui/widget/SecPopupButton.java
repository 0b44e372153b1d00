/*
 * A popup call button that reapplies its ripple size and background on each draw. init runs from
 * every constructor: it reads the ripple dimensions and the theme's action-bar item background,
 * then sets the first background. onDraw captures the measured size once, hands it with the ripple
 * dimensions to GraphicResourceUtils.setRippleSize, and picks the background again.
 * setMeasuredSizeForRipple lets a caller replace the captured size before a later draw.
 */
package com.android.incallui.widget;

import android.content.Context;
import android.content.res.TypedArray;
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

public class SecPopupButton extends Button {
    /**
     * Size given to setRippleSize; zero means take getMeasuredWidth or getMeasuredHeight at the
     * next draw, and after that the first nonzero value is kept.
     */
    private int mMeasuredWidth;
    private int mMeasuredHeight;
    private int mRippleEffectWidth;
    private int mRippleEffectHeight;
    private static final boolean SHOW_BTN_BG = SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_SETTINGS_SUPPORT_SHOW_BUTTON_BG");
    private Drawable mBackgroundDrawable;

    public SecPopupButton(Context context) {
        super(context);

        init(context);
    }

    public SecPopupButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public SecPopupButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        // Resolved by reflection on View and called with hover popup type 0.
        ReflectUtil.invoke(this, ReflectUtil.getMethod(View.class, "semSetHoverPopupType", int.class), 0);

        mRippleEffectWidth = context.getResources()
                .getDimensionPixelSize(R.dimen.sec_popup_call_button_ripple_effect_width);
        mRippleEffectHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.sec_popup_call_button_ripple_effect_height);

        int[] attrArray = {
                android.R.attr.actionBarItemBackground,
        };
        // The one attribute maps to index 0; if the theme gives no drawable, mBackgroundDrawable
        // stays null and updateButtonBackground never changes the background.
        TypedArray a = context.obtainStyledAttributes(attrArray);
        if (a != null) {
            mBackgroundDrawable = a.getDrawable(0);
            a.recycle();
        }
        updateButtonBackground();
    }

    /**
     * The system setting is read on each call, so the choice between the popup resource and the
     * theme drawable follows its current value.
     */
    private void updateButtonBackground() {
        if (mBackgroundDrawable != null) {
            if (InCallUISystemDB.isEnabledShowButtonBackground()) {
                setBackgroundResource(R.drawable.tw_text_action_incoming_popup_btn_material_light);
            } else {
                setBackground(mBackgroundDrawable);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a first draw measured at 300x120 stores 300 and 120, and a later layout at 320
        // wide still uses 300, because nonzero values are kept.
        mMeasuredWidth = (mMeasuredWidth == 0) ? getMeasuredWidth() : mMeasuredWidth;
        mMeasuredHeight = (mMeasuredHeight == 0) ? getMeasuredHeight() : mMeasuredHeight;

        GraphicResourceUtils.setRippleSize(this, mMeasuredWidth, mMeasuredHeight,
                mRippleEffectWidth, mRippleEffectHeight);

        // Repeated on every draw so that a change to the show-button-background setting is picked
        // up at the next redraw.
        updateButtonBackground();

        super.onDraw(canvas);
    }

    /**
     * A value of 0 for either side turns capture back on for that side at the next draw.
     */
    public void setMeasuredSizeForRipple(int width, int height) {
        mMeasuredWidth = width;
        mMeasuredHeight = height;
    }
}
