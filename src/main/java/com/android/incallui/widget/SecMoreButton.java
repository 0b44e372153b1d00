/*
 * Button whose background switches between a fixed drawable and the theme's selectable item
 * background according to the show-button-background setting. init loads the theme drawable once.
 * onDraw re-runs updateButtonBackground before every draw so a setting change appears on the next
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
import com.samsung.android.feature.SemFloatingFeature;

public class SecMoreButton extends Button {
    private static final boolean SHOW_BTN_BG = SemFloatingFeature.getInstance()
                .getBoolean("SEC_FLOATING_FEATURE_SETTINGS_SUPPORT_SHOW_BUTTON_BG");

    private Drawable mBackgroundDrawable;

    public SecMoreButton(Context context) {
        super(context);
        init(context);
    }

    public SecMoreButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SecMoreButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        int[] attrs = new int[] { android.R.attr.selectableItemBackground };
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
        // The call type plays no part here; only the setting decides the drawable.
        if (InCallUISystemDB.isEnabledShowButtonBackground()) {
            setBackgroundResource(R.drawable.tw_text_action_more_btn_material_light);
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
