/*
 * Carries the current call's VideoContext and a clean-mode flag, and forwards display, preview and
 * video-state updates to a single VideoUiListener. As a BaseCallContext listener it clears the
 * cached VideoContext when a call is new or swapped.
 */
package com.android.incallui.vt.context;

import com.android.incallui.Call;

public class VideoUiContext extends BaseCallContext
        implements BaseCallContext.Listener {
    protected VideoContext mVideoContext;
    protected boolean mIsInCleanMode = false;

    private VideoUiListener mVideoUiListener;

    public interface VideoUiListener {
        public void onUpdateDisplayVideoStatus(int uiType);

        public void onUpdatePreviewVideoStatus(int uiType);

        public void onUpdateVideoState(int videoState);
    }

    /**
     * There is one listener slot, so a new listener replaces the old one; passing the current
     * listener again changes nothing.
     */
    public void addVideoUiListener(VideoUiListener listener) {
        if (listener == mVideoUiListener) {
            return;
        }
        mVideoUiListener = listener;
    }

    /**
     * Each notify method does nothing while no listener is set.
     */
    protected void notifyDisplayVideoStatus(int uiType) {
        if (mVideoUiListener != null) {
            mVideoUiListener.onUpdateDisplayVideoStatus(uiType);
        }
    }

    public void notifyPreviewVideoStatus(int uiType) {
        if (mVideoUiListener != null) {
            mVideoUiListener.onUpdatePreviewVideoStatus(uiType);
        }
    }

    protected void notifyVideoState(int videoState) {
        if (mVideoUiListener != null) {
            mVideoUiListener.onUpdateVideoState(videoState);
        }
    }

    @Override
    public void onCallChanged(Call call) {
    }

    @Override
    public void onCallChangedAfterDisconnected(Call call) {
    }

    @Override
    public void onCallDestroyed() {
    }

    /**
     * Unregisters this context from the base class, so later call events stop reaching it until
     * onCallNew registers it again.
     */
    @Override
    public void onCallDisconnect(Call call) {
        super.removeListener();
    }

    /**
     * Registers this context and drops the cached VideoContext so that values from the previous
     * call are not reused.
     */
    @Override
    public void onCallNew(Call call) {
        super.addListener(this);
        mVideoContext = null;
    }

    /**
     * The cached VideoContext belongs to the call shown before the swap, so it is cleared.
     */
    @Override
    public void onCallSwapped(Call call) {
        mVideoContext = null;
    }

    @Override
    public void onDowngradeToAudio(Call call) {

    }

    @Override
    public void onUpgradeToVideo(Call call) {

    }

    public void removeVideoUiListener() {
        mVideoUiListener = null;
    }

    /**
     * Only stores the flag; no listener is told of the change.
     */
    public void setCleanMode(boolean clean) {
        if (mIsInCleanMode != clean) {
            mIsInCleanMode = clean;
        }
    }
}
