/*
 * Video-call button that gives itself a ripple background and speaks its own announcement when it
 * gains accessibility focus. init reads the ripple size and a background drawable, then applies
 * them through GraphicResourceUtils. onDraw applies them again before every draw. The system "show
 * button background" setting is read on each pass and decides which GraphicResourceUtils call is
 * made.
 */
package com.android.incallui.button.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;

import com.android.incallui.InCallUISystemDB;
import com.android.incallui.R;
import com.android.incallui.util.GraphicResourceUtils;

public class SecVideoButton extends Button {
    private Context mContext;
    /**
     * Used only while the show-button-background setting is on; it starts as the theme's
     * action-bar item background and is replaced by the video drawable if that setting is on at
     * construction.
     */
    private Drawable mBackgroundDrawable;
    /**
     * A single pixel size used for both the ripple width and the ripple height.
     */
    private int mRippleEffectSize;

    public SecVideoButton(Context context) {
        super(context);
        init(context);
    }

    public SecVideoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SecVideoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        mRippleEffectSize = context.getResources().getDimensionPixelSize(
                    R.dimen.sec_video_call_button_ripple_effect_size);

        // Reads the theme's actionBarItemBackground at index 0, then recycles the pooled
        // TypedArray so it is not touched afterward.
        int [] attrsArray = {android.R.attr.actionBarItemBackground};
        TypedArray a = null;
        if (attrsArray != null) {
            a = mContext.obtainStyledAttributes(attrsArray);
        }

        if (a != null) {
            mBackgroundDrawable = a.getDrawable(0);
            a.recycle();
        }

        if (InCallUISystemDB.isEnabledShowButtonBackground()) {
            mBackgroundDrawable = context.getDrawable(
                    R.drawable.tw_text_action_video_btn_material_light);
        }
        // Set back ground to Button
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
        // Applying the background before each draw lets a change of the system setting show on the
        // next redraw without rebuilding the view.
        updateButtonBackground();
        super.onDraw(canvas);
    }

    @Override
    public void sendAccessibilityEvent(int eventType) {
        // Only accessibility-focus events are rewritten, and only while Universal Switch is off;
        // every other case takes the default path.
        if (InCallUISystemDB.isUniversalSwitchEnable() || AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED != eventType) {
            super.sendAccessibilityEvent(eventType);
            return;
        }

        AccessibilityManager accessibilityManager =
                (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager != null && accessibilityManager.isEnabled()) {
            final AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            // Texts are spoken in the order added: a disabled button labelled "Camera" announces
            // the label, then the button string, then the dimmed string.
            event.getText().add(getText());
            event.getText().add(mContext.getString(R.string.button));
            if (!isEnabled()) {
                event.getText().add(mContext.getString(R.string.settings_subappbar_switch_dimmed));
            }
            accessibilityManager.sendAccessibilityEvent(event);
        } else {
            // With accessibility off or no manager available, the default event is sent so focus
            // handling is unchanged.
            super.sendAccessibilityEvent(eventType);
        }
    }
}
