/*
 * Takes a still image of either the remote display surface or the local preview surface, runs a
 * media scan on the saved file and shows a toast with the result. capture chooses the path: a
 * display capture reports its file path to an optional completion listener, while a preview
 * capture becomes the pause image through VideoCallControl. A capture is skipped when storage
 * space is short.
 */
package com.android.incallui.vt.manager;

import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.VideoCallUi;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.VideoCallControl;
import com.android.incallui.vt.config.VideoCallFeature;

import java.lang.ref.WeakReference;

/*
 * CaptureManager is related with capture picture
 * */

public class CaptureManager {
    private static final String TAG = "CaptureManager - ";

    VideoCallUi mVideoCallUi = null;
    /**
     * A weak reference, so this manager does not keep the listener alive; once the listener has
     * been collected, completion is not reported.
     */
    private WeakReference<OnCaptureCompletionListener> mOnCompletionListenerRef = null;

    public static interface OnCaptureCompletionListener {
        public void onCaptureCompletion(String fullPath, boolean pauseImageCapture);
    }

    public CaptureManager(VideoCallUi videoCallUi) {
        mVideoCallUi = videoCallUi;
    }

    /**
     * A null path, whether from a missing UI or a failed capture, shows the failure toast and is
     * still passed to the listener.
     */
    private void captureDisplay() {
        String fullPath = null;
        if (mVideoCallUi != null) {
            // display surface
            fullPath = mVideoCallUi.captureSurface(1);
        }
        if (fullPath != null) {
            VideoCallUtils.mediaScan(fullPath);
            InCallUtils.displayToastLong(R.string.captured);
        } else {
            InCallUtils.displayToastLong(R.string.capture_failure);
        }
        // The listener always gets false for pauseImageCapture here, because this path never sets
        // a pause image.
        if (mOnCompletionListenerRef != null) {
            OnCaptureCompletionListener listener = mOnCompletionListenerRef.get();
            if (listener != null) {
                listener.onCaptureCompletion(fullPath, false);
            }
        }
    }

    /**
     * Runs no completion listener; on success the captured file becomes the pause image.
     */
    private void setPauseImageWithCapturedPreview() {
        String fullPath = null;
        if (mVideoCallUi != null) {
            // preview surface
            fullPath = mVideoCallUi.captureSurface(2);
        }
        if (fullPath != null) {
            VideoCallUtils.mediaScan(fullPath);
            VideoCallControl.setPauseImage(fullPath);
            InCallUtils.displayToastLong(R.string.captured);
        } else {
            InCallUtils.displayToastLong(R.string.capture_failure);
        }
    }

    /**
     * self true captures the preview surface, and self false captures the display surface.
     */
    public void capture(boolean self) {
        // The sound plays before the storage check, so it plays even when the capture is refused
        // for lack of memory.
        if (VideoCallFeature.Function.PROHIBIT_CANDID_SHOT) {
            PrivatePolicy.getInstance().playCaptureSound();
        }

        // Capture
        if (VideoCallUtils.checkStorageMemorySpace()) {
            if (!self) {
                captureDisplay();
            } else {
                setPauseImageWithCapturedPreview();
            }
        } else {
            // Neither capture method runs here, so no completion listener is called when memory is
            // full.
            InCallUtils.displayToastLong(R.string.memory_full_msg);
            Log.d(TAG, "captureImage - Memory is Full");
        }
    }

    /**
     * Replaces any listener set earlier.
     */
    public void setOnCaptureCompletionListener(OnCaptureCompletionListener listener) {
        mOnCompletionListenerRef = new WeakReference<OnCaptureCompletionListener>(listener);
    }
}
