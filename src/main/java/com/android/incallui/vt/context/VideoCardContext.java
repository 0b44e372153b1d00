/*
 * Holds two mutable flags for a video card, merge-processing and low-quality, both false at first,
 * with plain getters and setters.
 */
package com.android.incallui.vt.context;

public class VideoCardContext {
    private boolean mIsMergeProcessing = false;
    private boolean mIsLowQuality = false;

    public boolean isLowQuality() {
        return mIsLowQuality;
    }

    public boolean isMergeProcessing() {
        return mIsMergeProcessing;
    }

    public void setIsMergeProcessing(boolean isMergeProcessing) {
        mIsMergeProcessing = isMergeProcessing;
    }

    public void setLowQuality(boolean isLowQuality) {
        mIsLowQuality = isLowQuality;
    }

}
