/*
 * Lays out the video call screen and adds a QCIF phone layout on top of VideoCallBaseFragment.
 * setPrimaryVideoLayout decides whether the primary call uses the QCIF phone UI and flips
 * mIsQCIFPhoneUi to match. While that flag is set, setVideoLocaton computes preview and display
 * locations from the call state, and the Details overrides place both containers using QCIF
 * templates; otherwise every step goes to the base class. Each placement either jumps to a
 * template or animates from the current one, then stores the target in mDisplayTemplate or
 * mPreviewTemplate. Image and personal photo visibility rules are narrowed for QCIF calls and for
 * the KOR UX.
 */
package com.android.incallui.vt.ui;

import android.view.View;

import com.android.incallui.Call;
import com.android.incallui.InCallSharedData;
import com.android.incallui.operator.kor.SmartAnswerUtils;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.util.VideoTemplate;
import com.android.incallui.vt.VideoCallControl;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.VideoDimension;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.vt.manager.FileManager;
import com.android.incallui.vt.manager.VideoCallManager;

public class VideoCallVideoGlobalFragment extends VideoCallBaseFragment {
    /**
     * Whether the QCIF phone layout is active. It is toggled only in setPrimaryVideoLayout and
     * read by the location and image overrides.
     */
    private boolean mIsQCIFPhoneUi = false;

    public VideoCallVideoGlobalFragment() {

    }

    /**
     * Display location. With the small view shown, an incoming call keeps 1, dialing gives 101 and
     * any other state gives 104. With the small view hidden, only an in-call state gives 104, and
     * any other state keeps 1. A final 104 becomes 103 when the video is marked resized, so an
     * in-call resized call with the small view shown yields 103.
     */
    private int getDisplayLocationQcif() {
        int location = 1;

        int callState = mPrimaryCall.getState();

        if (needToHideSmallView()) {
            // Hiding the small view clears the shared resized flag before the check below reads
            // it.
            InCallSharedData.getInstance().setResizedVideo(false);

            if (Call.State.isInCall(callState)) {
                location = 104;
            }
        } else {
            if (Call.State.isIncoming(callState)) {
                // incoming calls keep the default location
            } else if (Call.State.isDialing(callState)) {
                location = 101;
            } else {
                location = 104;
            }
        }

        if (InCallSharedData.getInstance().isVideoResized() && location == 104) {
            location = 103;
        }

        return location;
    }

    /**
     * Preview location. It is 100 by default and 102 for an incoming call with the small view
     * shown. With the small view hidden, an in-call state gives 1 and any other state gives 104.
     */
    private int getPreviewLocationQcif() {
        int location = 100;

        int callState = mPrimaryCall.getState();

        if (needToHideSmallView()) {
            if (Call.State.isInCall(callState)) {
                location = 1;
            } else {
                location = 104;
            }
        } else {
            if (Call.State.isIncoming(callState)) {
                location = 102;
            }
        }

        return location;
    }

