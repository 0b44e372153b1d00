/*
 * Tracks a bitmask of camera conditions for the primary video call and reacts when the camera
 * reaches, leaves or returns to the plain ready state. While PROHIBIT_CANDID_SHOT is on, ready,
 * setCameraButtonStatus, handleForegroundUi and onCallChanged add, remove or clear bits, and every
 * change goes through handleCameraStatus. That method compares the old and new masks and may play
 * a sound, show a camera on/off toast, minimize other windows and switch the preview private mode
 * in InCallSharedData. ready has to set ON_CAMERA_READY first, because the button and foreground
 * entry points do nothing until that bit is present.
 */
package com.android.incallui.vt.manager;

import android.media.MediaPlayer;
import android.net.Uri;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallSharedData;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.config.VideoCallFeature;

import java.io.IOException;

public class PrivatePolicy {
    private static final String TAG = "PrivatePolicy";

    /**
     * Bits combined in mCameraStatus: ON_CAMERA_READY is the base state and the other two are
     * blocking sub-states, so ready with the camera button off is 1 | 4 = 5.
     */
    public static class Status {
        public static final int NONE = 0;           // clear
        public static final int ON_CAMERA_READY = 1 << 0; // camera is ready
        public static final int ON_BACKGROUND = 1 << 1; // UI is not in foreground
        public static final int ON_CAMERA_BUTTON = 1 << 2; // Camera disabled
    }

    /**
     * Selects the raw resource in playCameraSound: CLICK plays cam_click, and START or any other
     * value plays cam_start.
     */
    public static class SoundType {
        public static final int START = 0;
        public static final int CLICK = 1;
    }

    private static PrivatePolicy sPrivatePolicy;

    /**
     * Set by onCallChanged and null when that call was not alive; handleCameraStatus shows toasts
     * and changes the preview private mode only while this call is alive in CallList.
     */
    private Call mPrimaryCall;
    private MediaPlayer mediaPlayer;
    /**
     * Bitmask of Status values, written only inside handleCameraStatus.
     */
    private int mCameraStatus = 0;
    /**
     * Last value recorded by setForegroundUi and read by handleForegroundUi; clearing the mask
     * resets it to false.
     */
    private boolean mIsForegroundUi = false;

    private PrivatePolicy() {
    }

    /**
     * ORs the bit in; adding a bit that is already set gives the same mask, which
     * handleCameraStatus ignores.
     */
    private void add(int status) {
        handleCameraStatus(mCameraStatus | status);
    }

    public static PrivatePolicy getInstance() {
        if(sPrivatePolicy == null) {
            sPrivatePolicy = new PrivatePolicy();
        }
        return sPrivatePolicy;
    }

    /**
     * Stores the new mask and chooses side effects from the old and new values, e.g. 1 -> 5 shows
     * camera_off, 5 -> 1 shows camera_on, 1 -> 0 plays the start sound and removes the candid-shot
     * timer.
     */
    private void handleCameraStatus(int status) {
        if (mCameraStatus == status) {
            VideoCallLog.video(TAG, "handleCameraStatus - return, same status " + mCameraStatus);
            return;
        }

        int previousStatus = mCameraStatus;

        mCameraStatus = status;

        // The new mask is already stored here, so a change between two masks that both lack the
        // ready bit is kept without any effect.
        if (status == 0 || hasStatus(status, Status.ON_CAMERA_READY)
                || hasStatus(previousStatus, Status.ON_CAMERA_READY)) {
            VideoCallLog.video(TAG, "handleCameraStatus, "+ previousStatus + " -> " + status);
            // Clearing plays the sound only when the previous mask was exactly ON_CAMERA_READY;
            // from 5 it only removes the timer and resets the foreground flag.
            if(status == Status.NONE) {
                if (previousStatus == Status.ON_CAMERA_READY) {
                    playCameraSound(SoundType.START);
                }
                InCallSharedData.getInstance().removeTimerForCandidShot();
                mIsForegroundUi =false;
            } else if (!hasStatus(previousStatus, Status.ON_CAMERA_READY)) {
                // Only an exact move to ON_CAMERA_READY (0 -> 1) starts private mode; 0 -> 3 is
                // stored without effects.
                if (status == Status.ON_CAMERA_READY) {
                    checkAndMinimizeOtherWindows();
                    playCameraSound(SoundType.START);
                    InCallSharedData.getInstance().initializePrivateMode();
                }
            } else if ((status - previousStatus) > 0) {   // started new sub status
               if (previousStatus == Status.ON_CAMERA_READY) {
                    playCameraSound(SoundType.START);
                    if (CallList.getInstance().isAlive(mPrimaryCall)) {
                       InCallUtils.displayToast(R.string.camera_off);
                       InCallSharedData.getInstance().setPreviewPrivateMode(true);
                    }
                }
            } else {
               // Bits were removed; effects run only on a return to plain ready (5 -> 1), while 7
               // -> 5 changes nothing visible.
               if (status == Status.ON_CAMERA_READY) {
                    checkAndMinimizeOtherWindows();
                    playCameraSound(SoundType.START);
                    if (CallList.getInstance().isAlive(mPrimaryCall)) {
                       InCallUtils.displayToast(R.string.camera_on);
                       InCallSharedData.getInstance().setPreviewPrivateMode(false);
                    }
                }
            }
        }
    }

    /**
     * True only when every bit of target is set in status.
     */
    private boolean hasStatus(int status, int target) {
        return ((status & target) == target);
    }

    private void remove(int status) {
        handleCameraStatus(mCameraStatus & ~status);
    }

