/*
 * Video call layout in which preview and display can always be swapped. switchVideoDisplay
 * performs the swap, and the shared exchanged flag decides which view is displayed. The small view
 * is never hidden. Drag handling on the container and touch handling on the preview are removed,
 * and touches are handled only on the full-screen area.
 */
package com.android.incallui.vt.ui;

import android.view.View;

import com.android.incallui.Call;
import com.android.incallui.InCallSharedData;
import com.android.incallui.vt.VideoCallConstants;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.manager.PrivatePolicy;

public class VideoCallVideoJpnFragment extends VideoCallBaseFragment {
    public VideoCallVideoJpnFragment() {

    }

    @Override
    public boolean canDisplayExchangedViews() {
        return InCallSharedData.getInstance().isExchangedViews();
    }

    @Override
    protected boolean canExchangeViews() {
        return true;
    }

    @Override
    public void initializeVideoView(View parentView) {
        super.initializeVideoView(parentView);

        // Clears the listeners the base setup attached, so only the full-screen touch area reacts
        // to input.
        if (mVideoContainerLayout != null) {
            mVideoContainerLayout.setOnDragListener(null);
        }
        if (mPreviewContainer != null) {
            mPreviewContainer.setOnTouchListener(null);
        }
    }

    @Override
    protected boolean needToHideSmallView() {
        return false;
    }

    @Override
    protected boolean needToShowDisplayImage() {
        // A peer video timeout shows the display image regardless of the base rule.
        if (mPrimaryCall != null && mPrimaryCall.getVideoDetails().isPeerVideoTimeout()) {
            return true;
        }

        return super.needToShowDisplayImage();
    }

    @Override
    protected boolean needToShowPreviewImage() {
        // The preview image shows until both the camera and the preview are ready.
        return !PrivatePolicy.getInstance().isCameraReady() || !mIsPreviewReady;
    }

    @Override
    public void registerTouchListener() {
        if (mFullScreenTouchArea != null) {
            mFullScreenTouchArea.setOnTouchListener(this);
        }
    }

    @Override
    protected void showPreviewBorder(boolean isShow) {
        if (mPreviewBorder == null) {
            return;
        }

        // Starts from the current visibility and logs only when it changes. Hiding uses GONE, so
        // the border takes no layout space.
        int visibility = mPreviewBorder.getVisibility();

        if (isShow) {
            if (visibility != View.VISIBLE) {
                VideoCallLog.video("showPreviewBorder - SHOW");
                visibility = View.VISIBLE;
            }
        } else {
            if (visibility != View.GONE) {
                VideoCallLog.video("showPreviewBorder - HIDE");
                visibility = View.GONE;
            }
        }

        mPreviewBorder.setVisibility(visibility);
    }

    @Override
    public void switchVideoDisplay() {
        exchangeViews();
    }

    @Override
    public void updateVideoSessionEvent(int event, Call call) {
        super.updateVideoSessionEvent(event, call);

        // After the base handling, a received pause refreshes the display image container.
        switch (event) {
            case VideoCallConstants.SessionEvent.RX_PAUSE:
                controlDisplayImageContainer();
                break;
            default:
                break;
        }
    }
}