    private void setDisplayLocationQcif(int location) {
        boolean needToMove = false;

        StringBuilder log = new StringBuilder();
        log.append("setDisplayLocationQcif - " +
                "needToHidePreview=" + needToHideSmallView() + ", " +
                ViewLocation.toString(mDisplayLocation) + " -> " +
                ViewLocation.toString(location));
        showDisplayBorder(false);

        // Location 1 makes the container invisible, but the template logic below still runs.
        if (location == 1) {
            mDisplayContainer.setVisibility(View.INVISIBLE);
        } else {
            mDisplayContainer.setVisibility(View.VISIBLE);
        }

        VideoTemplate viewForCurrentValid = new VideoTemplate(mDisplayContainer);
        // Without a valid container view, the template is zeroed and only the location is
        // recorded, so no animation runs.
        if (!viewForCurrentValid.isValid()) {
            mDisplayTemplate.setSize(0, 0);
            mDisplayLocation = location;
            VideoCallLog.video(log.append(", invalid view - return").toString());
            return;
        }

        // Location 101 uses the outgoing template, 103 uses the resize template, and every other
        // location uses the upper template.
        VideoTemplate newTemplate = null;
        if (location == 101) {
            newTemplate = mVideoCallMetrics.video.getQCIFOutgoingTemplete();
        } else if (location == 103) {
            newTemplate = mVideoCallMetrics.video.getQCIFResizeTemplete();
        } else {
            newTemplate = mVideoCallMetrics.video.getQCIFUpperTemplete();
        }

        // An animation already heading to the same template is left to finish, and only the
        // location is recorded.
        if (mDisplayAnimator.isRunning() && newTemplate.areSame(mDisplayTemplate)) {
            VideoCallLog.video(log.append(", Animation is running with same locaction - return").toString());
            mDisplayLocation = location;
            return;
        }

        if (!newTemplate.isValid() || newTemplate.areSame(mDisplayTemplate)) {
            log.append(", none");

        } else {
            // A jump is chosen instead of an animation when there is no previous location (0), the
            // old or new location is hidden, or the current template is invalid.
            if (mDisplayLocation == 0
                    || ViewLocation.isHide(mDisplayLocation)
                    || !mDisplayTemplate.isValid()
                    || ViewLocation.isHide(location)) {
                needToMove = true;
            }

            // Coming from a non-QCIF location, the start point is reset to the outgoing template
            // so the move animates from a known QCIF place.
            if (!needToMove && !ViewLocation.isQCIF(mDisplayLocation)) {
                mDisplayTemplate.update(mVideoCallMetrics.video.getQCIFOutgoingTemplete());
                log.append(", initialize");
            }

            if (needToMove) {
                mDisplayAnimator.change(newTemplate);
                log.append(", change");
            } else {
                // Animates from the old template to the new one, with a duration argument of 500.
                mDisplayAnimator.move(mDisplayTemplate, newTemplate, 500);
                log.append(", move");
            }

            // The stored template follows the target, so the next placement compares against it.
            mDisplayTemplate.update(newTemplate);
        }

        VideoCallLog.video(log.append(", " + mDisplayTemplate.toString()).toString());
    }

    /**
     * Follows the same steps as setDisplayLocationQcif, except that it has no container validity
     * check and a previously hidden location does not force a jump.
     */
    private void setPreviewLocationQcif(int location) {
        StringBuilder log = new StringBuilder();
        boolean needToMove = false;

        log.append("setPreviewLocationQcif - " +
                "needToHidePreview=" + needToHideSmallView() + ", " +
                ViewLocation.toString(mPreviewLocation) + " -> " +
                ViewLocation.toString(location));
        showPreviewBorder(false);

        if (location == 1) {
            mPreviewContainer.setVisibility(View.INVISIBLE);
        } else {
            mPreviewContainer.setVisibility(View.VISIBLE);
        }

        VideoTemplate newTemplate = null;
        // Location 102 uses the incoming template and 104 uses the upper one. Every other
        // location, including the default 100, uses the lower template.
        if (location == 102) {
            newTemplate = mVideoCallMetrics.video.getQCIFIncomingTemplete();
        } else if (location == 104) {
            newTemplate = mVideoCallMetrics.video.getQCIFUpperTemplete();
        } else {
            newTemplate = mVideoCallMetrics.video.getQCIFLowerTemplete();
        }

        if (mPreviewAnimator.isRunning() && newTemplate.areSame(mPreviewTemplate)) {
            VideoCallLog.video(log.append(", Animation is running with same locaction - return").toString());
            mPreviewLocation = location;
            return;
        }

        if (!newTemplate.isValid() || newTemplate.areSame(mPreviewTemplate)) {
            log.append(", none");
        } else {
            if (mPreviewLocation == 0
                    || !mPreviewTemplate.isValid()
                    || ViewLocation.isHide(location)) {
                needToMove = true;
            }

            if (!needToMove && !ViewLocation.isQCIF(mPreviewLocation)) {
                mPreviewTemplate.update(mVideoCallMetrics.video.getQCIFOutgoingTemplete());
                log.append(", initialize");
            }

            if (needToMove) {
                mPreviewAnimator.change(newTemplate);
                log.append(", change");
            } else {
                mPreviewAnimator.move(mPreviewTemplate, newTemplate, 500);
                log.append(", move");
            }

            mPreviewTemplate.update(newTemplate);
        }

        VideoCallLog.video(log.append(", " + mPreviewTemplate.toString()).toString());
    }

