/*
 * Video-call toggle that keeps a ripple background in step with the show-button-background setting
 * and adds a spoken on/off announcement on accessibility focus. init loads the ripple size and a
 * background drawable, then applies them through GraphicResourceUtils. onDraw applies them again
 * before every draw, so the setting is honoured on each redraw. sendAccessibilityEvent always runs
 * the default handling and then adds the announcement on top.
 */
package com.android.incallui.button.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ToggleButton;

import com.android.incallui.InCallUISystemDB;
import com.android.incallui.R;
import com.android.incallui.util.GraphicResourceUtils;

public class SecVideoToggleButton extends ToggleButton {
    private Context mContext;
    /**
     * Used only while the show-button-background setting is on; it starts as the theme's
     * action-bar item background and is replaced by the video drawable if that setting is on at
     * construction.
     */
    private Drawable mBackgroundDrawable;
    /**
     * A single pixel size applied to both ripple dimensions.
     */
    private int mRippleEffectSize;

    public SecVideoToggleButton(Context context) {
        super(context);
        init(context);
    }

    public SecVideoToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SecVideoToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        mRippleEffectSize = context.getResources().getDimensionPixelSize(
                R.dimen.sec_video_call_button_ripple_effect_size);

        // The styled attribute is read at index 0, and the pooled TypedArray is recycled
        // immediately after.
        int [] attrsArray = { android.R.attr.actionBarItemBackground };
        TypedArray a = null;
        if (attrsArray != null) {
            a = context.obtainStyledAttributes(attrsArray);
        }

        if (a != null) {
            mBackgroundDrawable = a.getDrawable(0);
            a.recycle();
        }

        if (InCallUISystemDB.isEnabledShowButtonBackground()) {
            mBackgroundDrawable = context.getDrawable(
                    R.drawable.tw_text_action_video_btn_material_light);
        }
        // Set back ground to ToggleButton
        updateButtonBackground();
    }

    private void updateButtonBackground() {
        if (InCallUISystemDB.isEnabledShowButtonBackground()) {
            GraphicResourceUtils.setRippleSizeWithDrawable(this,
                    mRippleEffectSize, mBackgroundDrawable);
        } else {
            GraphicResourceUtils.setRippleSize(this, mRippleEffectSize, mRippleEffectSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Applying the background before each draw makes a changed setting visible on the next
        // frame.
        updateButtonBackground();
        super.onDraw(canvas);
    }

    @Override
    public void sendAccessibilityEvent(int eventType) {
        // The default event is always sent first, so the announcement below adds to it rather than
        // replacing it.
        super.sendAccessibilityEvent(eventType);
        // Only accessibility-focus events get the extra announcement, and only while Universal
        // Switch is off.
        if (InCallUISystemDB.isUniversalSwitchEnable() || AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED != eventType) {
            return;
        }

        final AccessibilityManager accessibilityManager =
                (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager != null && accessibilityManager.isEnabled()
                && AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED == eventType) {
            // The spoken label follows the checked state: a checked toggle with textOn "Mute"
            // announces "Mute", the button string and the on string, plus the dimmed string when
            // disabled.
            CharSequence text = (isChecked() ? getTextOn() : getTextOff());
            int stateResId = (isChecked() ? R.string.settings_subappbar_switch_on :
                R.string.settings_subappbar_switch_off);

            final AccessibilityEvent event =
                    AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.getText().add(text);
            event.getText().add(mContext.getString(R.string.button));
            event.getText().add(mContext.getString(stateResId));
            if (!isEnabled()) {
                event.getText().add(mContext.getString(R.string.settings_subappbar_switch_dimmed));
            }
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

}
