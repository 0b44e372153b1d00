/*
 * Draws a vertical button with an icon above an optional text label, and the button can work as a
 * toggle. It becomes checkable only once an OnCheckedChangeListener is set. A click then runs
 * toggle, which only tells the listener; the shown state changes only when setChecked is called.
 * setChecked updates drawable state, icon, label and spoken description. The checked flag survives
 * view recreation through SavedState, and a click made by an accessibility service leads to a
 * spoken on/off announcement once the state really changes.
 */
package com.android.incallui.button.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.incallui.Log;
import com.android.incallui.R;

import java.util.List;

public class CheckableLabeledButton extends LinearLayout implements Checkable {

    /**
     * The same alpha dims both icon and label when disabled; when enabled the icon is fully opaque
     * and the label uses 0.9.
     */
    private static final float DISABLED_STATE_OPACITY = 0.4f;
    /**
     * Caps the system font scale for the label: at fontScale 1.5 the label is drawn at 1.2 times
     * its base size, while 0.9 is used as it is.
     */
    public static final float MAX_FONT_SCALE = 1.2f;
    private static final float NORMAL_TEXT_STATE_OPACITY = 0.9f;

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    /**
     * Guards against re-entry: if the listener calls toggle again during onCheckedChanged, that
     * call is ignored.
     */
    private boolean broadcasting;
    private int checkedIcon;
    private String checkedLabel;
    /**
     * Holds the plain description without the button, on/off or dimmed suffixes, so the full text
     * can be built again on every state or enabled change.
     */
    private String contentDescription;
    private int icon;
    private ImageView iconView;
    private boolean isChecked;
    /**
     * Set by an accessibility click and cleared at the end of every performSetChecked, so only the
     * next checked change after such a click is announced.
     */
    private boolean isClickedByAccessibility;
    private String label;
    private TextView labelView;
    private OnCheckedChangeListener onCheckedChangeListener;
    /**
     * Ripple hotspot size in pixels; 0 leaves the background's default hotspot.
     */
    private int rippleSize;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableLabeledButton checkableLabeledButton, boolean isChecked);
    }

    private static class SavedState extends BaseSavedState {

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public final boolean isChecked;

        private SavedState(Parcel in) {
            super(in);
            // Reads in the same order writeToParcel writes: superclass state first, then one byte
            // that is nonzero for checked.
            this.isChecked = in.readByte() != 0;
        }

        private SavedState(boolean isChecked, Parcelable superState) {
            super(superState);
            this.isChecked = isChecked;
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeByte((byte) (this.isChecked ? 1 : 0));
        }
    }

    public CheckableLabeledButton(Context context) {
        this(context, null);
    }

    public CheckableLabeledButton(Context context, AttributeSet set) {
        super(context, set);
        init(context, set);
    }

    private void init(Context context, AttributeSet attrs) {
        int iconSize = getResources()
                .getDimensionPixelSize(R.dimen.checkable_labeled_button_icon_size);
        float labelTextSize =
                getResources().getDimension(R.dimen.checkable_labeled_button_label_size);
        int margin = getResources()
                .getDimensionPixelSize(R.dimen.checkable_labeled_button_label_margin_top);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckableLabeledButton);
        // Attribute indices follow the declaration order of the CheckableLabeledButton styleable.
        // Values missing from the layout keep the resource defaults read above; ripple size
        // defaults to 0 and showLabel and enabled default to true.
        this.rippleSize = a.getDimensionPixelSize(4, 0);
        iconSize = a.getDimensionPixelSize(1, iconSize);
        labelTextSize = a.getDimension(2, labelTextSize);
        margin = a.getDimensionPixelSize(3, margin);
        boolean showLabel = a.getBoolean(5, true);
        boolean enabled = a.getBoolean(0, true);
        a.recycle();
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = getResources()
                .getDimensionPixelOffset(R.dimen.checkable_labeled_button_padding);
        setPadding(padding, padding, padding, padding);
        // Tinting with SRC_IN through a color state list, together with duplicate parent state,
        // makes the icon color follow the parent's checked, pressed and enabled states.
        this.iconView = new ImageView(context, null, android.R.style.Widget_Material_Button_Colored);
        LayoutParams layout = generateDefaultLayoutParams();
        layout.width = iconSize;
        layout.height = iconSize;
        this.iconView.setLayoutParams(layout);
        this.iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.iconView.setImageTintMode(PorterDuff.Mode.SRC_IN);
        this.iconView.setImageTintList(getResources().getColorStateList(
                R.color.checkable_labeled_button_tint_color, null));
        this.iconView.setBackground(null);
        this.iconView.setDuplicateParentStateEnabled(true);
        this.iconView.setElevation(getResources().getDimension(R.dimen.checkable_labeled_button_elevation));
        addView(this.iconView);
        this.labelView = new TextView(context);
        layout = generateDefaultLayoutParams();
        // -2 is WRAP_CONTENT for both width and height.
        layout.width = -2;
        layout.height = -2;
        layout.topMargin = margin;
        this.labelView.setLayoutParams(layout);
        this.labelView.setTypeface(Typeface.create("sec-roboto-condensed", 0));
        // Dividing by density turns the pixel size back into dp. Dip units are not scaled by the
        // system font size, so only the capped factor applies. Example: 42px at density 3 gives
        // 14dp; with fontScale 1.3 the label is set to 14 × 1.2 = 16.8dp.
        float originalTextSize = labelTextSize
                / getResources().getDisplayMetrics().density;
        float fontScale = getResources().getConfiguration().fontScale;
        this.labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                originalTextSize * (fontScale > MAX_FONT_SCALE ? MAX_FONT_SCALE : fontScale));
        this.labelView.setTextColor(getResources().getColor(
                R.color.sec_incall_bg_button_text_color, null));
        this.labelView.setMaxLines(2);
        this.labelView.setEllipsize(TextUtils.TruncateAt.END);
        this.labelView.setGravity(Gravity.CENTER);
        this.labelView.setFocusable(false);
        this.labelView.setDuplicateParentStateEnabled(true);
        // With showLabel false the label view is still created but not added, so setLabelText and
        // refreshDrawableState can still write to it safely.
        if (showLabel) {
            addView(this.labelView);
        }
        setFocusable(true);
        setClickable(true);
        setEnabled(enabled);
        setOutlineProvider(null);
        setBackgroundResource(R.drawable.checkable_labeled_button_background);
        requestChildFocus(this.iconView, this.iconView);
    }

    private boolean isCheckable() {
        // Checkability comes only from whether a listener is present; there is no separate flag.
        return this.onCheckedChangeListener != null;
    }

    private void performSetChecked(boolean checked) {
        // Setting the value the button already has changes nothing except dropping a pending
        // accessibility announcement.
        if (isChecked() == checked) {
            this.isClickedByAccessibility = false;
            return;
        }
        this.isChecked = checked;
        refreshDrawableState();
        // Builds the spoken description again so it carries the new on/off wording.
        setContentDescription(this.contentDescription);
        if (this.isClickedByAccessibility && isCheckable()) {
            AccessibilityManager am = (AccessibilityManager) getContext()
                    .getSystemService(Context.ACCESSIBILITY_SERVICE);
            // The announcement is sent only when touch exploration is on; otherwise the change
            // happens silently.
            if (am != null && am.isEnabled() && am.isTouchExplorationEnabled()) {
                Log.v((Object) this, "performSetChecked: announce", true);
                AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                List<CharSequence> text = e.getText();
                int announceTextId = isChecked() ? R.string.on_tts : R.string.off_tts;
                text.add(getContext().getString(announceTextId));
                am.sendAccessibilityEvent(e);
            }
        }
        this.isClickedByAccessibility = false;
    }

    private void userRequestedSetChecked(boolean newStatus) {
        // Only the listener is told; isChecked stays as it is here, so the button shows the new
        // state only after something calls setChecked.
        if (isChecked() != newStatus && !this.broadcasting) {
            this.broadcasting = true;
            if (this.onCheckedChangeListener != null) {
                this.onCheckedChangeListener.onCheckedChanged(this, newStatus);
            }
            this.broadcasting = false;
        }
    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    public boolean isChecked() {
        return this.isChecked;
    }

    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot for the checked state merged in below.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    protected void onDraw(Canvas canvas) {
        if (this.rippleSize > 0) {
            // Centers the ripple hotspot on the icon: horizontally at the middle of the button,
            // vertically at half the icon's measured height. Example: width 200, icon height 80
            // and ripple 120 give bounds (40, -20, 160, 100).
            int ciXPosition = getMeasuredWidth() / 2;
            int ciYPosition = (int) (((float) this.iconView.getMeasuredHeight()) / 2.0f);
            Drawable bgDrawable = getBackground().getCurrent();
            int minLeftRipple = ciXPosition - (this.rippleSize / 2);
            int minTopRipple = ciYPosition - (this.rippleSize / 2);
            int maxRightRipple = ciXPosition + (this.rippleSize / 2);
            int maxBottomRipple = ciYPosition + (this.rippleSize / 2);
            if (bgDrawable instanceof RippleDrawable) {
                bgDrawable.setHotspotBounds(minLeftRipple, minTopRipple, maxRightRipple, maxBottomRipple);
            }
        }
        super.onDraw(canvas);
    }

    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
    }

    protected void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Restoring goes straight to performSetChecked, so no listener is told about the restored
        // value.
        performSetChecked(savedState.isChecked);
        requestLayout();
    }

    protected Parcelable onSaveInstanceState() {
        return new SavedState(isChecked(), super.onSaveInstanceState());
    }

    public boolean performAccessibilityAction(int action, Bundle arguments) {
        // 16 is AccessibilityNodeInfo's ACTION_CLICK. The flag is set before super sends the
        // click, so a checked change that follows from it can be announced.
        if (action == 16) {
            Log.v((Object) this, "performAccessibilityAction: ACTION_CLICK", true);
            this.isClickedByAccessibility = true;
        }
        return super.performAccessibilityAction(action, arguments);
    }

    public boolean performClick() {
        boolean handled;
        // For a checkable button the listener is told before any click listener runs. The base
        // View plays the click sound only when an OnClickListener handles the click, so if none
        // does the standard click sound (effect 0) is played here.
        if (!isCheckable()) {
            handled = super.performClick();
        } else {
            toggle();
            handled = super.performClick();
            if (!handled) {
                playSoundEffect(0);
            }
        }
        return handled;
    }

    public void refreshDrawableState() {
        super.refreshDrawableState();
        // Icon, alphas and label are applied again on every drawable-state refresh, so checked and
        // enabled changes both show up.
        this.iconView.setImageResource(isChecked() ? this.checkedIcon : this.icon);
        this.iconView.setAlpha(isEnabled() ? 1.0f : DISABLED_STATE_OPACITY);
        float alpha = isEnabled() ? NORMAL_TEXT_STATE_OPACITY : DISABLED_STATE_OPACITY;
        this.labelView.setAlpha(alpha);
        // A non-checkable button keeps whatever text setLabelText(int) last set.
        if (isCheckable()) {
            this.labelView.setText(isChecked() ? this.checkedLabel : this.label);
        }
    }

    public void setButtonBackground(int backgroundResourceId) {
        setBackgroundResource(backgroundResourceId);
    }

    public void setChecked(boolean checked) {
        performSetChecked(checked);
    }

    public void setContentDescription(CharSequence contentDescription) {
        // Empty text is passed through but not stored, so the last non-empty description stays the
        // base for later rebuilds.
        if (TextUtils.isEmpty(contentDescription)) {
            super.setContentDescription(contentDescription);
            return;
        }
        this.contentDescription = contentDescription.toString();
        // Builds the text joined by commas, e.g. a checked, disabled checkable button reads as the
        // description, then the button word, then the on string, then the dimmed string.
        String newContentDescription = contentDescription.toString() + ",";
        newContentDescription += getContext().getString(R.string.button);
        int changeResId;
        if (isCheckable()) {
            if (isChecked()) {
                changeResId = R.string.settings_subappbar_switch_on;
            } else {
                changeResId = R.string.settings_subappbar_switch_off;
            }
            newContentDescription = newContentDescription + ",";
            newContentDescription += getContext().getString(changeResId);
        }
        if (!isEnabled()) {
            newContentDescription = (newContentDescription + ",") + getContext()
                    .getString(R.string.settings_subappbar_switch_dimmed);
        }
        super.setContentDescription(newContentDescription);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Rebuilds the description so the dimmed suffix is added or removed. Until a description
        // has been stored, this passes null to the superclass.
        setContentDescription(this.contentDescription);
    }

    public void setIconDrawable(int iconResourceId) {
        this.icon = iconResourceId;
        this.iconView.setImageResource(this.icon);
    }

    public void setIconDrawable(int iconResourceId, int checkedIconResourceId) {
        this.icon = iconResourceId;
        this.checkedIcon = checkedIconResourceId;
        // Shows the icon that matches the current checked state right away instead of waiting for
        // a refresh.
        this.iconView.setImageResource(isChecked() ? this.checkedIcon : this.icon);
    }

    public void setLabelText(int labelStringId) {
        // Resource id 0 is ignored and leaves the current label unchanged.
        if (labelStringId != 0) {
            this.label = getResources().getText(labelStringId).toString();
            this.labelView.setText(this.label);
        }
    }

    public void setLabelText(int labelStringId, int checkedLabelStringId) {
        // Both ids must be nonzero; if either is 0, neither label changes.
        if (labelStringId != 0 && checkedLabelStringId != 0) {
            setLabelText(getResources().getText(labelStringId).toString(),
                    getResources().getText(checkedLabelStringId).toString());
        }
    }

    public void setLabelText(String label, String checkedLabel) {
        this.label = label;
        this.checkedLabel = checkedLabel;
        this.labelView.setText(isChecked() ? this.checkedLabel : this.label);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    public void setRippleSize(int rippleSize) {
        this.rippleSize = rippleSize;
    }

    public void setTintColorList(int tintColorId) {
        this.iconView.setImageTintList(getResources().getColorStateList(tintColorId, null));
    }

    public void toggle() {
        userRequestedSetChecked(!isChecked());
    }
}
