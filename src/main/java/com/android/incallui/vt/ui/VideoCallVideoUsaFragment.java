/*
 * Keeps a grayscale snapshot of the last display and preview frames for each call and picks
 * numeric location ids for the display and preview surfaces from the call state and region feature
 * flags. Frames are captured when the fragment pauses or when a surface stops being ready; they
 * are written to per-call temp files and shown in two ImageViews. initializeVideo, onResume and
 * onSwapToVideo read the files back and show them without rewriting them. All snapshot work needs
 * VideoCallFeature.Config.RX_HELD and canSaveBitmap. mIsShowingUi, set from onResume until onStop,
 * decides whether changes in ready state capture or discard frames.
 */
package com.android.incallui.vt.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.R;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.VideoCallControl;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.VideoDimension;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.vt.context.SecVideoState;

public class VideoCallVideoUsaFragment extends VideoCallBaseFragment {
    /**
     * Both views start null and are looked up lazily in updateLastDisplayBitmap and
     * updateLastPreviewBitmap, and only once the fragment has a view.
     */
    private ImageView mDisplayImage;
    private ImageView mPreviewImage;
    /**
     * True from the end of onResume until the start of onStop. setDisplayReady and setPreviewReady
     * only capture or discard snapshots while it is true.
     */
    private boolean mIsShowingUi = false;

    /**
     * Set when a snapshot is put into the matching ImageView and cleared by clearDisplayBitmap or
     * clearPreviewBitmap, so a clear with no snapshot shown does nothing.
     */
    private boolean mDisplayImageReady;
    private boolean mPreviewImageReady;

