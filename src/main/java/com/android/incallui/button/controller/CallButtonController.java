/*
 * Defines the contract that call button controllers meet, plus two families of base classes that
 * implement it: non-checkable controllers that react to clicks, and checkable controllers that
 * react to checked-state changes. Each controller keeps its enabled, allowed and alpha state in
 * fields, and checkable ones also keep a checked state. Every change is pushed to the bound
 * CheckableLabeledButton when one is attached, so state set before a button exists is applied
 * later by setButton. setButton first strips the listeners from the previously bound button
 * through Controllers.resetButton, then wires the new button to this controller. The Simple
 * subclasses add fixed label and icon resources on top.
 */
package com.android.incallui.button.controller;

import android.view.View;

import com.android.incallui.Assert;
import com.android.incallui.button.CallButtonUiDelegate;
import com.android.incallui.button.widget.CheckableLabeledButton;

public interface CallButtonController {

    /**
     * Called when the controller's button is torn down; both base classes leave it empty.
     */
    public abstract void destroyButton();

    /**
     * Fixed numeric id that each subclass passes to its base constructor.
     */
    public abstract int getCallButtonId();

    /**
     * Allowed buttons are set VISIBLE and disallowed ones INVISIBLE, so a disallowed button still
     * takes up its layout space.
     */
    public abstract boolean isAllowed();

    public abstract boolean isChecked();

    public abstract boolean isEnabled();

    public abstract void setAllowed(boolean allowed);

    public abstract void setAlpha(float alpha);

    public abstract void setButton(CheckableLabeledButton button);

    public abstract void setChecked(boolean checked);

    public abstract void setEnabled(boolean enabled);

    /**
     * The subclasses shown recompute their enabled state here, and checkable ones also their
     * checked state, from the call to display.
     */
    public abstract void updateState();

    public abstract class SimpleNonCheckableButtonController extends NonCheckableButtonController {
        private int label;
        private final int icon;

        protected SimpleNonCheckableButtonController(CallButtonUiDelegate delegate,
                int buttonId, int contentDescription, int label, int icon,
                int tintColorList) {
            // A content description of 0 falls back to the label resource. For example, the
            // add-call controller passes 0 and gets its label text as the description.
            super(delegate, buttonId, (contentDescription == 0) ? label : contentDescription,
                    tintColorList);
            this.label = label;
            this.icon = icon;
        }

        @Override
        public void setButton(CheckableLabeledButton button) {
            super.setButton(button);
            if (button != null) {
                button.setLabelText(label);
                button.setIconDrawable(icon);
            }
        }

        /**
         * Changes the label at runtime; the new value is also what a later setButton applies.
         */
        public void setLabel(int label) {
            this.label = label;
            if (button != null) {
                button.setLabelText(label);
            }
        }
    }

    public abstract class NonCheckableButtonController implements CallButtonController,
            View.OnClickListener {
        protected final int buttonId;
        protected int contentDescription;
        protected final CallButtonUiDelegate delegate;
        protected CheckableLabeledButton button;
        protected boolean isEnabled;
        /**
         * Controllers start out allowed and fully opaque but disabled, until setEnabled is called.
         */
        protected boolean isAllowed = true;
        protected float alpha = 1.0f;
        protected final int tintColorList;

        protected NonCheckableButtonController(CallButtonUiDelegate delegate,
                int buttonId, int contentDescription, int tintColorList
        ) {
            this.delegate = delegate;
            this.buttonId = buttonId;
            this.contentDescription = contentDescription;
            this.tintColorList = tintColorList;
        }

        public int getCallButtonId() {
            return buttonId;
        }

        @Override
        public boolean isAllowed() {
            return isAllowed;
        }

        @Override
        public boolean isChecked() {
            // Checked state has no meaning for a non-checkable button, so calling isChecked or
            // setChecked is treated as an error through Assert.fail.
            Assert.fail();
            return false;
        }

        @Override
        public boolean isEnabled() {
            return isEnabled;
        }

        @Override
        public void setAllowed(boolean allowed) {
            isAllowed = allowed;
            if (button != null) {
                button.setVisibility(isAllowed ? View.VISIBLE : View.INVISIBLE);
            }
        }

        @Override
        public void setAlpha(float alpha) {
            this.alpha = alpha;
            if (button != null) {
                button.setAlpha(alpha);
            }
        }

        @Override
        public void setButton(CheckableLabeledButton button) {
            // Strips the click and checked-change listeners from the previously bound button, so
            // that button no longer forwards events to this controller.
            Controllers.resetButton(this.button);
            this.button = button;
            if (button != null) {
                button.setEnabled(isEnabled);
                button.setVisibility(isAllowed ? View.VISIBLE : View.INVISIBLE);
                // Clears any checked state and checked-change listener the new button may carry,
                // then routes its clicks to this controller's onClick.
                button.setChecked(false);
                button.setOnCheckedChangeListener(null);
                button.setOnClickListener(this);
                // The stored description must be a valid string resource id, since getText is
                // called on it directly.
                button.setContentDescription(button.getContext()
                        .getText(contentDescription));
                button.setTintColorList(tintColorList);
            }
        }

        @Override
        public void setChecked(boolean checked) {
            Assert.fail();
        }

        public void setContentDescription(int contentDescription) {
            this.contentDescription = contentDescription;
            if (button != null) {
                button.setContentDescription(button.getContext().getText(contentDescription));
            }
        }

        @Override
        public void setEnabled(boolean enabled) {
            isEnabled = enabled;
            if (button != null) {
                button.setEnabled(isEnabled);
            }
        }

        @Override
        public void destroyButton() {
        }
    }

