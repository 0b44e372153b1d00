/*
 * Describes one call-screen button as a mutable value: text and icon resources, tint and
 * background colors, enabled, checked and visibility flags, and an optional action. Setters return
 * this so calls chain, getClone yields a copy that can be edited apart, and equals and hashCode
 * cover the same nine fields so a changed copy can be told apart. execute forwards to the stored
 * command, so a ButtonData can be passed wherever a Command is expected.
 */
package com.android.incallui.viewmodel.data;

import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.viewmodel.executor.command.Command;
import com.android.incallui.viewmodel.ids.ButtonIds;

import java.util.Objects;

public class ButtonData implements Command {

    /**
     * Default for the text and drawable resource ids, meaning no resource is set.
     */
    public static final int EMPTY_ID = 0;
    /**
     * Default for the tint and background colors, meaning no color is set.
     */
    public static final int INVALID_RES_ID = -1;

    private ButtonIds mId;

    @StringRes
    private int mTextResId;

    @DrawableRes
    private int mMainDrawableResId;

    private @ColorInt
    int mTintColor;
    private @ColorInt
    int mBackgroundColor;

    private boolean mIsEnabled;
    private boolean mIsChecked;
    private int mVisibility;

    private Command mCommand;

    /**
     * Starts enabled, unchecked and VISIBLE, with no text, icon, colors or command; only the id
     * comes from the caller.
     */
    public ButtonData(ButtonIds buttonId) {
        mTextResId = EMPTY_ID;
        mMainDrawableResId = EMPTY_ID;
        mId = buttonId;
        mTintColor = INVALID_RES_ID;
        mBackgroundColor = INVALID_RES_ID;
        mIsEnabled = true;
        mVisibility = View.VISIBLE;
    }

    /**
     * Field-by-field copy; the command reference is shared rather than copied, so the clone equals
     * the source until either one is changed.
     */
    public ButtonData getClone() {
        ButtonData buttonData = new ButtonData(mId);
        buttonData.mTextResId = mTextResId;
        buttonData.mMainDrawableResId = mMainDrawableResId;
        buttonData.mIsEnabled = mIsEnabled;
        buttonData.mIsChecked = mIsChecked;
        buttonData.mVisibility = mVisibility;
        buttonData.mTintColor = mTintColor;
        buttonData.mBackgroundColor = mBackgroundColor;
        buttonData.mCommand = mCommand;
        return buttonData;
    }

    public ButtonData setId(ButtonIds buttonId) {
        mId = buttonId;
        return this;
    }

    public ButtonIds getId() {
        return mId;
    }

    public ButtonData setTextResId(@StringRes int textResId) {
        mTextResId = textResId;
        return this;
    }

    @StringRes
    public int getTextResId() {
        return mTextResId;
    }

    public ButtonData setEnabled(boolean enabled) {
        mIsEnabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public ButtonData setVisibility(int visibility) {
        mVisibility = visibility;
        return this;
    }

    public int getVisibility() {
        return mVisibility;
    }

    public boolean isVisible() {
        return mVisibility == View.VISIBLE;
    }

    public ButtonData setChecked(boolean checked) {
        mIsChecked = checked;
        return this;
    }

    @DrawableRes
    public int getMainDrawableResId() {
        return mMainDrawableResId;
    }

    public ButtonData setMainDrawableResId(@DrawableRes int mainDrawableResId) {
        mMainDrawableResId = mainDrawableResId;
        return this;
    }

    @ColorInt
    public int getTintColor() {
        return mTintColor;
    }

    public ButtonData setTintColor(@ColorInt int color) {
        mTintColor = color;
        return this;
    }

    @ColorInt
    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public ButtonData setBackgroundColor(@ColorInt int backgroundColor) {
        mBackgroundColor = backgroundColor;
        return this;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof ButtonData) {
            // Equal only when all nine fields match; any other type falls to Object.equals.
            return equals((ButtonData) object);
        }
        return super.equals(object);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, keeping equal objects on equal hashes; the
        // value changes whenever any of those fields does.
        return Objects.hash(mId, mTextResId, mMainDrawableResId, mIsEnabled, mIsChecked,
                mVisibility, mTintColor, mBackgroundColor, mCommand);
    }

    public boolean isToggleButton() {
        return ButtonIds.isToggleButton(mId);
    }

    public ButtonData setCommand(Command command) {
        this.mCommand = command;
        return this;
    }

    public Command getCommand() {
        return this.mCommand;
    }

    @Override
    public void execute() {
        // Reads the command once into a local so the null check and the call see the same value;
        // without a command it only logs, tagged by the button id.
        Command command = mCommand;
        if (command != null) {
            command.execute();
        } else {
            Logger.dbg(mId.toString(), "execute - failure, command is not ready");
        }
    }

    private boolean equals(ButtonData buttonData) {
        // Compares the ints and booleans through Objects.equals, which boxes them; the command is
        // compared with its own equals.
        return Objects.equals(mId, buttonData.getId())
                && Objects.equals(mTextResId, buttonData.getTextResId())
                && Objects.equals(mMainDrawableResId, buttonData.getMainDrawableResId())
                && Objects.equals(mIsEnabled, buttonData.isEnabled())
                && Objects.equals(mIsChecked, buttonData.isChecked())
                && Objects.equals(mVisibility, buttonData.getVisibility())
                && Objects.equals(mTintColor, buttonData.getTintColor())
                && Objects.equals(mBackgroundColor, buttonData.getBackgroundColor())
                && Objects.equals(mCommand, buttonData.getCommand());
    }

    @Override
    public String toString() {
        // Short form for logs; the hex part is hashCode, so it changes as fields change, and any
        // visibility other than VISIBLE prints as GONE.
        return getClass().getSimpleName()
                + "(" + Integer.toHexString(hashCode()) + ")@"
                + "id: " + mId
                + " { " + (mIsEnabled ? "enabled" : "disabled") + ", "
                + (mIsChecked ? "checked" : "unchecked") + ", "
                + (mVisibility == View.VISIBLE ? "VISIBLE" : "GONE")
                + (mCommand != null ? ", command" : "")
                + " } ";

    }

    private String toStringDetails() {
        return getClass().getSimpleName()
                + "@" + Integer.toHexString(hashCode())
                + ", id: " + mId
                + ", mTextResId: " + mTextResId
                + ", isEnabled: " + mIsEnabled
                + ", isChecked: " + mIsChecked
                + ", mVisibility: " + mVisibility
                + ", mMainDrawableResId: " + mMainDrawableResId
                + ", mTintColor: " + mTintColor
                + ", mBackgroundColor: " + mBackgroundColor;
    }

    /**
     * Null-tolerant entry to the detailed form, which adds resource ids, colors and the raw
     * visibility value but leaves out the command.
     */
    public static String toStringDetails(ButtonData buttonData) {
        return buttonData == null ? "ButtonData@{NULL}" : buttonData.toStringDetails();
    }
}
