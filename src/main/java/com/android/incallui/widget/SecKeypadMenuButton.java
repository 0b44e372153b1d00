/*
 * Keypad menu button whose background follows the show-button-background setting and the call
 * type. init loads the theme's action bar item background once. updateButtonBackground picks the
 * drawable, and onDraw re-runs it on every draw so setting or call-type changes appear on the next
 * redraw.
 */
package com.android.incallui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.android.incallui.InCallUISystemDB;
import com.android.incallui.R;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.VideoCallUtils;
import com.samsung.android.feature.SemFloatingFeature;

public class SecKeypadMenuButton extends Button {
    private static final boolean SHOW_BTN_BG = SemFloatingFeature.getInstance()
                .getBoolean("SEC_FLOATING_FEATURE_SETTINGS_SUPPORT_SHOW_BUTTON_BG");

    private Drawable mBackgroundDrawable;
    private int mRippleEffectHeight;
    private int mRippleEffectWidth;

    public SecKeypadMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SecKeypadMenuButton(Context context) {
        super(context);
        init(context);
    }

    public SecKeypadMenuButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        int[] attrs = new int[] { android.R.attr.actionBarItemBackground };
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs);
            if (ta != null) {
                // If the theme gives no drawable, the field stays null and this class never
                // manages the background.
                mBackgroundDrawable = ta.getDrawable(0);
                ta.recycle();
            }
        }
        // The ripple size is computed only for video calls that are not QCIF; otherwise both
        // fields stay 0.
        if (CallTypeUtils.isVideoCall()) {
            if (!VideoCallUtils.isQCIF()) {
                mRippleEffectWidth = context.getResources().getDimensionPixelSize(R.dimen.sec_menu_ripple_size);
                mRippleEffectHeight = mRippleEffectWidth;
            }
        }
        if (mBackgroundDrawable != null) {
            updateButtonBackground();
        }
    }

    private void updateButtonBackground() {
        // The setting takes precedence. Without it, video calls get the video button background
        // and other calls get the theme drawable.
        if (InCallUISystemDB.isEnabledShowButtonBackground()) {
            setBackgroundResource(R.drawable.tw_text_action_keypad_menu_btn_material_light);
        } else {
            if (CallTypeUtils.isVideoCall()) {
                setBackgroundResource(R.drawable.sec_video_incall_button_background);
            } else {
                setBackground(mBackgroundDrawable);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reapplied on each draw so that a setting or call-type change shows without recreating
        // the view.
        if (mBackgroundDrawable != null) {
            updateButtonBackground();
        }
        super.onDraw(canvas);
    }
}
