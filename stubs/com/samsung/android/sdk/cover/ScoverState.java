/*
 * Stand-in for the device maker's com.samsung.android.sdk.cover.ScoverState: the state of an
 * attached flip cover.
 */
package com.samsung.android.sdk.cover;

/**
 * Getters return the constructor's values unchanged; attached alone is a public, mutable field.
 */
public class ScoverState {
    public boolean attached;
    private final boolean mSwitchState;
    private final int mType;
    private final int mColor;
    private final int mWindowWidth;
    private final int mWindowHeight;

    public ScoverState(boolean switchState, int type, int color, int windowWidth,
            int windowHeight, boolean attached) {
        mSwitchState = switchState;
        mType = type;
        mColor = color;
        mWindowWidth = windowWidth;
        mWindowHeight = windowHeight;
        this.attached = attached;
    }

    /** True while the cover is open. */
    public boolean getSwitchState() {
        return mSwitchState;
    }

    public int getType() {
        return mType;
    }

    public int getColor() {
        return mColor;
    }

    public int getWindowWidth() {
        return mWindowWidth;
    }

    public int getWindowHeight() {
        return mWindowHeight;
    }
}
