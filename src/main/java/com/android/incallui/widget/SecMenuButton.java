/*
 * Menu button whose background follows the show-button-background setting, the call type and
 * whether a call popup service exists. init loads the theme's action bar item background once.
 * onDraw re-runs updateButtonBackground before every draw so state changes appear on the next
 * redraw.
 */
package com.android.incallui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.R;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.VideoCallUtils;
import com.samsung.android.feature.SemFloatingFeature;

public class SecMenuButton extends Button {
    private static final boolean SHOW_BTN_BG = SemFloatingFeature.getInstance()
                .getBoolean("SEC_FLOATING_FEATURE_SETTINGS_SUPPORT_SHOW_BUTTON_BG");

    private Drawable mBackgroundDrawable;

    public SecMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SecMenuButton(Context context) {
        super(context);
        init(context);
    }

    public SecMenuButton(Context context, AttributeSet attrs, int defStyle) {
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
        if (mBackgroundDrawable != null) {
            updateButtonBackground();
        }
    }

    private void updateButtonBackground() {
        if (InCallUISystemDB.isEnabledShowButtonBackground()) {
            // With the setting on, a QCIF video call is checked before the popup service; any
            // other case uses the plain menu drawable. With the setting off, the theme drawable is
            // used whatever the call type.
            if (CallTypeUtils.isVideoCall() && VideoCallUtils.isQCIF()) {
                setBackgroundResource(R.drawable.tw_text_action_video_qcif_btn_material_light);
            } else if (InCallPresenter.getInstance().getCallPopupService() != null) {
                setBackgroundResource(R.drawable.tw_text_action_popup_btn_material_light);
            } else {
                setBackgroundResource(R.drawable.tw_text_action_menu_btn_material_light);
            }
        } else {
            setBackground(mBackgroundDrawable);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skipped when the theme gave no drawable, which leaves the layout's own background in
        // place.
        if (mBackgroundDrawable != null) {
            updateButtonBackground();
        }
        super.onDraw(canvas);
    }
}