    public boolean canSaveBitmap(Call call) {
        // Snapshots are allowed only with RX_HELD on and for a non-null video call whose state
        // counts as in-call.
        if (VideoCallFeature.Config.RX_HELD && call != null && call.isVideoCall()
                && Call.State.isInCall(call.getState())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean canUseLocalPreviewDimension() {
        boolean canUse = super.canUseLocalPreviewDimension();
        if (VideoCallFeature.Config.RX_HELD) {
            // With RX_HELD on, an Rx-only state forces false even when the base class allows the
            // local dimension.
            if (canUse && !SecVideoState.isRxOnly(getSecVideoState())) {
                canUse = true;
            } else {
                canUse = false;
            }

            // Match the preview orientation to the saved preview image
            if (!canUse) {
                // When the live dimension can't be used, the orientation of the saved preview file
                // drives the preview dimension. For a 640x480 file the fresh dimension is swapped
                // because width exceeds height, and it is applied only if its landscape flag
                // differs from the current one.
                Bitmap previewImage = VideoCallUtils.getBitmapFromFile(getSavedPreviewImage(mPrimaryCall));
                if (previewImage != null && mVideoCallMetrics != null) {
                    VideoDimension bitmapDimension = new VideoDimension();
                    if (previewImage.getWidth() > previewImage.getHeight()) {
                        bitmapDimension.swap();
                    }
                    if (mVideoCallMetrics.getPreviewDimension().isLandscape() != bitmapDimension.isLandscape()) {
                        VideoCallLog.video("Preview : setPreviewDimension as bitmapDimension");
                        mVideoCallMetrics.setPreviewDimension(bitmapDimension);
                    }
                }
            }
        }
        return canUse;
    }

    public void clearDisplayBitmap() {
        if (mDisplayImage != null && mDisplayImageReady) {
            VideoCallLog.image("Display : clearDisplayBitmap");
            mDisplayImage.setImageBitmap(null);
            // Clearing also resets the background to transparent, undoing the background colour
            // set when the snapshot was shown.
            mDisplayImage.setBackgroundColor(getResources().getColor(R.color.sec_video_transparent));
            mDisplayImageReady = false;
        }
    }

    public void clearPreviewBitmap() {
        if (mPreviewImage != null && mPreviewImageReady) {
            VideoCallLog.image("Preview : clearPreviewBitmap");
            mPreviewImage.setImageBitmap(null);
            mPreviewImage.setBackgroundColor(getResources().getColor(R.color.sec_video_transparent));
            mPreviewImageReady = false;
        }
    }

    public void deleteCapturedImage(Call call, boolean isPreview) {
        if (call != null) {
            // The name must match getSavedDisplayImage, getSavedPreviewImage and the save methods.
            // For call id 7 the preview file is "7_captured_preview_image.tmp".
            String callId = call.getId() + "_";
            String fileName = isPreview ? (callId + "captured_preview_image.tmp")
                    : (callId + "captured_display_image.tmp");
            if (VideoCallUtils.isExistFileName(fileName)) {
                VideoCallLog.image("deleteCapturedImage, isPreview : " + isPreview);
                VideoCallUtils.deleteFileInFilesDir(fileName);
            }
        }
    }

    // Returns a display location id
    @Override
    protected int getDisplayLocation() {
        // Incoming and outgoing states win over every other check and give 3.
        int call_state = mPrimaryCall.getState();
        if (Call.State.isIncoming(call_state) || Call.State.isOutgoing(call_state)) {
            return 3;
        } else if (SecVideoState.isModifyProgressing(mSecVideoState)) {
            // modify progressing
            if (VideoCallFeature.CONCEPT_USA_CDMA()) {
                // On USA CDMA only a received request to go one-way skips this return. It then
                // falls through the else-if chain to the final 6.
                if (!SecVideoState.isModifyReceive(mSecVideoState)
                        || !SecVideoState.toOneWay(mSecVideoState)) {
                    return 7;
                }
            } else {
                return (VideoCallFeature.CONCEPT_NA_GSM() ? 7 : 2);
            }
        } else if (CallTypeUtils.isBidirectionalVideo(mPrimaryCall)) {
            // video
            if (VideoCallFeature.CONCEPT_USA_CDMA() && SecVideoState.isRxPaused(mSecVideoState)) {
                return 7;
            } else {
                return 6;
            }
        } else if (CallTypeUtils.isTxVideoOnly(mPrimaryCall)) {
            if (VideoCallFeature.CONCEPT_USA_CDMA()) {
                // On USA CDMA a Tx-only call gives 7 if its modify history ever enabled Rx,
                // otherwise 1.
                if (CallTypeUtils.isRxVideoEnabled(mPrimaryCall.getVideoModifyHistory())) {
                    return 7;
                } else {
                    return 1;
                }
            } else {
                return 6;
            }
        }
        return 6;
    }

    // Returns a preview location id
    @Override
    protected int getPreviewLocation() {
        int call_state = mPrimaryCall.getState();
        // Incoming gives 4 and outgoing gives 5. Here the modify check uses the call itself, while
        // getDisplayLocation uses mSecVideoState.
        if (Call.State.isIncoming(call_state)) {
            return 4;
        } else if (Call.State.isOutgoing(call_state)) {
            return 5;
        } else if (CallTypeUtils.isModifyProgressing(mPrimaryCall)) {
            if (VideoCallFeature.CONCEPT_USA_CDMA()) {
                // Only a received one-way request on USA CDMA gives 1; any other modify in
                // progress gives 6.
                if (SecVideoState.isModifyReceive(mSecVideoState)
                        && SecVideoState.toOneWay(mSecVideoState)) {
                    return 1;
                }
            }
            return 6;
        } else if (CallTypeUtils.isBidirectionalVideo(mPrimaryCall)) {
            // Two-way video without USA CDMA Rx pause falls out of the chain to the default 7.
            if (VideoCallFeature.CONCEPT_USA_CDMA() && SecVideoState.isRxPaused(mSecVideoState)) {
                return 6;
            }
        } else if (CallTypeUtils.isTxVideoOnly(mPrimaryCall)) {
            if (VideoCallFeature.CONCEPT_USA_CDMA()) {
                return 6;
            }
        } else {
            if (CallTypeUtils.isRxVideoOnly(mPrimaryCall)) {
                // An Rx-only USA CDMA call gives 1 only while its modify history has never enabled
                // Tx.
                if (VideoCallFeature.CONCEPT_USA_CDMA()
                        && !CallTypeUtils.isTxVideoEnabled(mPrimaryCall.getVideoModifyHistory())) {
                    return 1;
                }
            }
        }
        return 7;
    }

    public String getSavedDisplayImage(Call call) {
        // Returns null for a null call, otherwise whatever getExistFile gives for the per-call
        // display file name.
        return (call == null) ? null :
                VideoCallUtils.getExistFile(call.getId() + "_" + "captured_display_image.tmp");
    }

    public String getSavedPreviewImage(Call call) {
        return (call == null) ? null :
                VideoCallUtils.getExistFile(call.getId() + "_" + "captured_preview_image.tmp");
    }

    @Override
    protected void initializeVideo(Call call) {
        super.initializeVideo(call);
        // Restoring after the base setup puts the saved snapshots back for the call being
        // initialised.
        restoreLastBitmap(call);
    }

    @Override
    protected boolean needToHideSmallView() {
        boolean needToHide = super.needToHideSmallView();
        if (!needToHide) {
            if (VideoCallFeature.CONCEPT_USA_ATT()) {
                // AT&T can only add hiding: when the PIP visibility setting is off the small view
                // is hidden, and a true result from the base class is kept.
                needToHide = !InCallUISystemDB.getPIPVisiblity();
            }
        }
        return needToHide;
    }

    @Override
    protected boolean needToShowDisplayImage() {
        // The display snapshot is hidden only when Rx video is available, no modify was received,
        // and the state is not a request from voice. Any one of these failing shows it.
        if (VideoCallControl.isAvailableVideoRx(mPrimaryCall)
                && !SecVideoState.isModifyReceive(mSecVideoState)
                && (!SecVideoState.isModifyRequest(mSecVideoState) || !SecVideoState.fromVoice(mSecVideoState))) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected boolean needToShowPreviewImage() {
        boolean needToShow = super.needToShowPreviewImage();
        if (!needToShow) {
            if (VideoCallFeature.CONCEPT_NA_GSM()) {
                // On NA GSM the preview snapshot is also shown during a modify request coming from
                // one-way video.
                if (SecVideoState.isModifyRequest(mSecVideoState) && SecVideoState.fromOneWay(mSecVideoState)) {
                    needToShow = true;
                }
            }
        }
        return needToShow;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Captures the current frames after the base pause so they can be restored on the next
        // resume.
        saveLastBitmapToFile();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The snapshot is restored before mIsShowingUi turns true, so ready-state changes start to
        // capture only after this.
        restoreLastBitmap(getPresenter().getPrimaryCall());
        mIsShowingUi = true;
    }

    @Override
    public void onStop() {
        // Cleared before super.onStop, so a setDisplayReady or setPreviewReady reached during the
        // stop skips capture.
        mIsShowingUi = false;
        super.onStop();
    }

    @Override
    public void onSwapToVideo(Call swapCall) {
        // The check is on the current primary call, while the images restored are those of
        // swapCall.
        if (mPrimaryCall.isVideoCall()) {
            restoreLastBitmap(swapCall);
        }
        super.onSwapToVideo(swapCall);
    }

    public void restoreLastBitmap(Call call) {
        if (VideoCallFeature.Config.RX_HELD) {
            VideoCallLog.image("restoreLastBitmap - trying");
            // Clearing first makes sure a snapshot from another call doesn't stay on screen when
            // this call has no saved file.
            clearPreviewBitmap();
            clearDisplayBitmap();
            Bitmap preview = VideoCallUtils.getBitmapFromFile(getSavedPreviewImage(call));
            if (preview != null) {
                // isSave false only shows the loaded bitmap, so the file isn't written again.
                updateLastPreviewBitmap(call, preview, false);
            }
            Bitmap display = VideoCallUtils.getBitmapFromFile(getSavedDisplayImage(call));
            if (display != null) {
                updateLastDisplayBitmap(call, display, false);
            }
        }
    }

    public String saveCapturedDisplayImage(Call call, Bitmap bitmap) {
        String imageFileName = null;
        // Saves only for a non-null bitmap and a call CallList still holds. Returns the file name,
        // or null when nothing was written.
        if (bitmap != null && CallList.getInstance().isAlive(call)) {
            String callId = call.getId() + "_";
            imageFileName = callId + "captured_display_image.tmp";
            VideoCallUtils.saveBitmapToFile(bitmap, imageFileName);
            VideoCallLog.image("Display : save file - success, " + imageFileName);
        }
        return imageFileName;
    }

    public String saveCapturedPreviewImage(Call call, Bitmap bitmap) {
        String imageFileName = null;
        if (bitmap != null && CallList.getInstance().isAlive(call)) {
            String callId = call.getId() + "_";
            imageFileName = callId + "captured_preview_image.tmp";
            VideoCallUtils.saveBitmapToFile(bitmap, imageFileName);
            VideoCallLog.image("Preview : save file - success, " + imageFileName);
        }
        return imageFileName;
    }

    public void saveLastBitmapToFile() {
        if (VideoCallFeature.Config.RX_HELD) {
            if (canSaveBitmap(mPrimaryCall)) {
                VideoCallLog.image("saveLastBitmapToFile - trying," + VideoCallLog.toString(mPrimaryCall));
                // Preview and display are handled separately; a null frame on one side doesn't
                // stop the other from being saved.
                Bitmap bitmap = getPreviewBitmap();
                if (bitmap != null) {
                    updateLastPreviewBitmap(mPrimaryCall, bitmap, true);
                }
                bitmap = getDisplayBitmap();
                if (bitmap != null) {
                    updateLastDisplayBitmap(mPrimaryCall, bitmap, true);
                }
            } else {
                VideoCallLog.image("saveLastBitmapToFile - unavailable, " + VideoCallLog.toString(mPrimaryCall));
            }
        }
    }

    @Override
    public void setDisplayReady(boolean isReady) {
        // Acts only when the ready state actually changes while the UI is showing. The comparison
        // must run before super.setDisplayReady updates mIsDisplayReady.
        if (VideoCallFeature.Config.RX_HELD && mIsDisplayReady != isReady && mIsShowingUi) {
            if (!isReady) {
                // Losing the surface captures the current frame, saves it and shows it in
                // grayscale; a null frame only logs a failure.
                updateLastDisplayBitmap(mPrimaryCall, getDisplayBitmap(), true);
            } else {
                if (isPeerVideoVisible()) {
                    // Once peer video is visible again, the file is deleted and the image cleared,
                    // so a later restore doesn't bring back an old frame.
                    deleteCapturedImage(mPrimaryCall, false);
                    clearDisplayBitmap();
                }
            }
        }
        super.setDisplayReady(isReady);
    }

    @Override
    public void setPreviewReady(boolean isReady) {
        if (VideoCallFeature.Config.RX_HELD && mIsPreviewReady != isReady && mIsShowingUi) {
            if (!isReady) {
                // Same as the display path: a lost preview surface freezes its last frame to file
                // and view.
                updateLastPreviewBitmap(mPrimaryCall, getPreviewBitmap(), true);
            } else {
                if (isPreviewVisible()) {
                    // Runs only when the preview is visible again, so the snapshot isn't dropped
                    // while nothing live replaces it.
                    deleteCapturedImage(mPrimaryCall, true);
                    clearPreviewBitmap();
                }
            }
        }
        super.setPreviewReady(isReady);
    }

    public void updateLastDisplayBitmap(Call call, Bitmap bitmap, boolean isSave) {
        if (VideoCallFeature.Config.RX_HELD) {
            if (canSaveBitmap(call)) {
                // The view is looked up only on first need; if the fragment has no view yet, the
                // update is skipped and the lookup is tried again next call.
                if (mDisplayImage == null && getView() != null) {
                    mDisplayImage = (ImageView) getView().findViewById(R.id.displayImage);
                }
                if (mDisplayImage != null) {
                    if (bitmap != null) {
                        if (isSave) {
                            saveCapturedDisplayImage(call, bitmap);
                        } else {
                            VideoCallLog.image("Display : update - success, " + call.getId());
                        }
                        // The grayscale copy is shown over the hide-me background, and the ready
                        // flag is set so clearDisplayBitmap can undo it.
                        mDisplayImage.setImageBitmap(VideoCallUtils.toGrayscale(bitmap));
                        mDisplayImage.setBackgroundColor(getResources().getColor(R.color.sec_video_hideme_bg_color));
                        mDisplayImageReady = true;
                    } else {
                        VideoCallLog.image("Display : update - failed, " + VideoCallLog.toString(call));
                    }
                }
            } else {
                VideoCallLog.image("Display : update - blocked," + VideoCallLog.toString(call));
            }
        }
    }

    public void updateLastPreviewBitmap(Call call, Bitmap bitmap, boolean isSave) {
        if (VideoCallFeature.Config.RX_HELD) {
            if (canSaveBitmap(call)) {
                if (mPreviewImage == null && getView() != null) {
                    // Same lazy lookup as the display side, using the preview ImageView id.
                    mPreviewImage = (ImageView) getView().findViewById(R.id.previewImage);
                }
                if (mPreviewImage != null) {
                    if (bitmap != null) {
                        if (isSave) {
                            saveCapturedPreviewImage(call, bitmap);
                        } else {
                            VideoCallLog.image("Preview : update - success, " + call.getId());
                        }
                        // Mirrors the display path; setting mPreviewImageReady is what later lets
                        // clearPreviewBitmap run.
                        mPreviewImage.setImageBitmap(VideoCallUtils.toGrayscale(bitmap));
                        mPreviewImage.setBackgroundColor(getResources().getColor(R.color.sec_video_hideme_bg_color));
                        mPreviewImageReady = true;
                    } else {
                        VideoCallLog.image("Preview : update - failed, " + VideoCallLog.toString(call));
                    }
                }
            } else {
                VideoCallLog.image("Preview : update - blocked, " + VideoCallLog.toString(call));
            }
        }
    }
}