    public abstract class SimpleCheckableButtonController extends CheckableButtonController {
        private final int label;
        private final int checkedLabel;
        private final int icon;
        private final int checkedIcon;

        protected SimpleCheckableButtonController(CallButtonUiDelegate delegate,
                int buttonId, int checkedDescription, int uncheckedDescription,
                int label, int checkedLabel, int icon, int checkedIcon, int tintColorList) {
            // A description of 0 falls back to the label, and this is done separately for the
            // checked and the unchecked state.
            super(delegate, buttonId, (checkedDescription == 0) ? label : checkedDescription,
                    (uncheckedDescription == 0) ? label : uncheckedDescription, tintColorList);
            this.label = label;
            this.checkedLabel = checkedLabel;
            this.icon = icon;
            this.checkedIcon = checkedIcon;
        }

        @Override
        public void setButton(CheckableLabeledButton button) {
            super.setButton(button);
            if (button != null) {
                button.setLabelText(this.label, this.checkedLabel);
                button.setIconDrawable(this.icon, this.checkedIcon);
            }
        }
    }

    public abstract class CheckableButtonController implements CallButtonController,
            CheckableLabeledButton.OnCheckedChangeListener {
        protected final int buttonId;
        protected final int checkedDescription;
        protected final CallButtonUiDelegate delegate;
        protected final int uncheckedDescription;
        protected CheckableLabeledButton button;
        protected boolean isChecked;
        protected boolean isEnabled;
        protected boolean isAllowed = true;
        protected float alpha = 1.0f;
        protected final int tintColorList;

        protected CheckableButtonController(CallButtonUiDelegate delegate,
                int buttonId, int checkedDescription, int uncheckedDescription,
                int tintColorList) {
            // A null delegate fails this assertion at construction time.
            Assert.isNotNull(delegate);
            this.delegate = delegate;
            this.buttonId = buttonId;
            this.checkedDescription = checkedDescription;
            this.uncheckedDescription = uncheckedDescription;
            this.tintColorList = tintColorList;
        }

        public int getCallButtonId() {
            return buttonId;
        }

        @Override
        public boolean isAllowed() {
            return isAllowed;
        }

        @Override
        public boolean isChecked() {
            return isChecked;
        }

        @Override
        public boolean isEnabled() {
            return isEnabled;
        }

        @Override
        public void onCheckedChanged(CheckableLabeledButton button, boolean checked) {
            // Events are ignored until a button is bound. Otherwise the description is switched to
            // match the new checked value before the subclass's doCheckedChanged runs.
            if (this.button != null) {
                this.button.setContentDescription(this.button.getContext()
                        .getText(checked ? checkedDescription : uncheckedDescription));
                doCheckedChanged(checked);
            }
        }

        @Override
        public void setAllowed(boolean allowed) {
            isAllowed = allowed;
            if (button != null) {
                button.setVisibility(isAllowed ? View.VISIBLE : View.INVISIBLE);
            }
        }

        @Override
        public void setAlpha(float alpha) {
            this.alpha = alpha;
            if (button != null) {
                button.setAlpha(alpha);
            }
        }

        @Override
        public void setButton(CheckableLabeledButton button) {
            Controllers.resetButton(this.button);
            this.button = button;
            if (button != null) {
                button.setEnabled(isEnabled);
                button.setVisibility(isAllowed ? View.VISIBLE : View.INVISIBLE);
                // Clicks are not handled directly; the checked-change listener is the only path
                // for events into this controller.
                button.setOnClickListener(null);
                button.setOnCheckedChangeListener(this);
                button.setContentDescription(button.getContext()
                        .getText(isChecked ? checkedDescription : uncheckedDescription));
                // Restores the stored checked state onto the new button, after setting the
                // description that matches it.
                button.setChecked(isChecked);
                button.setTintColorList(tintColorList);
            }
        }

        @Override
        public void setChecked(boolean checked) {
            isChecked = checked;
            if (button != null) {
                button.setChecked(checked);
            }
        }

        /**
         * Hook for subclasses, run on a checked-state change from a bound button after its
         * description has been updated.
         */
        protected abstract void doCheckedChanged(boolean checked);

        @Override
        public void setEnabled(boolean enabled) {
            isEnabled = enabled;
            if (button != null) {
                button.setEnabled(enabled);
            }
        }

        @Override
        public void destroyButton() {
        }
    }

    final class Controllers {
        /**
         * Tolerates null, so unbinding when no button was bound does nothing.
         */
        private static void resetButton(CheckableLabeledButton button) {
            if (button != null) {
                button.setOnCheckedChangeListener(null);
                button.setOnClickListener(null);
            }
        }
    }

}
