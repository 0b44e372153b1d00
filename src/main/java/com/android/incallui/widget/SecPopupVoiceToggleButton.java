/*
 * A toggle version of the popup call button with the same ripple and background handling, plus a
 * spoken state announcement. init, onDraw and setMeasuredSizeForRipple-style size capture work as
 * in the plain popup button: the measured size is captured on first draw and the background is
 * chosen again on each draw from the theme drawable and the show-button-background setting.
 * sendAccessibilityEvent lets the default event go out first. Then, when a view gains
 * accessibility focus, it sends an extra announcement of the current label, the button role and
 * the on or off state.
 */
package com.android.incallui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ToggleButton;

import com.android.incallui.InCallApp;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.R;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.wrapper.ReflectUtil;
import com.samsung.android.feature.SemFloatingFeature;

public class SecPopupVoiceToggleButton extends ToggleButton {
    private int mMeasuredWidth;
    private int mMeasuredHeight;
    private int mRippleEffectWidth;
    private int mRippleEffectHeight;
    private static final boolean SHOW_BTN_BG = SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_SETTINGS_SUPPORT_SHOW_BUTTON_BG");
    private Drawable mBackgroundDrawable;

    public SecPopupVoiceToggleButton(Context context) {
        super(context);

        init(context);
    }

    public SecPopupVoiceToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public SecPopupVoiceToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        ReflectUtil.invoke(this, ReflectUtil.getMethod(View.class, "semSetHoverPopupType", int.class), 0);

        mRippleEffectWidth = context.getResources()
                .getDimensionPixelSize(R.dimen.sec_popup_call_button_ripple_effect_width);
        mRippleEffectHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.sec_popup_call_button_ripple_effect_height);

        int[] attrArray = {
                android.R.attr.actionBarItemBackground,
        };
        TypedArray a = context.obtainStyledAttributes(attrArray);
        // Index 0 is the only attribute in attrArray; the TypedArray is recycled right after
        // reading it.
        mBackgroundDrawable = a.getDrawable(0);
        a.recycle();
        updateButtonBackground();
    }

    /**
     * The setting is read on each call, and when the theme drawable is null the background is left
     * untouched whatever the setting says.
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
        // The first nonzero measured size is kept; later layout changes do not update it.
        mMeasuredWidth = (mMeasuredWidth == 0) ? getMeasuredWidth() : mMeasuredWidth;
        mMeasuredHeight = (mMeasuredHeight == 0) ? getMeasuredHeight() : mMeasuredHeight;

        GraphicResourceUtils.setRippleSize(this, mMeasuredWidth, mMeasuredHeight,
                mRippleEffectWidth, mRippleEffectHeight);

        // Rerun per draw, so a change of the setting shows at the next redraw.
        updateButtonBackground();

        super.onDraw(canvas);
    }

    @Override
    public void sendAccessibilityEvent(int eventType) {
        super.sendAccessibilityEvent(eventType);

        if (!InCallUISystemDB.isUniversalSwitchEnable()) {
            if (AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED == eventType) {
                // The application context supplies both the accessibility service and the strings
                // that are announced.
                Context context = InCallApp.getInstance().getApplicationContext();
                AccessibilityManager accessibilityManager;
                CharSequence buttonText;
                int id;

                accessibilityManager = (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);

                // Stop here when no manager exists or accessibility is off, because
                // AccessibilityManager.sendAccessibilityEvent throws IllegalStateException if
                // accessibility is disabled.
                if ((null == accessibilityManager) || (!accessibilityManager.isEnabled())) {
                    return;
                }

                // Label and state string follow isChecked together: a checked button yields
                // getTextOn() and settings_subappbar_switch_on, an unchecked one yields
                // getTextOff() and settings_subappbar_switch_off.
                buttonText = isChecked() ? getTextOn() : getTextOff();
                id = isChecked() ? R.string.settings_subappbar_switch_on : R.string.settings_subappbar_switch_off;
                // Announce the button text, its role and its on/off state
                AccessibilityEvent ev =
                        AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                // The three text parts are added in the order they are to be announced: label,
                // then the button string, then the state string.
                ev.getText().add(buttonText);
                ev.getText().add(context.getString(R.string.button));
                ev.getText().add(context.getString(id));
                accessibilityManager.sendAccessibilityEvent(ev);
            }
        }
    }
}