    /**
     * Minimizing is skipped while a blocking bit is set, in desktop mode, or when the in-call
     * activity is in free-form multi-window.
     */
    public void checkAndMinimizeOtherWindows() {
        if (!isProhibit() && !DesktopModeManager.isDesktopMode()
                && !isFreeFormMultiWindow()) {
            VideoCallLog.video(TAG, "checkAndMinimizeOtherWindows");
            InCallPresenter.getInstance().minimizeOtherWindows();
        }
    }

    public void clearStatus() {
        VideoCallLog.video(TAG, "clearStatus");
        handleCameraStatus(Status.NONE);
    }

    /**
     * Applies the foreground value recorded by setForegroundUi: background adds ON_BACKGROUND,
     * foreground removes it, and nothing happens before the ready bit is set.
     */
    public void handleForegroundUi() {
        if (VideoCallFeature.Function.PROHIBIT_CANDID_SHOT && hasStatus(mCameraStatus, Status.ON_CAMERA_READY)) {
            if (mIsForegroundUi) {
                remove(Status.ON_BACKGROUND);
            } else {
                add(Status.ON_BACKGROUND);
            }
        }
    }

    public boolean isCameraOffButtonClicked() {
        return hasStatus(mCameraStatus, Status.ON_CAMERA_BUTTON);
    }

    /**
     * Exact equality, so 3 or 5 returns false even though the ready bit is present.
     */
    public boolean isCameraReady() {
        return mCameraStatus == Status.ON_CAMERA_READY;
    }

    public boolean isFreeFormMultiWindow() {
        InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
        boolean freeFromMultiWindow = false;
        if(inCallActivity != null) {
            freeFromMultiWindow = inCallActivity.isFreeFormMultiWindow();
        }
        return freeFromMultiWindow;
    }

    /**
     * True for any mask above ON_CAMERA_READY, e.g. 3 or 5, meaning a blocking bit is set.
     */
    public boolean isProhibit() {
        return mCameraStatus > Status.ON_CAMERA_READY;
    }

    public boolean needToEnableCameraButton() {
        return !VideoCallUtils.isCameraRestricted();
    }

    /**
     * A call that is no longer alive is treated as null and clears a ready state; the result
     * becomes mPrimaryCall, which gates toasts in handleCameraStatus.
     */
    public void onCallChanged(Call call) {
        if (VideoCallFeature.Function.PROHIBIT_CANDID_SHOT) {
            if (!CallList.getInstance().isAlive(call)) {
                call = null;
            }

            if (call != null) {
                if (!call.hasVideoState()) {
                    // Clear only when fewer than two calls exist
                    int totalCallCount = CallList.getInstance().getCallCounts();
                    if (hasStatus(mCameraStatus, Status.ON_CAMERA_READY) && totalCallCount < 2) {
                        VideoCallLog.video(TAG, "modified");
                        clearStatus();
                    }
                }
            } else {
                if (hasStatus(mCameraStatus, Status.ON_CAMERA_READY)) {
                    clearStatus();
                }
            }

            mPrimaryCall = call;
        }
    }


    public void playCameraSound(int type) {
        String soundName = "cam_start";
        if (type == SoundType.CLICK) {
            soundName = "cam_click";
        }
        Uri soundUri = Uri.parse("android.resource://com.samsung.android.incallui/raw/" + soundName);

        // A player still playing is stopped and released before the new one is created; a finished
        // one was already released by its completion listener.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        InCallApp app = InCallApp.getInstance();

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(app, soundUri);
            // system enforced stream
            mediaPlayer.setAudioStreamType(7);
            mediaPlayer.prepare();
            mediaPlayer.setLooping(false);

            VideoCallLog.video("playCameraSound, " + soundName);
            mediaPlayer.start();
            // Both listeners release the player and clear the field, so the next call builds a
            // fresh player.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp.isPlaying()) {
                        mp.stop();
                    }
                    mp.release();
                    mediaPlayer = null;
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.stop();
                    mp.release();
                    mediaPlayer = null;
                    return true;
                }
            });
        } catch (IOException e) {
            Log.e(TAG, "playCameraSound: " + e, true);
        }
    }

    public void playCaptureSound() {
        playCameraSound(SoundType.CLICK);
    }

    public void playStartSound() {
        playCameraSound(SoundType.START);
    }

    /**
     * Adds the ready bit, which enables the other entry points; with the bit already present the
     * call changes nothing.
     */
    public void ready() {
        if (VideoCallFeature.Function.PROHIBIT_CANDID_SHOT) {
            add(Status.ON_CAMERA_READY);
        }
    }

    /**
     * Ignored until the ready bit is set; disabling adds ON_CAMERA_BUTTON (1 -> 5 shows
     * camera_off) and enabling removes it.
     */
    public void setCameraButtonStatus(boolean enabled) {
        if (VideoCallFeature.Function.PROHIBIT_CANDID_SHOT) {
            if (hasStatus(mCameraStatus, Status.ON_CAMERA_READY)) {
                VideoCallLog.video(TAG, "setCameraButtonStatus - " + enabled);
                if(enabled) {
                    remove(Status.ON_CAMERA_BUTTON);
                } else {
                    add(Status.ON_CAMERA_BUTTON);
                }
            }
        }
    }

    /**
     * Only a real change is recorded and starts the candid-shot timer; the mask itself is changed
     * later through handleForegroundUi.
     */
    public void setForegroundUi(boolean isForeground) {
        if (VideoCallFeature.Function.PROHIBIT_CANDID_SHOT) {
            if (mIsForegroundUi != isForeground) {
                mIsForegroundUi = isForeground;
                VideoCallLog.video(TAG, "setForegroundUi - " + isForeground);
                InCallSharedData.getInstance().startTimerForCandidShot();
            }
        }
    }
}