    private void setVideoLocatonQcif() {
        // Conference calls clear the resized flag before the display location is computed.
        if (mPrimaryCall.getCallDetails().isConferencedCall()) {
            InCallSharedData.getInstance().setResizedVideo(false);
        }

        // The preview is positioned before the display.
        setPreviewLocation(getPreviewLocationQcif());
        setDisplayLocation(getDisplayLocationQcif());
    }

    @Override
    protected boolean needToHidePersonalPhotoView() {
        // The personal photo view is always hidden in the QCIF layout.
        return super.needToHidePersonalPhotoView() || mIsQCIFPhoneUi;
    }

    @Override
    protected boolean needToShowDisplayImage() {
        // In the QCIF layout the display image shows only for an outgoing primary call, and the
        // base rule is skipped.
        if (mIsQCIFPhoneUi) {
            return mPrimaryCall != null && Call.State.isOutgoing(mPrimaryCall.getState());
        }

        return super.needToShowDisplayImage();
    }

    @Override
    protected boolean needToShowPreviewImage() {
        // In the KOR UX, a smart-answered call always shows the preview image.
        if (VideoCallFeature.isKorUX() && SmartAnswerUtils.isSmartAnswered()) {
            return true;
        }

        // This check is on the call itself, not on mIsQCIFPhoneUi. The preview image shows only
        // for an incoming call whose pause image file is the default preview image.
        if (VideoCallUtils.isQCIF(mPrimaryCall)) {
            return Call.State.isIncoming(mPrimaryCall.getState()) &&
                    FileManager.isPreviewDefaultImage(
                            InCallSharedData.getInstance().getPauseImageFile());
        }

        return super.needToShowPreviewImage();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (VideoCallFeature.isKorUX()) {
            // The KOR UX forces a rotation update on every resume.
            forceUpdateDeviceRotatoin();
        }
    }

    @Override
    protected void setDisplayLocationDetails(int newDisplayLocation) {
        if (mIsQCIFPhoneUi) {
            setDisplayLocationQcif(newDisplayLocation);
        } else {
            super.setDisplayLocationDetails(newDisplayLocation);
        }
    }

    @Override
    protected void setPreviewLocationDetails(int newPreviewLocation) {
        if (mIsQCIFPhoneUi) {
            setPreviewLocationQcif(newPreviewLocation);
        } else {
            super.setPreviewLocationDetails(newPreviewLocation);
        }
    }

    @Override
    public void setPrimaryVideoLayout() {
        // KOR VGA landscape calls update the screen type before the QCIF decision below.
        if (VideoCallFeature.isKorUX() && VideoDimension.Type.isVGALandType(mPrimaryCall)) {
            VideoCallManager.getInstance().checkAndUpdateScreenType(mPrimaryCall);
        }

        // The flag flips only when the call's QCIF status differs from it, so repeated calls with
        // no change do nothing here.
        if (VideoCallControl.isQCIFPhoneUi(mPrimaryCall) != mIsQCIFPhoneUi) {
            mIsQCIFPhoneUi = !mIsQCIFPhoneUi;

            VideoCallLog.video("setPrimaryVideoLayout, isQCIFPhoneUi=" + mIsQCIFPhoneUi);

            // Entering QCIF outside an active call zeroes both locations, which makes the next
            // placement jump instead of animate.
            if (mIsQCIFPhoneUi && !Call.State.isInCall(mPrimaryCall.getState())) {
                mPreviewLocation = 0;
                mDisplayLocation = 0;
            }
        }

        super.setPrimaryVideoLayout();
    }

    @Override
    protected void setVideoLocaton() {
        if (mIsQCIFPhoneUi) {
            setVideoLocatonQcif();
        } else {
            super.setVideoLocaton();
        }
    }

    @Override
    public void updatePreviewImage() {
        // Non-QCIF calls leave the preview image container untouched.
        if (!VideoCallUtils.isQCIF(mPrimaryCall)) {
            return;
        }

        controlPreviewImageContainer();
    }
}
