/*
 * Voice-call button whose ripple hotspot, background, text size and colours all depend on the
 * current call-screen mode. The modes are the mobile-keyboard cover, one-hand mode, multi-window
 * and the call popup service. init picks ripple and height dimensions for the active mode, applies
 * the background, scales the text and sets colours once a call is shown. onDraw recomputes the
 * hotspot rectangle and reapplies the background on every frame, so mode changes show on redraw.
 * It also overrides the accessibility-focus announcement and setEnabled, and gives callers
 * setEnabledAndAlpha to set the enabled state and opacity together.
 */
package com.android.incallui.button.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;

import com.android.incallui.CallList;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.wrapper.ReflectUtil;
import com.samsung.android.feature.SemFloatingFeature;

@Deprecated
public class SecVoiceButton extends Button {
    private Context mContext;
    private Drawable mBackgroundDrawable;
    /**
     * Height, in pixels, fed to the hotspot calculation; taken from a dimension at construction,
     * and replaced by the view's measured height in onDraw when it is 0.
     */
    private int mMeasuredHeight;
    private int mRippleEffectHeight;
    /**
     * Ripple hotspot size for the current mode, fixed at construction.
     */
    private int mRippleEffectWidth;
    private ObjectAnimator mAnimator;
    private boolean mIsAnimatorRunning;
    private static final boolean SHOW_BTN_BG
            = SemFloatingFeature.getInstance()
            .getBoolean("SEC_FLOATING_FEATURE_SETTINGS_SUPPORT_SHOW_BUTTON_BG");

    public SecVoiceButton(Context context) {
        super(context);
        init(context);
    }

    public SecVoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SecVoiceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Calls View.semSetHoverPopupType through reflection with the argument 2.
        ReflectUtil.invoke(this, ReflectUtil.getMethod(View.class, "semSetHoverPopupType", int.class), 2);
        // The mode checks run in priority order: the keyboard cover wins over one-hand mode, which
        // wins over the default sizes.
        if (InCallUtils.isMobileKeyboardCovered()) {
            mRippleEffectWidth = context.getResources().getDimensionPixelSize(
                    R.dimen.sec_mkeyboard_voice_call_button_ripple_effect_width);
            mRippleEffectHeight = context.getResources().getDimensionPixelSize(
                    R.dimen.sec_mkeyboard_voice_call_button_ripple_effect_height);
        } else if (InCallUISystemDB.isOnehandModeOn()) {
            mRippleEffectWidth = context.getResources().getDimensionPixelSize(
                    R.dimen.sec_onehand_voice_call_button_ripple_effect_width);
            mRippleEffectHeight = context.getResources().getDimensionPixelSize(
                    R.dimen.sec_onehand_voice_call_button_ripple_effect_height);
        } else {
            mRippleEffectWidth = context.getResources().getDimensionPixelSize(
                    R.dimen.sec_voice_call_button_ripple_effect_width);
            mRippleEffectHeight = context.getResources().getDimensionPixelSize(
                    R.dimen.sec_voice_call_button_ripple_effect_height);
        }

        mMeasuredHeight = context.getResources().getDimensionPixelSize(
                R.dimen.sec_incall_button_height);
        // When the call popup service exists, a popup-specific position replaces the button
        // height, and a second popup dimension wins if the show-button-background setting is also
        // on.
        if (InCallPresenter.getInstance().getCallPopupService() != null) {
            mMeasuredHeight = context.getResources().getDimensionPixelSize(
                    R.dimen.sec_call_popup_button_ripple_effect_position);
            if (InCallUISystemDB.isEnabledShowButtonBackground()) {
                mMeasuredHeight = context.getResources().getDimensionPixelSize(
                        R.dimen.sec_call_popup_show_button_ripple_effect_position);
            }
        }

        mBackgroundDrawable = getResources().getDrawable(R.drawable.sec_incall_button_background);
        if (mBackgroundDrawable != null) {
            // Set background to Button
            updateButtonBackground();
        }
        setTextSizeUntilLargeSize();
        updateButtonColor();

