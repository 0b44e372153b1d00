/*
 * Image menu button whose background and ripple size follow the show-button-background setting and
 * the video call type. init loads the theme's action bar item background and, for non-QCIF video
 * calls, a ripple size. onDraw reapplies the ripple size and the background before every draw so
 * changes appear on the next redraw.
 */
package com.android.incallui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.android.incallui.InCallUISystemDB;
import com.android.incallui.R;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.VideoCallUtils;
import com.samsung.android.feature.SemFloatingFeature;

public class SecMenuImageButton extends ImageButton {
    private static final boolean SHOW_BTN_BG = SemFloatingFeature.getInstance()
                .getBoolean("SEC_FLOATING_FEATURE_SETTINGS_SUPPORT_SHOW_BUTTON_BG");

    private Drawable mBackgroundDrawable;
    private int mRippleEffectHeight;
    private int mRippleEffectWidth;

    public SecMenuImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SecMenuImageButton(Context context) {
        super(context);
        init(context);
    }

    public SecMenuImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        int[] attrs = new int[]{android.R.attr.actionBarItemBackground};
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs);
            if (ta != null) {
                // If the theme gives no drawable, the field stays null and the background is never
                // replaced.
                mBackgroundDrawable = ta.getDrawable(0);
                ta.recycle();
            }
        }
        // For voice calls and QCIF video calls both ripple fields stay 0.
        if (CallTypeUtils.isVideoCall()) {
            if (!VideoCallUtils.isQCIF()) {
                mRippleEffectWidth = context.getResources()
                        .getDimensionPixelSize(R.dimen.sec_video_vga_menu_icon_ripple_size);
                mRippleEffectHeight = mRippleEffectWidth;
            }
        }
        if (mBackgroundDrawable != null) {
            updateButtonBackground();
        }
    }

    private void updateButtonBackground() {
        // With the setting on, every video call uses the video menu drawable whether or not it is
        // QCIF. With it off, only non-QCIF video calls get the video background, and all others
        // use the theme drawable.
        if (InCallUISystemDB.isEnabledShowButtonBackground()) {
            if (CallTypeUtils.isVideoCall()) {
                setBackgroundResource(R.drawable.tw_text_action_vga_video_menu_btn_material_light);
            } else {
                setBackgroundResource(R.drawable.tw_image_action_menu_btn_material_light);
            }
        } else {
            if (CallTypeUtils.isVideoCall() && !VideoCallUtils.isQCIF()) {
                setBackgroundResource(R.drawable.sec_video_incall_button_background);
            } else {
                setBackground(mBackgroundDrawable);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Uses the same condition as init, so the ripple size applied here is the one computed
        // there and not the 0 default.
        if (CallTypeUtils.isVideoCall() && !VideoCallUtils.isQCIF()) {
            GraphicResourceUtils.setRippleSize(this, mRippleEffectWidth, mRippleEffectHeight);
        }

        // Skipped when the theme gave no drawable, which leaves the layout's own background in
        // place.
        if (mBackgroundDrawable != null) {
            updateButtonBackground();
        }
        super.onDraw(canvas);
    }
}
