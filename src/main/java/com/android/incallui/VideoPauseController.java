/*
 * Decides when to ask the primary call's video adapter to pause or resume video, driven by
 * InCallPresenter callbacks and by UI visibility. onStateChange and onIncomingCall compare the
 * displayed call with a cached CallContext snapshot to tell a changed primary call from an updated
 * one, then route through onPrimaryCallChanged or onUpdatePrimaryCall. Those paths may bring the
 * in-call UI to the foreground and defer the request by one second through a Handler message.
 * onUiShowing records visibility and, while in the INCALL state, resumes or pauses. setUp must run
 * before callbacks arrive, and VideoPauseState packs TX and RX pause into bit flags.
 */
package com.android.incallui;

import android.os.Handler;
import android.os.Message;
import android.telecom.VideoProfile;

import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.InCallUtilsMultiSIM;
import com.android.incallui.util.SystemServiceUtils;
import com.android.incallui.vt.VideoBanner;
import com.android.incallui.vt.VideoCallButtonControl;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.vt.context.SecVideoState;
import com.google.common.base.Preconditions;

/**
 * VT Tx/Rx Pause&Resume Controller for each call.
 */
public class VideoPauseController implements InCallPresenter.InCallStateListener,
        InCallPresenter.IncomingCallListener,
        InCallPresenter.InCallDetailsListener {

    /**
     * Delay in milliseconds before the deferred checkAndRequest runs.
     */
    private static final int TIMER_DURATION_1000 = 1000;
    private static final String TAG = "VideoPauseController - ";
    /**
     * Lazily created by getInstance; shared by every caller.
     */
    private static VideoPauseController sVideoPauseController;
    /**
     * Only message this handler acts on; clear removes pending ones so no deferred request fires
     * after tearDown.
     */
    private static final int MSG_DELAYED_REQUEST = 100;

    private InCallPresenter mInCallPresenter;
    /**
     * Snapshot of the displayed call, compared against the live call to detect a change or an
     * update; null while no call is displayed.
     */
    private CallContext mPrimaryCallContext = null;
    /**
     * Last visibility from onUiShowing; checkAndRequest resumes when true and pauses when false.
     */
    private boolean mIsUiShowing = false;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * first creates the singleton.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DELAYED_REQUEST:
                    checkAndRequest();
                    break;
            }
        }
    };

    /**
     * Null-safe identity check: two nulls match, so a null displayed call with no context counts
     * as an update, not a change.
     */
    private static boolean areSame(Call callA, CallContext callB) {
        if (callA == null && callB == null) {
            return true;
        }

        if (callA == null || callB == null) {
            return false;
        }

        return callA.equals(callB.getCall());
    }

    private void bringToForeground() {
        if (mInCallPresenter != null) {
            mInCallPresenter.bringToForeground(false);
        }
    }

    /**
     * Runs only while the UI is hidden; with the screen off it forces a proximity sensor mode
     * update before foregrounding.
     */
    private void bringToForegroundUI() {
        if (!mIsUiShowing) {
            if (!SystemServiceUtils.isScreenOn()) {
                VideoCallLog.video("VideoPauseController - bringToForegroundUI - Screen is OFF");
                if (InCallPresenter.getInstance().getProximitySensor() != null) {
                    InCallPresenter.getInstance().getProximitySensor().
                                    forceUpdateProximitySensorMode();
                }
            } else {
                VideoCallLog.video("VideoPauseController - bringToForegroundUI");
            }
            bringToForeground();
        }
    }

    /**
     * Live check used by sendRequest; it also needs a non-null video call. The CallContext
     * overload below judges from the saved snapshot instead.
     */
    public static boolean canVideoPause(Call call) {
        return VideoUtils.canVideoPause(call) && call.getVideoCall() != null;
    }

    private static boolean canVideoPause(CallContext call) {
        return call != null && call.canVideoPause();
    }

    /**
     * Deferred path: reads the context's call when the message fires, not when it was queued, and
     * the visibility at that moment.
     */
    private void checkAndRequest() {
        if (mPrimaryCallContext != null) {
            sendRequest(mPrimaryCallContext.getCall(), mIsUiShowing);
        }
    }

    /**
     * Pause/Resume when incalling primary call is updated or changed,
     * @param call target call
     */
    private void checkAndRequest(Call call) {
        sendRequest(call, mIsUiShowing);
    }

    /**
     * Nulling the presenter makes later onUiShowing calls skip pause and resume, because canUpdate
     * needs it.
     */
    private void clear() {
        mInCallPresenter = null;
        mPrimaryCallContext = null;
        mIsUiShowing  = false;
        mHandler.removeMessages(MSG_DELAYED_REQUEST);
    }

    /**
     * Sends nothing now; the handler calls checkAndRequest after 1000 ms.
     */
    private void delayedRequest() {
        VideoCallLog.video("VideoPauseController - delayedRequest");
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MSG_DELAYED_REQUEST, TIMER_DURATION_1000);
        }
    }

    public static synchronized VideoPauseController getInstance() {
        if (sVideoPauseController == null) {
            sVideoPauseController = new VideoPauseController();
        }
        return sVideoPauseController;
    }

    /**
     * True when either pause bit is set on the call.
     */
    public static boolean hasVideoPauseState(Call call) {
        return (call != null && !VideoPauseState.isNone(call.getVideoPauseState()));
    }

    /**
     * Waiting calls count as incoming alongside ringing ones.
     */
    private static boolean isIncomingCall(Call call) {
        return call != null && (call.getState() == Call.State.INCOMING ||
                         call.getState() == Call.State.CALL_WAITING);
    }

    /**
     * Case : Camera OFF
     */
    private void onPause() {
        // Does nothing when no call is displayed.
        if (mPrimaryCallContext != null) {
            onPause(mPrimaryCallContext.getCall());
        }
    }

    /**
     * Pause the @see call
     * @param call the target call for pausing
     */
    private void onPause(Call call) {
        // A real pause needs the RX_HELD config; otherwise, under the unidirectional_video_ctc
        // feature, an active bidirectional call on such a SIM is handled as a camera-off button
        // press instead.
        if (canVideoPause(call) && VideoCallFeature.Config.RX_HELD) {
            sendRequest(call, false);
        } else if (InCallUIFeature.hasFeature("unidirectional_video_ctc")
                        && call != null && InCallUtilsMultiSIM.isCTCSIM(call)
                        && InCallUtils.getCallState(call) == Call.State.ACTIVE
                        && VideoUtils.isBidirectionalVideoCall(call)) {
            VideoCallButtonControl.handleCameraOffButton(call);
        }
    }

    /**
     * Case : Primary Call is changed
     * If primary call is incoming call, pause the previous call.
     * else check resume and request the @see call
     */
    private void onPrimaryCallChanged(Call call) {
        // Throws IllegalStateException for the same call; both callers check areSame first.
        Preconditions.checkState(!areSame(call, mPrimaryCallContext)); //check not same

        boolean canPause = canVideoPause(call);
        boolean delayed = false;

        // A new incoming call pauses the previous primary call; the incoming call itself gets no
        // request here.
        if (isIncomingCall(call)) {
            if (mPrimaryCallContext != null && canVideoPause(mPrimaryCallContext.getCall())) {
                sendRequest(mPrimaryCallContext.getCall(), false);
            }
        } else if (canPause) {
            // When the UI must come forward, the request is deferred instead of sent now.
            delayed  = shouldBringToForegroundUI(call);
            if (delayed) {
                bringToForegroundUI();
            } else {
                checkAndRequest(call);
            }
        }

        // Runs for every branch; a null call destroys the context. It must come before
        // delayedRequest, since the deferred request reads mPrimaryCallContext.
        updatePrimaryCallContext(call);

        if (delayed) {
            delayedRequest();
        }
    }

    /**
     * Case : Camera ON
     */
    private void onResume() {
        if (mPrimaryCallContext != null) {
            Call call = mPrimaryCallContext.getCall();
            // Uses the saved snapshot, not the live call, to decide pausability; the camera-on
            // fallback mirrors onPause.
            if (canVideoPause(mPrimaryCallContext) && VideoCallFeature.Config.RX_HELD) {
                // If our own transmit side was paused and transmit video is enabled, a banner is
                // shown unless a modify banner is already in progress.
                if (VideoPauseState.isPausedTx(call.getVideoPauseState())) {
                    if (CallTypeUtils.isTxVideoEnabled(call)
                            && !VideoBanner.hasModifyProgressingBanner()) {
                        VideoBanner.setVideoBanner(100);
                    }
                }
                sendRequest(mPrimaryCallContext.getCall(), true);
            } else if (InCallUIFeature.hasFeature("unidirectional_video_ctc")
                    && call != null && InCallUtilsMultiSIM.isCTCSIM(call)
                    && InCallUtils.getCallState(call) == Call.State.ACTIVE) {
                VideoCallButtonControl.handleCameraOnButton(call);
            }
        }
    }

    /**
     * Case : Primary call is updated.
     */
    private void onUpdatePrimaryCall(Call call) {
        boolean delayed = false;

        // Sends only on a transition from a snapshot that could not pause to a live call that can,
        // e.g. a call whose saved state was not ACTIVE now being ACTIVE with its video call ready;
        // an already pausable call gets nothing. A null context counts as not pausable.
        if (canVideoPause(call)) {
            if (!canVideoPause(mPrimaryCallContext)) {
                delayed = shouldBringToForegroundUI(call);
                if (delayed) {
                    bringToForegroundUI();
                } else {
                    checkAndRequest(call);
                }
            }
        } else if (call != null && !call.isVideoCall()) {
            call.setVideoPauseState(VideoPauseState.NONE);
        }

        updatePrimaryCallContext(call);

        if (delayed) {
            delayedRequest();
        }
    }

    /**
     * Returns whether the Activity should be brought to the foreground
     * before the pause/resume request is sent.
     */
    private boolean shouldBringToForegroundUI(Call call) {
        // Three passes: visibility, then an incoming-to-active check, then the candid-shot rule,
        // which can only cancel.
        boolean isNeeded = false;
        boolean isRejectedCall = ((CallList.getInstance().isIncomingRejectedCall() ||
                CallList.getInstance().isIncomingMissedCall()));
        // Needed when the UI is hidden and no incoming call was just rejected or missed.
        boolean isAlyRunning = (!mIsUiShowing && !isRejectedCall);
        int beforeState  = mPrimaryCallContext != null ? mPrimaryCallContext.getState() :
            2;
        int currentState = InCallUtils.getCallState(call);

        if (isAlyRunning) {
            isNeeded = true;
        }

        // Consulted only if the first pass said no: a call answered from incoming needs the UI
        // only when the activity has not started.
        if (!isNeeded && Call.State.isIncoming(beforeState)
                && currentState == Call.State.ACTIVE) {
            if (!InCallPresenter.getInstance().isActivityStarted()) {
                isNeeded = true;
            } else {
                isNeeded = false;
            }
        }

        // Example: UI hidden makes isNeeded true, but if the saved state was outgoing and the
        // current state is in-call, this resets it to false.
        if (VideoCallFeature.Function.PROHIBIT_CANDID_SHOT && isNeeded) {
            if (!Call.State.isOutgoing(beforeState) || !Call.State.isInCall(currentState)) {
                isNeeded = true;
            } else {
                isNeeded = false;
            }
        }

        VideoCallLog.video("VideoPauseController - shouldBringToForegroundUI : " + isNeeded);
        return isNeeded;
    }

    /**
     * Debug text; a null call yields "Call {NULL} ".
     */
    private static String toString(Call call) {
        String string = "Call ";
        if (call != null) {
            string += String.format("{CallId=%s, State=%s, CallType=%d, "
                            + "VideoState=%s, CanVideoPause=%s, VideoPause=%s, VideoCall=%s} ",
                            call.getId(), Call.State.toString(call.getState()),
                            call.getVideoState(), VideoProfile.videoStateToString(
                                                call.getVideoState()),
                            canVideoPause(call), VideoPauseState.toString(
                                    call.getVideoPauseState()), call.getVideoCall());
        } else {
            string += "{NULL} ";
        }
        return string;
    }

    /**
     * A null call destroys the context; an existing one is refreshed only when canUpdate sees a
     * difference; otherwise a new snapshot is created.
     */
    private void updatePrimaryCallContext(Call call) {
        if (call == null) {
            if (mPrimaryCallContext != null) {
                VideoCallLog.video("VideoPauseController - Destroy PrimaryCallContext");
                mPrimaryCallContext = null;
            }
        } else {
            if (mPrimaryCallContext != null) {
                if (mPrimaryCallContext.canUpdate(call)) {
                    mPrimaryCallContext.update(call);
                    VideoCallLog.video(
                                    "VideoPauseController - Update - Primary"
                                    + mPrimaryCallContext.toString());
                }
            } else {
                mPrimaryCallContext = new CallContext(call);
                VideoCallLog.video(
                            "VideoPauseController - Create - Primary"
                            + mPrimaryCallContext.toString());
            }
        }
    }

    public boolean isUiShowing() {
        return mIsUiShowing;
    }

    /**
     * The call must be non-null. Logs the transition, forwards a details change only when the
     * SecVideoState changed, then sets the quick-panel settings flag and refreshes the
     * notification.
     */
    public void notifyVideoPauseStateChanged(Call call, int oldVideoPauseState) {
        int newVideoPauseState = call.getVideoPauseState();
        VideoCallLog
                .video("VideoPauseController - notifyVideoPauseStateChanged - "
                        + call.getId()
                        + ", "
                        + VideoPauseState.toString(oldVideoPauseState)
                        + " -> " + VideoPauseState.toString(newVideoPauseState));

        if (call.getVideoDetails().isSecVideoStateChanged()){
            InCallNotifier.getInstance().notifyVideoDetailsChange(call);
        }
        InCallUISystemDB
                .setSettingDB("update_video_quickpanel_text", 1);
        InCallPresenter.getInstance().updateNotification();
    }

    @Override
    public void onDetailsChanged(Call call, android.telecom.Call.Details details) {
        // Only details of the current primary call trigger an update.
        if (call != null && mPrimaryCallContext != null) {
            if (areSame(call, mPrimaryCallContext)) {
                onUpdatePrimaryCall(call);
            }
        }
    }

    @Override
    public void onIncomingCall(InCallPresenter.InCallState oldState,
            InCallPresenter.InCallState newState, Call call) {
        // Case : Primary Call changed
        // if primary call is incoming call, pause the previous Call.
        if (!areSame(call, mPrimaryCallContext)) {
            onPrimaryCallChanged(call);
        }
    }

    @Override
    public void onStateChange(InCallPresenter.InCallState oldState,
            InCallPresenter.InCallState newState, CallList callList) {
        // Null when no call is alive; with a context present that counts as a change and ends up
        // destroying it.
        Call call = callList.getAliveCallToDisplay(null);
        if (!areSame(call, mPrimaryCallContext)) {
            // Case : Primary Call Changed
            onPrimaryCallChanged(call);
        } else {
            // Case : Primary Call Updated
            onUpdatePrimaryCall(call);
        }
    }

    /**
     * Pause/resume by UiShowing state.
     */
    public void onUiShowing(boolean showing) {
        // Visibility is recorded even when canUpdate is false, so a later deferred request still
        // uses it.
        boolean canUpdate = (mInCallPresenter != null) && (mInCallPresenter.getInCallState()
                == InCallPresenter.InCallState.INCALL);
        if (mIsUiShowing != showing) {
            VideoCallLog.video(
                "VideoPauseController - onUiShowing : "
            + showing + " canUpdate : " + canUpdate);
            mIsUiShowing = showing;
        }

        if (canUpdate) {
            if (showing) {
                onResume();
            } else {
                onPause();
            }
        }
    }

    /**
     * Example: pause on NONE (0) gives RX_PAUSE (2); pause on TX_PAUSE (1) leaves 1 because the RX
     * bit is skipped.
     */
    public void onVideoPauseStateChanged(Call call, boolean pause) {
        if (call != null) {
            int pauseState = call.getVideoPauseState();
            if (pause) {
                if (!VideoPauseState.isPausedTx(pauseState)) {
                    call.setVideoPauseState(VideoPauseState.pauseRx(pauseState));
                }
            } else {
                // Resume with the UI visible clears both bits; in the background only a held call
                // is cleared, and any other resume is logged and left unchanged.
                if (mIsUiShowing) {
                    call.setVideoPauseState(VideoPauseState.NONE);
                } else {
                    if (call.getState() == Call.State.ONHOLD) {
                        VideoCallLog
                                .video("VideoPauseController - Display : onVideoPauseStateChanged"
                                        + " - Call state is ONHOLD in background Activity"
                                        + toString(call));
                        call.setVideoPauseState(VideoPauseState.NONE);
                    } else {
                        if (!VideoPauseState.isPausedTx(pauseState)) {
                            VideoCallLog
                                    .video("VideoPauseController - Display : onVideoPauseStateChanged"
                                            + " - ignore wrong RX_RESUME in background Activity"
                                            + toString(call));
                        } else {
                            VideoCallLog
                                    .video("VideoPauseController - Display : "
                                            + "onVideoPauseStateChanged - ignore RX_RESUME "
                                            + toString(call));
                        }
                    }
                }
            }
        }
    }

    /**
     * @param call target for sending request
     * @param resume pause and resume
     */
    public void sendRequest(Call call, boolean resume) {
        // Does nothing but log when the live call cannot pause.
        if (canVideoPause(call)) {
            if (resume) {
                call.getVideoAdapter().requestResumeVideo();
            } else {
                call.getVideoAdapter().requestPauseVideo();
            }
        } else {
            VideoCallLog.video(
                "VideoPauseController - sendRequest is unavailable, " + VideoCallLog.toString(call));
        }
    }

    public void setUp(InCallPresenter inCallPresenter) {
        // Throws NullPointerException on null; registers for state and incoming-call events.
        mInCallPresenter = Preconditions.checkNotNull(inCallPresenter);

        mInCallPresenter.addListener(this);
        mInCallPresenter.addIncomingCallListener(this);
    }

    /**
     * Must follow setUp, since it dereferences the presenter that clear then nulls.
     */
    public void tearDown() {
        mInCallPresenter.removeListener(this);
        mInCallPresenter.removeIncomingCallListener(this);

        clear();
    }

    /**
     * Snapshot of a call's state, video state and video call readiness at its last update, kept to
     * detect changes against the live call.
     */
    private class CallContext {
        private Call mCall;
        private int mState = Call.State.INVALID;
        private int mVideoState;
        private boolean mIsVideoCallReady;

        public CallContext(Call call) {
            Preconditions.checkNotNull(call);
            update(call);
        }

        /**
         * True if the call differs or any saved field differs from the live value; false for null.
         */
        public boolean canUpdate(Call call) {
            if (call != null) {
                boolean isVideoCallReady = call.getVideoCall() != null;
                if (!Call.areSame(call, mCall) || mState != call.getState()
                        || mVideoState != call.getVideoState()
                        || (isVideoCallReady != mIsVideoCallReady)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Pausable only if the saved state is ACTIVE, the saved video state is a video call, and a
         * video call was present.
         */
        public boolean canVideoPause() {
            return (mState == Call.State.ACTIVE
                    && CallTypeUtils.isVideoCall(mVideoState) && mIsVideoCallReady);
        }

        public Call getCall() {
            return mCall;
        }

        public int getState() {
            return mState;
        }

        public int getVideoState() {
            return mVideoState;
        }

        /**
         * Reads the live call, unlike the saved mIsVideoCallReady; toString likewise shows both
         * current and saved state.
         */
        public boolean isVideoCallReady() {
            return mCall.getVideoCall() != null;
        }

        @Override
        public String toString() {
            return String.format(
                    "CallContext {CallId=%s, CurrentState=%s, SavedState=%s, "
                    + "VideoState=%d, CanVideoPause=%s, isVideoCallReady=%s} ",
                            mCall.getId(),
                            Call.State.toString(mCall.getState()),
                            Call.State.toString(mState),
                            mVideoState,
                            canVideoPause(),
                            isVideoCallReady());
        }

        /**
         * Overwrites every field; the call must be non-null.
         */
        public void update(Call call) {
            mCall = call;
            mState = mCall.getState();
            mVideoState = mCall.getVideoState();
            mIsVideoCallReady = mCall.getVideoCall() != null;
        }
    }

    /**
     * Bit flags: TX_PAUSE is 1 and RX_PAUSE is 2, so both together are 3, printed as "TX_PAUSE,
     * RX_PAUSE".
     */
    public static class VideoPauseState {
        public static int NONE = 0;
        private static int TX_PAUSE = 1 << 0;
        private static int RX_PAUSE = 1 << 1;

        /**
         * True when any bit of expectedState is set.
         */
        private static boolean has(int videoPauseState, int expectedState) {
            return (videoPauseState & expectedState) != NONE;
        }

        public static boolean isNone(int videoPauseState) {
            return videoPauseState == NONE;
        }

        public static boolean isPausedRx(int videoPauseState) {
            return (videoPauseState & RX_PAUSE) == RX_PAUSE;
        }

        public static boolean isPausedTx(int videoPauseState) {
            return (videoPauseState & TX_PAUSE) == TX_PAUSE;
        }

        /**
         * Paused if either pause bit is set or the VideoProfile state itself reports paused.
         */
        public static boolean isPausedVideo(Call call) {
            boolean isPausedVideo = false;
            if (call != null) {
                int videoPauseState = call.getVideoPauseState();
                int videoState = call.getVideoState();
                if (!isNone(videoPauseState) || VideoProfile.isPaused(videoState)) {
                    isPausedVideo = true;
                }
            }
            return isPausedVideo;
        }

        /**
         * Adds a comma separator only after the first name.
         */
        private static void listAppend(StringBuffer buffer, String name) {
            if (buffer.length() > 0) {
                buffer.append(", ");
            }
            buffer.append(name);
        }

        public static int pauseRx(int videoPauseState) {
            return videoPauseState | RX_PAUSE;
        }

        public static int pauseTx(int videoPauseState) {
            return videoPauseState | TX_PAUSE;
        }

        public static String toString(int videoPauseState) {
            if (videoPauseState == NONE) {
                return "NONE";
            } else {
                StringBuffer buffer = new StringBuffer();
                if (has(videoPauseState, TX_PAUSE)) {
                    listAppend(buffer, "TX_PAUSE");
                }
                if (has(videoPauseState, RX_PAUSE)) {
                    listAppend(buffer, "RX_PAUSE");
                }
                return buffer.toString();
            }
        }

        public static String toString(Call call) {
            String string = " Call ";
            if (call != null) {
                int videoPauseState = call.getVideoPauseState();
                int videoState = call.getVideoState();
                boolean isCallCapability = call.can(1048576);

                int secVideoState = call.getSecVideoState();
                string = String.format(
                        " VideoPauseState=%s { "
                        + "PauseState=%s : VideoState=%s, canPause=%s,"
                        + " hasCapability=%s, SecVideoState=%s, VideoCall=%s } ",
                                isPausedVideo(call), toString(videoPauseState),
                                VideoProfile.videoStateToString(videoState),
                                canVideoPause(call), isCallCapability,
                                SecVideoState.toString(secVideoState),
                                call.getVideoCall());
            } else {
                string += "{NULL}";
            }
            return string;
        }

        /**
         * Clears only the TX bit, e.g. 3 becomes 2.
         */
        public static int unPauseTx(int videoPauseState) {
            return videoPauseState & ~TX_PAUSE;
        }
    }
}