        // Before layout getMeasuredWidth() returns 0, so this first hotspot is centred at x = 0
        // until onDraw recomputes it with real sizes.
        setRippleSizeWithDelta(getMeasuredWidth(), mMeasuredHeight, mRippleEffectWidth, mRippleEffectHeight);
    }

    /**
     * Builds a hotspot rectangle centred horizontally and placed at a quarter of the given height,
     * then moved down by a fixed delta. Example: button 200x160, ripple 120x100, delta 10 gives
     * centre (100, 40) and bounds left 40, top 0, right 160, bottom 100.
     */
    private void setRippleSizeWithDelta(int buttonWidth, int buttonHeight, int width, int height) {
        final int CENTER = 2;
        int centerX = buttonWidth / CENTER;
        int centerY = buttonHeight / (CENTER + CENTER);
        int left = centerX - width / CENTER;
        int top = centerY - height / CENTER;
        int right = centerX + width / CENTER;
        int bottom = centerY + height / CENTER;

        Resources res = getResources();
        int delta = res.getDimensionPixelSize(R.dimen.sec_voice_call_button_ripple_effect_delta);
        top += delta;
        bottom += delta;

        // Bounds are set only when the drawable currently shown by the background is a
        // RippleDrawable; any other background is left unchanged.
        Drawable currentBackground = getBackground().getCurrent();
        if (currentBackground instanceof RippleDrawable) {
            RippleDrawable rippleDrawable = (RippleDrawable) currentBackground;
            rippleDrawable.setHotspotBounds(left, top, right, bottom);
        }
    }

    /**
     * getDimension returns pixels, so dividing by density gives dp, and the font scale is then
     * applied by hand with a cap. Example: 42 px at density 3 is 14 dp; fontScale 1.5 is capped to
     * 1.2, giving 16.8 dp. Keyboard cover and multi-window set size 0, while a popup with an icon
     * or the tablet fullscreen feature keeps the current size.
     */
    private void setTextSizeUntilLargeSize() {
        if (InCallUtils.isMobileKeyboardCovered() || UiAdapter.getInstance().isShowMultiWindowMode()) {
            this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 0);
        } else {
            if ((InCallPresenter.getInstance().getCallPopupService() == null
                    || !InCallUIFeature.hasFeature(
                    "popup_call_service_has_icon"))
                    && !InCallUIFeature.hasFeature("tablet_fullscreen_mode")) {

                float scalingSize = getResources().getDisplayMetrics().density;
                float fontSize =
                        getResources().getDimension(R.dimen.sec_incall_button_text_size);
                fontSize = fontSize / scalingSize;
                // One-hand mode replaces the base size instead of adjusting it.
                if (PhoneModeUtils.isOneHandModeOn()) {
                    fontSize = getResources().getDimension(
                            R.dimen.sec_incall_button_text_size_onehand);
                    fontSize = fontSize / scalingSize;
                }
                float maxScale = 1.2f; // upper limit for the system font scale
                float scale = this.getResources().getConfiguration().fontScale;
                if (scale > maxScale) {
                    scale = maxScale;
                }
                fontSize *= scale;
                this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            }
        }
    }

    /**
     * Background precedence with the setting on: popup service first, then one-hand mode, then
     * multi-window, then the default voice drawable. With the setting off, the loaded drawable is
     * used as is.
     */
    private void updateButtonBackground() {
        if (InCallUISystemDB.isEnabledShowButtonBackground()) {
            if (InCallPresenter.getInstance().getCallPopupService() != null) {
                if (InCallUIFeature.hasFeature(
                        "popup_call_service_has_icon")) {
                    setBackground(mBackgroundDrawable);
                } else {
                    setBackgroundResource(
                            R.drawable.tw_text_action_popup_btn_material_light);
                }
            } else if (InCallUISystemDB.isOnehandModeOn()) {
                setBackgroundResource(R.drawable.tw_text_action_voice_onehand_btn_material_light);
            } else if (UiAdapter.getInstance().isShowMultiWindowMode()) {
                setBackgroundResource(R.drawable.tw_text_action_voice_mw_btn_material_light);
            } else {
                setBackgroundResource(R.drawable.tw_text_action_voice_btn_material_light);
            }
        } else {
            setBackground(mBackgroundDrawable);
        }
    }

    /**
     * Colours change only when there is a call to display; otherwise the button keeps its current
     * ripple, tint and text colours.
     */
    private void updateButtonColor() {
        if (InCallUtils.getCallToDisplay(CallList.getInstance(), null, true)
                == null) {
            return;
        }

        GraphicResourceUtils.setRippleColor(this, R.color.sec_incall_button_ripple_color_on_bg);
        setCompoundDrawableTintList(getResources().getColorStateList(
                R.color.sec_incall_bg_button_normal_tint, null));
        final ColorStateList textColor = getResources().getColorStateList(
                R.color.sec_incall_bg_button_text_color, null);
        setTextColor(textColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // A dimension of 0 falls back to the laid-out height, which is known by draw time.
        mMeasuredHeight = mMeasuredHeight == 0 ?
                getMeasuredHeight() : mMeasuredHeight;
        setRippleSizeWithDelta(getMeasuredWidth(), mMeasuredHeight,
                mRippleEffectWidth, mRippleEffectHeight);

        if (mBackgroundDrawable != null) {
            // Reapplied every frame so a change in mode or setting updates the background without
            // recreating the view.
            updateButtonBackground();
        }
        super.onDraw(canvas);
    }

    @Override
    public void sendAccessibilityEvent(int eventType) {
        // Only accessibility-focus events are rewritten, and only while Universal Switch is off;
        // all other events go through unchanged.
        if (InCallUISystemDB.isUniversalSwitchEnable() || AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED != eventType) {
            super.sendAccessibilityEvent(eventType);
            return;
        }

        AccessibilityManager accessibilityManager =
                (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager != null && accessibilityManager.isEnabled()) {
            final AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            // A non-empty content description is spoken in place of the visible text, followed by
            // the button string and, if disabled, the dimmed string.
            if (!TextUtils.isEmpty(getContentDescription())) {
                event.getText().add(getContentDescription());
            } else {
                event.getText().add(getText());
            }
            event.getText().add(mContext.getString(R.string.button));
            if (!isEnabled()) {
                event.getText().add(mContext.getString(R.string.settings_subappbar_switch_dimmed));
            }
            accessibilityManager.sendAccessibilityEvent(event);
        } else {
            super.sendAccessibilityEvent(eventType);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        Log.d("SecVoiceButton", getResources().getResourceName(getId()) +
                " setEnabled enabled: " + enabled + " isEnabled(): " + isEnabled());

        // Enabling acts only when the state actually changes and then resets alpha to fully
        // opaque; disabling always passes through and leaves alpha alone, so a dimming set by
        // setEnabledAndAlpha survives repeated disable calls.
        if (enabled) {
            if (enabled != isEnabled()) {
                super.setEnabled(enabled);
                setAlpha(1.0f);
            }
        } else {
            super.setEnabled(enabled);
        }
    }

    /**
     * Sets both values unconditionally, letting callers choose the opacity that goes with either
     * state.
     */
    public void setEnabledAndAlpha(boolean enabled, float alpha) {
        super.setEnabled(enabled);
        setAlpha(alpha);
    }
}
