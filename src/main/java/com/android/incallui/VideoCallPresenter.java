/*
 * Presents the primary call's video to a VideoCallUi. It listens for in-call state, call details,
 * video session, shared-data and accessory events. On each state change it picks the call to
 * display, compares that call's video context with a cached copy, and enters or leaves video mode
 * only when they differ. Entering and leaving video mode switch a low frame-rate request and
 * full-screen mode on or off. Leaving can also bring the in-call screen forward after a downgrade
 * to voice, or run disconnect cleanup. Listeners and the CaptureManager exist only between
 * onUiReady and onUiUnready, and the UI's surface callbacks are routed to the primary call's video
 * adapter.
 */
package com.android.incallui;

import android.net.Uri;
import android.view.Surface;

import com.android.incallui.accessory.AccessoryEventHandler;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.VideoCallConstants;
import com.android.incallui.vt.VideoCallControl;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.vt.context.SecVideoState;
import com.android.incallui.vt.context.VideoContext;
import com.android.incallui.vt.manager.CaptureManager;
import com.android.incallui.vt.manager.FileManager;
import com.android.incallui.vt.manager.PrivatePolicy;
import com.android.incallui.vt.manager.VideoCallManager;

public class VideoCallPresenter extends Presenter<VideoCallUi>
        implements InCallNotifier.VideoDetailsListener, InCallNotifier.VideoSessionEventListener,
        InCallPresenter.InCallDetailsListener, InCallPresenter.InCallEventListener,
        InCallPresenter.InCallStateListener, InCallPresenter.IncomingCallListener,
        InCallSharedData.SharedDataListener, AccessoryEventHandler.AccessoryEventListener,
        CaptureManager.OnCaptureCompletionListener {

    private static final String TAG = "VideoCallPresenter - ";
    /**
     * Call that onStateChange last chose for display, or null when there is none; surface,
     * capture-notification and pause-image actions all act on it.
     */
    private Call mPrimaryCall;
    private CaptureManager mCaptureManager;
    /**
     * Cached copy of the primary call's video context. updatePrimaryVideoContext keeps it in step
     * with the call, and isVideoContextChanged compares it with the live context to detect
     * changes. It is null when there is no live primary call.
     */
    private VideoContext mPrimaryVideoContext = null;
    /**
     * Last low-FPS value sent, so requestLowFPS forwards only real changes.
     */
    private boolean mIsLowFPSRequested = false;

    /**
     * Integer steps of preview surface setup, numbered from NONE (0) to SURFACE_SET (3).
     */
    private static class PreviewSurfaceState {
        private static final int NONE = 0;
        private static final int CAMERA_SET = 1;
        private static final int CAPABILITIES_RECEIVED = 2;
        private static final int SURFACE_SET = 3;
    }

    public VideoCallPresenter() {}

    /**
     * Makes eight registrations across four singletons. It must be paired with removeListener,
     * which onUiUnready calls, so callbacks stop once the UI goes away.
     */
    private void registerListener() {
        InCallPresenter.getInstance().addListener(this);
        InCallPresenter.getInstance().addIncomingCallListener(this);
        InCallPresenter.getInstance().addDetailsListener(this);
        InCallPresenter.getInstance().addInCallEventListener(this);
        AccessoryEventHandler.getInstance().addListener(this);
        InCallNotifier.getInstance().addVideoDetailsListener(this);
        InCallNotifier.getInstance().addVideoSessionEventListener(this);
        InCallSharedData.getInstance().addListener(this);
    }

    private void removeListener() {
        InCallPresenter.getInstance().removeListener(this);
        InCallPresenter.getInstance().removeIncomingCallListener(this);
        InCallPresenter.getInstance().removeDetailsListener(this);
        InCallPresenter.getInstance().removeInCallEventListener(this);
        AccessoryEventHandler.getInstance().removeListener(this);
        InCallNotifier.getInstance().removeVideoDetailsListener(this);
        InCallNotifier.getInstance().removeVideoSessionEventListener(this);
        InCallSharedData.getInstance().removeListener(this);
    }

    /**
     * Needs onUiReady to have run first, because mCaptureManager is created there and set to null
     * in onUiUnready.
     */
    public void captureImage(boolean isFullSize) {
        mCaptureManager.capture(isFullSize);
    }

    /**
     * Acts only while the primary call is an alive video call and the URI resolves to a file path;
     * that path then becomes the call's pause image.
     */
    public void sendPickedVideo(Uri uri) {
        if (VideoCallUtils.isAliveVideoCall(mPrimaryCall)) {
            String pickedVideoFilePath = VideoCallUtils.getVideoFileNameFromUri(uri);
            if (pickedVideoFilePath != null) {
                VideoCallControl.setPauseImage(mPrimaryCall, pickedVideoFilePath);
            }
        }
    }

    @Override
    public void onCaptureCompletion(String imageFileName, boolean isNearEnd) {
        // Notification length in milliseconds: 500 when isJpnUX is set, otherwise 3000.
        long durationTime =
                VideoCallFeature.isJpnUX() ? 500L
                : 3000L;
        InCallSharedData.getInstance().startNotificationForCapture(durationTime);
    }

    private void clearSavedTempImage() {
        VideoCallUtils.clearCapturedSurfaceImage();
        VideoCallUtils.clearPickImageTempFile();
    }

    @Override
    public void onHmtStateChanged(boolean isHmtEnabled) {
    }

    @Override
    public void onSideSyncCallForwardStateChanged(boolean isEnabled) {
    }

    @Override
    public void onCoverStateChanged(boolean isSameSide) {
        // If isSameSide is true, full-screen mode is turned off. If it is false, the UI is bound
        // to the primary call again before full-screen mode is reset. Without a UI, nothing
        // happens.
        VideoCallUi ui = getUi();

        if (ui != null) {
            if (isSameSide) {
                VideoCallManager.getInstance().disableFullScreenMode();
            } else {
                ui.setPrimaryCall(mPrimaryCall);
                VideoCallManager.getInstance().resetFullScreenMode();
            }
        }
    }

    @Override
    public void onIncomingCall(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState,
            Call call) {
        // Incoming calls go through the normal state-change path, so the displayed call is chosen
        // again.
        onStateChange(oldState, newState, CallList.getInstance());
    }

    @Override
    public void onUiUnready(VideoCallUi ui) {
        super.onUiUnready(ui);
        VideoCallLog.base("onUiUnready");

        // Listeners are removed before the final state sync, so no further events arrive for this
        // UI.
        removeListener();
        onStateChange();
        // captureImage must not be called again until onUiReady creates a new CaptureManager.
        mCaptureManager = null;
    }

    @Override
    public void onUiReady(VideoCallUi ui) {
        super.onUiReady(ui);
        VideoCallLog.base("onUiReady");

        registerListener();
        VideoCallManager.getInstance().resetFullScreenMode();

        // A new CaptureManager is made each time a UI attaches, bound to that UI, and it reports
        // completions back through onCaptureCompletion.
        mCaptureManager = new CaptureManager(getUi());
        mCaptureManager.setOnCaptureCompletionListener(this);
    }

    public void onUiPause() {
        VideoCallLog.base("onUiPause");
    }

    @Override
    public void onUiResume() {
        VideoCallLog.base("onUiResume");

        // Binds the resumed UI to the cached primary call, if there is one.
        if (mPrimaryCall != null) {
            setPrimaryCall(mPrimaryCall);
        }
    }

    public void onUiStop() {
        VideoCallLog.base("onUiStop");
    }

    @Override
    public void onStateChange(InCallPresenter.InCallState state, InCallPresenter.InCallState outsideState,
            CallList callList) {
        Call secondaryCall = null;
        Call primaryCall = VideoCallUtils.getCallToDisplay(callList, secondaryCall, true);

        // The cache is refreshed only after this block, so isVideoContextChanged and exitVideoMode
        // both see the previous context. For example, on a downgrade the old cached context still
        // has isVideoSession set and a video state, and that is what lets exitVideoMode detect the
        // downgrade.
        if (isVideoContextChanged(primaryCall)) {
            mPrimaryCall = primaryCall;
            if (mPrimaryCall != null) {
                // A call without video state leaves video mode.
                if (mPrimaryCall.hasVideoState()) {
                    enterVideoMode();
                } else {
                    exitVideoMode();
                }
            } else {
                exitVideoMode();
            }
        }

        updatePrimaryVideoContext(primaryCall);
    }

    private void enterVideoMode() {
        // With no cached context, or a cached context that was not a video session, video is
        // starting now, so low FPS is requested once; otherwise only the UI binding and
        // full-screen mode are refreshed.
        if (mPrimaryVideoContext == null || !mPrimaryVideoContext.isVideoSession) {
            VideoCallLog.base("VideoCallPresenter - enterVideoMode - Initialize");
            requestLowFPS(true);
        } else {
            VideoCallLog.base("VideoCallPresenter - enterVideoMode - update");
        }

        setPrimaryCall(mPrimaryCall);
        VideoCallManager.getInstance().enableFullScreenMode();
    }

    public void exitVideoMode() {
        // Without a cached context there was no session to tear down, so nothing runs here, not
        // even disconnect cleanup.
        if (mPrimaryVideoContext == null) return;

        if (mPrimaryVideoContext.isVideoSession) {
            setPrimaryCall(mPrimaryCall);

            // A downgrade is detected when the cached context held a video call but the call with
            // the same id now has no video state; in that case onDowngradeToVoice runs.
            if (CallTypeUtils.isVideoCall(mPrimaryVideoContext.videoState)) {
                if (mPrimaryCall != null) {
                    if (!mPrimaryCall.hasVideoState()
                            && mPrimaryVideoContext.isSameId(mPrimaryCall.getId())) {
                        onDowngradeToVoice();
                    }
                }
            }

            InCallSharedData.getInstance().setExchangedViews(false);
            VideoCallManager.getInstance().disableFullScreenMode();

            VideoCallLog.base("VideoCallPresenter - exitVideoMode - " +
                    VideoCallLog.toString(mPrimaryCall));
        }

        // Cleared whether or not a session was active; requestLowFPS skips the call if false was
        // already sent.
        requestLowFPS(false);

        // If no primary call is left, disconnect cleanup runs, but only when the call list still
        // holds a disconnecting or disconnected call.
        if (mPrimaryCall == null) {
            Call disconnectedCall = CallList.getInstance().getDisconnectingOrDisconnectedCall();
            if (disconnectedCall != null) {
                VideoCallLog.base("VideoCallPresenter - exitVideoMode - onDisconnect= "
                        + Call.State.toString(disconnectedCall.getState()));
                onDisconnect();
            }
        }
    }

    private void updatePrimaryVideoContext(Call primaryCall) {
        // A call that the list no longer reports as alive is treated as no call, so the cached
        // context is dropped.
        if (!CallList.getInstance().isAlive(primaryCall)) {
            primaryCall = null;
        }

        if (primaryCall == null) {
            if (mPrimaryVideoContext != null) {
                mPrimaryVideoContext = null;
                VideoCallLog.base("VideoCallPresenter - Destroy PrimaryVideoContext");
            }
        } else {
            // A new context is created only when none exists; after that, the existing one is
            // overwritten from the live context through copy.
            if (mPrimaryVideoContext == null) {
                mPrimaryVideoContext = new VideoContext(primaryCall.getId());
                VideoCallLog.base("VideoCallPresenter - Create PrimaryVideoContext");
            }
            mPrimaryVideoContext.copy(primaryCall.getVideoDetails().getVideoContext());
        }

    }

    /**
     * Returns true when the displayed call differs from mPrimaryCall. For the same call, it
     * returns true only when isVideoSession flipped or, during a session, the contexts differ by
     * areSame; if either the call or the cache is null, it returns false. When a context is cached
     * and the call swaps to a different non-null call, any running capture notification is
     * stopped.
     */
    public boolean isVideoContextChanged(Call primaryCall) {
        boolean isCallChanged = !(Call.areSame(primaryCall, mPrimaryCall));
        boolean isChanged = isCallChanged;

        if (!isCallChanged) {
            if (primaryCall == null || mPrimaryVideoContext == null) {
                return isChanged;
            }

            VideoContext videoContext = primaryCall.getVideoDetails().getVideoContext();
            isChanged =
                    mPrimaryVideoContext.isVideoSession != videoContext.isVideoSession;

            // Contexts are compared in full only during a session; outside one, differences in
            // other fields are ignored.
            if (!isChanged && videoContext.isVideoSession) {
                isChanged = !mPrimaryVideoContext.areSame(videoContext);
            }

            if (isChanged) {
                VideoCallLog.base("VideoCallPresenter - isVideoContextChanged : " +
                        VideoCallLog.toString(primaryCall));
            } else {
                VideoCallLog.base("VideoCallPresenter - isVideoContextChanged : not changed");
            }
        } else {
            if (mPrimaryVideoContext == null) {
                if (primaryCall != null) {
                    VideoCallLog.base("VideoCallPresenter - isVideoContextChanged : New " +
                            VideoCallLog.toString(primaryCall));
                }
            } else {
                if (primaryCall != null) {
                    VideoCallLog.base("VideoCallPresenter - isVideoContextChanged : Swapped " +
                            VideoCallLog.toString(primaryCall));
                    if (InCallSharedData.getInstance().isRunningNotificationForCapture()) {
                        InCallSharedData.getInstance().stopNotificationForCapture();
                    }
                }
            }
        }
        return isChanged;
    }

    public void setPrimaryCall(Call call) {
        VideoCallUi ui = getUi();

        // Does nothing without a UI.
        if (ui != null) {
            ui.setPrimaryCall(call);
        }
    }

    public Call getPrimaryCall() {
        return mPrimaryCall;
    }

    @Override
    public void onDetailsChanged(Call call, android.telecom.Call.Details details) {
        // Only detail changes of the live primary call start a new evaluation; changes to other
        // calls are ignored.
        if (CallList.getInstance().isAlive(call) && call != null && call.equals(mPrimaryCall)) {
            onStateChange(InCallPresenter.getInstance().getInCallState(),
                    InCallPresenter.getInstance().getInCallState(),
                    CallList.getInstance());
        }
    }

    @Override
    public void onVideoDetailsChanged(Call call) {
        if (call != null && call.equals(mPrimaryCall)) {
            onStateChange(InCallPresenter.getInstance().getInCallState(),
                    InCallPresenter.getInstance().getInCallState(),
                    CallList.getInstance());
        }
    }

    /**
     * Shows the record result, then deletes the captured surface image and the picked-image temp
     * file.
     */
    public void onDisconnect() {
        VideoCallUtils.showRecordResult();
        clearSavedTempImage();
    }

    public void onDowngradeToVoice() {
        // Brings the in-call screen forward only when it is not already the foreground activity.
        if (mPrimaryCall != null && !VideoCallUtils.isForegroundActivity()) {
            InCallPresenter.getInstance().bringToForeground(false);
        }
    }

    public void toggleFullscreenMode() {
        if (InCallPresenter.getInstance().isFullscreen()) {
            InCallPresenter.getInstance().setFullScreen(false);
        } else {
            InCallPresenter.getInstance().setFullScreen(true);
        }
    }

    public int getSecVideoState() {
        // Returns SecVideoState.NONE when there is no primary call.
        return mPrimaryCall != null ? mPrimaryCall.getSecVideoState() : SecVideoState.NONE;
    }

    // Surface types: 1 is the display surface, 2 is the preview surface.
    public void onSurfaceCreated(int videoState) {
        VideoCallUi ui = getUi();

        if (ui != null) {
            // Surfaces are fetched from the UI and passed to the primary call's adapter; any other
            // type value is ignored.
            if (videoState == 2) {
                setPreviewSurface(ui.getPreviewVideoSurface());
            } else if (videoState == 1) {
                setDisplaySurface(ui.getDisplayVideoSurface());
            }
        }
    }

    public void setPreviewSurface(Surface surface) {
        // Dropped when there is no primary call; onSurfaceDestroyed passes null here.
        if (mPrimaryCall != null) {
            mPrimaryCall.getVideoAdapter().setPreviewSurface(surface);
        }
    }

    public void setDisplaySurface(Surface surface) {
        if (mPrimaryCall != null) {
            mPrimaryCall.getVideoAdapter().setDisplaySurface(surface);
        }
    }


    public void onSurfaceDestroyed(int videoState) {
        if (videoState == 1) {
            setDisplaySurface(null);
        } else if (videoState == 2) {
            setPreviewSurface(null);
        }
    }

    /**
     * Unlike the one-argument overload, this hands the specific destroyed surface to the adapter's
     * checkAndDestroy methods instead of setting null.
     */
    public void onSurfaceDestroyed(int videoState, Surface surface) {
        if (mPrimaryCall != null) {
            if (videoState == 1) {
                mPrimaryCall.getVideoAdapter().checkAndDestroyDisplaySurface(surface);
            } else if (videoState == 2) {
                mPrimaryCall.getVideoAdapter().checkAndDestroyPreviewSurface(surface);
            }
        }
    }

    public void onSurfaceChanged(int videoState, int format, int width, int height) {
    }

    @Override
    public void onSecondaryCallerInfoVisibilityChanged(boolean isVisibled, int height) {
        VideoCallLog.flow("onSecondaryCallerInfoVisibilityChanged : isVisible = "
                + isVisibled + " height = " + height);
    }

    @Override
    public void onInCallSharedDataChanged(int type) {
        VideoCallLog.video("onInCallSharedDataChanged, "
                + InCallSharedData.getInstance().typeToString(type));
        // Cases are InCallSharedData change types; any type not listed is only logged.
        switch (type) {
        case 106:
            // The camera is switched, and the start sound played, only while a switch is in
            // progress, but the animation call below runs for both values of that flag.
            if (InCallSharedData.getInstance().isProgressingSwitchCamera()) {
                if (mPrimaryCall != null) {
                    mPrimaryCall.getVideoAdapter().switchCamera();
                }

                if (VideoCallFeature.Function.PROHIBIT_CANDID_SHOT) {
                    PrivatePolicy.getInstance().playStartSound();
                }
            }

            if (getUi() != null) {
                getUi().showSwitchCameraAnimation(
                        InCallSharedData.getInstance().isProgressingSwitchCamera());
            }
            break;
        case 108:
            // While the capture notification is running, its image becomes the pause image.
            // Otherwise, a live preview removes the pause image, and without one the no-argument
            // setPauseImage is used.
            if (InCallSharedData.getInstance().isRunningNotificationForCapture()) {
                String pauseImage = FileManager.getNotificationImageForCapture(mPrimaryCall);

                VideoCallControl.setPauseImage(mPrimaryCall, pauseImage);
            } else if (mPrimaryCall != null) {
                if (InCallSharedData.getInstance().isLivePreview()) {
                    VideoCallControl.removePauseImage(mPrimaryCall);
                } else {
                    VideoCallControl.setPauseImage();
                }
            }
            break;
        case 107:
            if (getUi() != null) {
                getUi().updatePreviewImage();
            }
            break;
        case 104:
            Call call = getPrimaryCall();
            // Refreshes the preview image only when the primary call is incoming.
            if (call != null && Call.State.isIncoming(call.getState())) {
                if (getUi() != null) {
                    getUi().updatePreviewImage();
                }
            }
            break;
        case 105:
            if (getUi() != null) {
                getUi().setPrimaryCall(mPrimaryCall);
            }
            break;
        case 100:
            if (getUi() != null) {
                getUi().changeVideoZoomState();
            }
            break;
        case 102:
            if (getUi() != null) {
                getUi().showVideoInCallResize();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onVideoSessionEvent(int event, Call call) {
        // Events for other calls, or for a primary call without video state, are only logged.
        if (call != null && call.equals(mPrimaryCall) && call.hasVideoState()) {
            VideoCallLog.video("VideoCallPresenter - onVideoSessionEvent - event="
                    + VideoCallConstants.SessionEvent.toString(event)
                    + VideoCallLog.toString(call));
            if (getUi() != null) {
                getUi().updateVideoSessionEvent(event, call);
            }
        } else {
            VideoCallLog.video("VideoCallPresenter - onVideoSessionEvent - skipped event="
                    + VideoCallConstants.SessionEvent.toString(event)
                    + VideoCallLog.toString(call));
        }
    }

    @Override
    public void onFullscreenModeChanged(boolean isFullscreenMode) {
        VideoCallUi ui = getUi();

        if (ui != null) {
            ui.updateFullscreenMode(isFullscreenMode);
        }
    }

    /**
     * Forwards only real changes; for example, a second requestLowFPS(true) in a row sends
     * nothing.
     */
    private void requestLowFPS(boolean isLowFPS) {
        if (mIsLowFPSRequested != isLowFPS) {
            mIsLowFPSRequested = isLowFPS;
            VideoCallUtils.requestLowFPS(isLowFPS);
        }
    }

    /**
     * Runs the full state change again, with the current in-call state as both the old and the new
     * state.
     */
    private void onStateChange() {
        onStateChange(
                InCallPresenter.getInstance().getInCallState(),
                InCallPresenter.getInstance().getInCallState(), CallList.getInstance());
    }
}
