/*
 * Holds two mutable values for the video button area: a modify-buttons type that starts at 0 and a
 * capturing flag that starts false, with plain getters and setters.
 */
package com.android.incallui.vt.context;

public class VideoButtonContext {
    private int mModifyButtonType = 0;
    private boolean mIsCapturing = false;

    public int getModifyButtonsType() {
        return mModifyButtonType;
    }

    public boolean isCapturing() {
        return mIsCapturing;
    }

    public void setCapturing(boolean capturing) {
        mIsCapturing = capturing;
    }

    public void setModifyButtonsType(int type) {
        mModifyButtonType = type;
    }
}
