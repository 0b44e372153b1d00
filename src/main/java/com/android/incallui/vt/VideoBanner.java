/*
 * Chooses and shows a single video-call notice banner, or a toast, for the primary call, and owns
 * the timers that hide that banner or answer a pending session modification. Call updates enter
 * through onCallChanged into setPrimariyCall, which compares the call's SecVideoState with the
 * last one seen. getVideoBannerTypeToRequest turns that change into a MessageType, and
 * setVideoBanner passes it to handleVideoBanner, which resolves the text and shows, hides or
 * toasts it through UiAdapter. Timers are delayed Handler messages that handleMessage dispatches
 * back into this class. Nothing takes effect until setUp creates the singleton, and tearDown
 * cancels every timer before dropping it.
 */
package com.android.incallui.vt;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallSharedData;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.ModifyCallUtils;
import com.android.incallui.util.NameNumberUtils;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.vt.context.SecVideoState;
import com.android.incallui.vt.manager.VideoCallManager;

/**
 * Singleton holding the current banner type, the last primary call and its last seen
 * SecVideoState; every static entry point goes through sInstance and falls back to a default when
 * it is null.
 */
public class VideoBanner {

    /**
     * Handler message codes for the three timers; they share a numeric range with MessageType
     * values but are only ever used as msg.what.
     */
    public final static int EVENT_VIDEO_BANNER_HIDE = 100;
    public final static int EVENT_MODIFY_RECEIVED = 101;
    public final static int EVENT_MODIFY_REQUEST_TIMEOUT = 102;
    /**
     * Delays are milliseconds, as sendEmptyMessageDelayed expects; this one is the auto-hide delay
     * for banners whose type passes hasTimerToHide.
     */
    public final static int TIMER_5_SEC = 5 * 1000; // 5 seconds
    /**
     * Default modify-receive timeout, used when no feature-specific branch in
     * startModifyReceiveTimer matches.
     */
    public static final int TIMER_20_SEC = 20 * 1000;
    /**
     * Modify receive timer (AT&T) : 12 seconds
     */
    public static final int TIMER_12_SEC = 12 * 1000;

    /**
     * Modify-receive timeout under isJpnUX.
     */
    public static final int TIMER_30_SEC = 30 * 1000;

    /**
     * Modify-request timeout, armed only under isChnUX.
     */
    public static final int TIMER_40_SEC = 40 * 1000;

    /**
     * Modify-receive timeout under CONCEPT_USA_CDMA.
     */
    public static final int TIMER_55_SEC = 55 * 1000;

    private static final String LOG_TAG = "VideoBanner";

    /**
     * Banner type codes; the numbers matter, because hasTimerToHide tests a numeric range rather
     * than a list.
     */
    public static class MessageType {

        /**
         * Means no banner; passing it to setVideoBanner hides whatever is shown.
         */
        public static final int NONE = 0;

        // Receive
        public static final int MODIFY_RECEIVE_TO_VIDEO = 200;
        public static final int MODIFY_RECEIVE_TO_VS = 201;

        // Send ( request )
        public static final int MODIFY_REQUEST_TO_VIDEO = 202;
        public static final int MODIFY_REQUEST_TO_VS = 203;
        /**
         * Banner text for this type asks the user to select a call type.
         */
        public static final int MODIFY_REQUEST_DUMMY = 204;
        /**
         * Shown as a toast, never as a banner (see isToastMessage).
         */
        public static final int MODIFY_REQUEST_CONFERENCE = 301;

        /**
         * Also a toast type, so it never becomes mBannerType.
         */
        public static final int MODIFIED_VIDEO_TO_VS_TX = 300;
        public static final int SWITCHING_TO_VOICE = 205;
        public static final int SWITCHED_TO_VOICE = 402;

        // Remote
        public static final int FAREND_VIDEO_HELD = 101;
        public static final int FAREND_VIDEO_RESUMED = 102;
        public static final int FAREND_CAMERA_TURN_ON = 103;
        public static final int FAREND_CAMERA_TURN_OFF = 104;
        public static final int FAREND_CALL_HOLD = 105;
        public static final int FAREND_CALL_RESUMED = 106;

        // Local
        public static final int NEAREND_CAMERA_TURN_ON = 100;

        // ETC
        public static final int FAREND_STAY_ON_VOICE = 400;
        public static final int MODIFY_REJECT_TO_VIDEO = 401;

        // SWITCHED TO VOICECALL FROM VIDEOCALL (RX)
        public static final int SWITCHED_TO_VOICE_RX = 403;

        /**
         * Uses the primary call's caller name for any "%s" in the text.
         */
        public static String getMessageForVideoState(int videoState) {

            return getMessageForVideoState(videoState, true);
        }

        /**
         * Returns null for any type with no case below, including NONE, and handleVideoBanner uses
         * that null to skip the request. When isPrimaryCall is false, the name comes from the
         * background call that CallList picks to display.
         */
        public static String getMessageForVideoState(int videoState, boolean isPrimaryCall) {

            String strMessage = null;
            Context context = InCallApp.getInstance().getApplicationContext();
            String name = NameNumberUtils.getPrimaryCallerName();
            if (!isPrimaryCall) {
                Call call = CallList.getInstance().getBgCallToDisplay(null);
                name = NameNumberUtils.getPrimaryCallerName(call);
            }

            // A null or "Unknown" name becomes "Other party", so every "%s" in a template is
            // filled in that case too.
            if (name == null || "Unknown".equals(name))
                name = "Other party"; // use temporary string

            // Names are inserted with String.replace, not String.format, so each literal "%s" in
            // the resource text is replaced and nothing else is formatted; for example, with no
            // usable caller name, a template containing "%s" gets "Other party" in its place.
            switch (videoState) {
                case NEAREND_CAMERA_TURN_ON:
                    strMessage = context.getString(R.string.usa_vzw_near_end_turned_camera_on);
                    break;
                case FAREND_VIDEO_HELD:
                    strMessage = context.getString(R.string.usa_vzw_far_end_paused_video).replace(
                            "%s", name);
                    break;
                case FAREND_VIDEO_RESUMED:
                    strMessage = context.getString(R.string.usa_vzw_far_end_resumed_video).replace(
                            "%s", name);
                    break;
                case FAREND_CAMERA_TURN_ON:
                    strMessage = context.getString(R.string.usa_vzw_far_end_turned_camera_on)
                            .replace("%s", name);
                    break;
                case FAREND_CAMERA_TURN_OFF:
                    strMessage = context.getString(R.string.usa_vzw_far_end_turned_off_camera)
                            .replace("%s", name);
                    break;
                case FAREND_STAY_ON_VOICE:
                    strMessage = context
                            .getString(R.string.usa_vzw_ugrade_request_rejected_by_caller).replace(
                                    "%s", name);
                    break;
                case MODIFY_REJECT_TO_VIDEO:
                    strMessage = context.getString(R.string.usa_vzw_upgrade_receive_reject);
                    break;
                // Feature checks run in this order, so if more than one concept flag is on, the
                // first true branch decides the text.
                case MODIFY_RECEIVE_TO_VIDEO:
                    if (VideoCallFeature.CONCEPT_USA_CDMA()) {
                        strMessage = context.getString(R.string.usa_vzw_modify_receive_to_video)
                                .replace("%s", name);
                    } else if (VideoCallFeature.CONCEPT_USA_ATT()) {
                        strMessage = context.getString(R.string.usa_att_modify_receive_to_video)
                                .replace("%s", name);
                    } else if (VideoCallFeature.CONCEPT_KOR_KTT()) {
                         // This text takes no caller name.
                         strMessage = context.getString(R.string.kt_mo_requested_video_call);
                    } else {
                        strMessage = context.getString(R.string.usa_gsm_modify_receive_to_video)
                                .replace("%s", name);
                    }
                    break;
                case MODIFY_RECEIVE_TO_VS:
                    if (VideoCallFeature.CONCEPT_USA_CDMA()) {
                        strMessage = context
                                .getString(R.string.usa_vzw_modify_receive_to_video_share).replace(
                                        "%s", name);
                    } else if (VideoCallFeature.CONCEPT_USA_ATT()) {
                        strMessage = context
                                .getString(R.string.usa_att_modify_receive_to_video_share).replace(
                                        "%s", name);
                    } else {
                        strMessage = context
                                .getString(R.string.usa_gsm_modify_receive_to_video_share).replace(
                                        "%s", name);
                    }
                    break;
                // Only the CDMA variant inserts a name; the other branches use fixed text.
                case MODIFY_REQUEST_TO_VIDEO:
                    if (VideoCallFeature.CONCEPT_USA_CDMA()) {
                        strMessage = context.getString(
                                R.string.usa_vzw_modify_requesting_video_calling).replace("%s", name);
                    } else if (VideoCallFeature.CONCEPT_KOR_KTT()) {
                        strMessage = context.getString(R.string.kt_mo_upgrade_request);
                    } else {
                        strMessage = context
                                .getString(R.string.usa_gsm_modify_requested_wait_for_response);
                    }
                    break;
                case MODIFY_REQUEST_TO_VS:
                    if (VideoCallFeature.CONCEPT_USA_CDMA()) {
                        strMessage = context.getString(
                                R.string.usa_vzw_modify_request_to_receive_oneway_video).replace(
                                        "%s", name);
                    } else {
                        strMessage = context
                                .getString(R.string.usa_gsm_modify_requested_wait_for_response);
                    }
                    break;
                case MODIFY_REQUEST_DUMMY:
                    strMessage = context.getString(R.string.usa_gsm_modify_select_call_type);
                    break;
                // Far-end stop of video sharing; the text comes from a separate resource under
                // CONCEPT_USA_ATT.
                case MODIFIED_VIDEO_TO_VS_TX:
                    if (VideoCallFeature.CONCEPT_USA_ATT()) {
                        strMessage = context.getString(R.string.far_end_stopped_share_video_att)
                                .replace("%s", name);
                    } else {
                        strMessage = context
                                .getString(R.string.far_end_stopped_share_video).replace(
                                        "%s", name);
                    }

                    break;
                case MODIFY_REQUEST_CONFERENCE:
                    strMessage = context
                            .getString(R.string.usa_gsm_cannot_be_changed_during_conference);
                    break;
                case FAREND_CALL_HOLD:
                    strMessage = context.getString(R.string.usa_vzw_video_call_hold_from_other_party)
                            .replace("%s", name);
                    break;
                case FAREND_CALL_RESUMED:
                    strMessage = context.getString(R.string.usa_vzw_far_end_resumed_call)
                            .replace("%s", name);
                    break;
                case SWITCHED_TO_VOICE:
                    strMessage = context.getString(R.string.usa_vzw_switched_to_voice_call)
                            .replace("%s", name);
                    break;
                case SWITCHING_TO_VOICE:
                    if (VideoCallFeature.CONCEPT_USA_CDMA()) {
                        strMessage = context.getString(R.string.usa_vzw_switching_to_voice_call);
                    } else {
                        strMessage = context.getString(R.string.usa_gsm_switching_to_voice_call);
                    }
                    break;
                case SWITCHED_TO_VOICE_RX:
                    strMessage = context.getString(R.string.usa_vzw_switched_to_voice_call_rx);
                    break;
            }

            return strMessage;
        }

        /**
         * True for any receive or request type; setPrimariyCall and getVideoBannerTypeToRequest
         * use it to drop a stale modify banner once the call is no longer modifying.
         */
        public static boolean isModifyProgressing(int newType) {

            return isModifyReceive(newType) || isModifyRequest(newType);
        }

        public static boolean isModifyReceive(int newType) {

            return newType == MODIFY_RECEIVE_TO_VIDEO || newType == MODIFY_RECEIVE_TO_VS;
        }

        public static boolean isModifyRequest(int newType) {

            // DUMMY counts as a request, so it also arms the request timer in showVideoBanner.
            return newType == MODIFY_REQUEST_TO_VIDEO || newType == MODIFY_REQUEST_TO_VS
                    || newType == MODIFY_REQUEST_DUMMY;
        }

        public static boolean isToastMessage(int type) {

            // Toast types bypass the banner state entirely in handleVideoBanner.
            return type == MODIFIED_VIDEO_TO_VS_TX || type == MODIFY_REQUEST_CONFERENCE;
        }

        public static boolean hasTimerToHide(int type) {

            // Covers 100 to 106, which is NEAREND_CAMERA_TURN_ON plus the six FAREND hold, video
            // and camera types; for example, FAREND_CALL_HOLD (105) hides after 5 seconds, while
            // MODIFY_RECEIVE_TO_VIDEO (200) stays until replaced or cleared. Any new constant
            // given a value in this range gains auto-hide.
            return NEAREND_CAMERA_TURN_ON <= type && type <= FAREND_CALL_RESUMED;
        }

        /**
         * Any value not listed below is reported as "UNKNOWN".
         */
        public static String toString(int type) {
            // used for logging
            String strType = "UNKNOWN";
            if (type == NONE)
                strType = "NONE";
            else if (type == MODIFY_RECEIVE_TO_VIDEO)
                strType = "MODIFY_RECEIVE_TO_VIDEO";
            else if (type == MODIFY_RECEIVE_TO_VS)
                strType = "MODIFY_RECEIVE_TO_VS";
            else if (type == MODIFY_REQUEST_TO_VIDEO)
                strType = "MODIFY_REQUEST_TO_VIDEO";
            else if (type == MODIFY_REQUEST_TO_VS)
                strType = "MODIFY_REQUEST_TO_VS";
            else if (type == MODIFY_REQUEST_DUMMY)
                strType = "MODIFY_REQUEST_DUMMY";
            else if (type == MODIFIED_VIDEO_TO_VS_TX)
                strType = "MODIFIED_VIDEO_TO_VS_TX";
            else if (type == FAREND_VIDEO_HELD)
                strType = "FAREND_VIDEO_HELD";
            else if (type == FAREND_VIDEO_RESUMED)
                strType = "FAREND_VIDEO_RESUMED";
            else if (type == FAREND_CAMERA_TURN_ON)
                strType = "FAREND_CAMERA_TURN_ON";
            else if (type == FAREND_CAMERA_TURN_OFF)
                strType = "FAREND_CAMERA_TURN_OFF";
            else if (type == NEAREND_CAMERA_TURN_ON)
                strType = "NEAREND_CAMERA_TURN_ON";
            else if (type == FAREND_STAY_ON_VOICE)
                strType = "FAREND_STAY_ON_VOICE";
            else if (type == SWITCHED_TO_VOICE)
                strType = "SWITCHED_TO_VOICE";
            else if (type == SWITCHING_TO_VOICE)
                strType = "SWITCHING_TO_VOICE";
            else if (type == FAREND_CALL_HOLD)
                strType = "FAREND_CALL_HOLD";
            else if (type == FAREND_CALL_RESUMED)
                strType = "FAREND_CALL_RESUMED";
            else if (type == MODIFY_REQUEST_CONFERENCE)
                strType = "MODIFY_REQUEST_CONFERENCE";
            else if (type == MODIFY_REJECT_TO_VIDEO)
                strType = "MODIFY_REJECT_TO_VIDEO";
            else if (type == SWITCHED_TO_VOICE_RX)
                strType = "SWITCHED_TO_VOICE_RX";

            return strType;

        }

    }

    /**
     * Created by setUp and nulled by tearDown; guarded by the class lock only in those two
     * methods.
     */
    private static VideoBanner sInstance = null;

    /**
     * Last primary call reported alive; the timer expiry handlers act on this call.
     */
    private Call mPrimary = null;

    /**
     * Type of the banner on screen, NONE when hidden; toast types are never stored here.
     */
    private int mBannerType = MessageType.NONE;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the instance, so
     * timer callbacks run on that thread.
     */
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            Log.d(LOG_TAG, "handleMessage : " + msg.what);
            switch (msg.what) {
                case EVENT_VIDEO_BANNER_HIDE:
                    // Goes through the static path, so the swap-call guard in handleVideoBanner
                    // also applies to a timed hide.
                    VideoBanner.clearVideoBanner();
                    break;
                case EVENT_MODIFY_RECEIVED:
                    expiredModifyReceiveTimer();
                    break;
                case EVENT_MODIFY_REQUEST_TIMEOUT:
                    expiredModifyRequestTimer();
                    break;
            }
        }
    };

    /**
     * SecVideoState last seen on mPrimary; setPrimariyCall compares against it to detect
     * transitions and resets it when the primary call changes.
     */
    private int mSecVideoState = SecVideoState.NONE;

    private VideoBanner() {
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // BANNER & DIALOG
    /**
     * Handle and dismiss banner
     * 
     * @param newType is use MessageType Value
     */
    private void handleVideoBanner(int newType) {

        // Do not handle banner while swap call progressing
        if (InCallSharedData.getInstance().isProgressingSwapCall()) {
            VideoCallLog.banner("handleVideoBanner : return by swap progressing : "
                    + MessageType.toString(newType));
            // The request is dropped, not queued, so the banner keeps its old type until a later
            // call to setVideoBanner.
            return;
        }

        if (newType == MessageType.NONE) {

            // A hide request while nothing is shown changes nothing and logs nothing.
            if (mBannerType != MessageType.NONE) {

                VideoCallLog.banner("handleVideoBanner, "
                        + MessageType.toString(mBannerType) + " - > "
                        + MessageType.toString(newType));

                hideVideoBanner();
            }
        } else {

            // The text is resolved before any state changes, so an unmapped type leaves the
            // current banner and timers untouched.
            String strMessage = MessageType.getMessageForVideoState(newType);
            if (strMessage == null) {
                VideoCallLog.banner("handleVideoBanner - return, message is null. "
                        + MessageType.toString(newType));
                return;
            }

            VideoCallLog.banner("handleVideoBanner, "
                    + MessageType.toString(mBannerType) + " - > "
                    + MessageType.toString(newType));

            // A toast leaves mBannerType and all timers as they were, so any banner already on
            // screen stays.
            if (MessageType.isToastMessage(newType)) {
                InCallUtils.displayToast(strMessage);

            } else {
                // Timers are re-armed only on a type change; repeating the same type refreshes the
                // text but does not extend a pending 5-second hide.
                if (mBannerType != newType) {
                    if (MessageType.hasTimerToHide(newType))
                        startTimerToHideVideoBanner();
                    else
                        cancelTimerToHideVideoBanner();
                }
                // Must be set before showVideoBanner, which reads mBannerType to choose the
                // receive or request timer.
                mBannerType = newType;
                showVideoBanner(strMessage);
            }
        }

    }

    /**
     * Clears the type first, then the receive and hide timers. The request timeout is not
     * cancelled here; its handler re-checks the call's session state when it fires.
     */
    private void hideVideoBanner() {

        if (mBannerType != MessageType.NONE) {
            mBannerType = MessageType.NONE;
            cancelModifyReceiveTimer();
            cancelTimerToHideVideoBanner();
            UiAdapter.getInstance().showVideoBanner(null);
            // Undoes the disableFullScreenMode call made in showVideoBanner.
            VideoCallManager.getInstance().resetFullScreenMode();
        }
    }

    /**
     * startTimer ignores an already pending event, so a receive or request timeout counts from the
     * first time that banner type is shown, not from each refresh.
     */
    private void showVideoBanner(String message) {

        if (MessageType.isModifyReceive(mBannerType)) {
            startModifyReceiveTimer();
        } else if (MessageType.isModifyRequest(mBannerType)) {
            startModifyRequestTimer();
        }
        VideoCallManager.getInstance().disableFullScreenMode();

        UiAdapter.getInstance().showVideoBanner(message);
    }

    /**
     * Rebuilds the text from the stored type on each call, using the current primary caller name;
     * returns null when there is no instance or no banner.
     */
    public static String getVideoBannerMessage() {

        return sInstance != null ? MessageType.getMessageForVideoState(sInstance.mBannerType) : null;
    }

    /**
     * Returns NONE before setUp or after tearDown.
     */
    public static int getVideoBannerType() {

        return sInstance != null ? sInstance.mBannerType : MessageType.NONE;
    }

    public static boolean hasModifyProgressingBanner() {

        return MessageType.isModifyProgressing(getVideoBannerType());
    }

    public static boolean isShowingVideoBanner() {

        return getVideoBannerType() != MessageType.NONE;
    }

    /**
     * Public entry point for showing or hiding; before setUp the request is only logged and lost.
     */
    public static void setVideoBanner(int newType) {

        if (sInstance != null)
            sInstance.handleVideoBanner(newType);
        else
            VideoCallLog.banner("setVideoBanner, VideoBanner is not ready - " + MessageType.toString(newType));

    }

    public static void clearVideoBanner() {

        setVideoBanner(MessageType.NONE);
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // SET UP & TEAR_DOWN
    public static VideoBanner setUp() {

        // Idempotent: repeated calls return the same instance.
        synchronized (VideoBanner.class) {

            if (sInstance == null) {
                sInstance = new VideoBanner();
            }

            return sInstance;
        }
    }

    public static void tearDown() {
        synchronized (VideoBanner.class) {
            if (sInstance != null) {
                // Pending hide, receive and request timers are removed before the instance is dropped, so
                // their callbacks cannot act on a torn-down banner.
                sInstance.cancelAllTimer();
                sInstance = null;
            }
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // PRIMARY CALL

    public static void onCallChanged(Call primary) {
        // Call updates that arrive before setUp are ignored, not replayed later.
        if (sInstance != null) {
            sInstance.setPrimariyCall(primary);
        }
    }

    /**
     * Derives the banner from the call's state. A dead or missing call clears everything; an
     * unchanged SecVideoState keeps the current banner; a changed one asks
     * getVideoBannerTypeToRequest.
     */
    public void setPrimariyCall(Call primary) {

        int bannerTypeToReq = MessageType.NONE;

        // When the call is not alive, bannerTypeToReq stays NONE, so the final check hides any
        // banner.
        if (CallList.getInstance().isAlive(primary)) {

            // Once the call has stopped modifying, the receive timer is cancelled and its expiry
            // handler runs at once; that handler only responds while the session modification
            // state is still 3.
            if (!primary.isModifyProgressing()) {
                cancelModifyReceiveTimer();
                expiredModifyReceiveTimer();
            }

            int oldBannerType = mBannerType;

            boolean isPrimaryChanged = false;
            // The first call seen (mPrimary null) does not count as a change.
            if (mPrimary != null) {
                if (!Call.areSame(mPrimary, primary)) {
                    isPrimaryChanged = true;
                }
            }

            // Update Primary call
            mPrimary = primary;
            if (isPrimaryChanged) {
                // Forces the new call's state to differ from NONE-based history, so its first
                // state is evaluated as a transition.
                mSecVideoState = SecVideoState.NONE;
            }

            // Check BannerType update if SecVideoState is changed
            int newSecVideoState = primary.getSecVideoState();
            // When the state is unchanged, the old type is requested again, so the final
            // comparison finds no difference unless mBannerType moved during the steps above.
            boolean ischanged = mSecVideoState != newSecVideoState;
            if (ischanged) {
                VideoCallLog.banner("setPrimariyCall, "
                        + SecVideoState.toString(mSecVideoState)
                        + " -> " + SecVideoState.toString(newSecVideoState));

                bannerTypeToReq = getVideoBannerTypeToRequest(primary, newSecVideoState);
                // Stored only after the lookup, because getVideoBannerTypeToRequest compares the
                // new state with the previous value held in mSecVideoState.
                mSecVideoState = newSecVideoState;
            } else {
                bannerTypeToReq = oldBannerType;
            }
        } else {
            mPrimary = null;
            mSecVideoState = SecVideoState.NONE;
        }

        // Update BannerType if it has changed
        if (bannerTypeToReq != mBannerType) {
            // Routed through the static path so the swap-call guard and null-text check in
            // handleVideoBanner apply.
            VideoBanner.setVideoBanner(bannerTypeToReq);
        }
    }

    /**
     * Maps a SecVideoState transition to a banner type; NONE clears the banner. Under isUsaUX,
     * several checks run in sequence and later ones overwrite earlier results; otherwise only
     * two-way modify states set a type.
     */
    private int getVideoBannerTypeToRequest(Call primary, int newSecVideoState) {

        int bannerTypeToReq = MessageType.NONE;
        int currentBannerType = getVideoBannerType();

        // For USA UX, a call without video or not ACTIVE leaves the result NONE, which clears any
        // banner.
        if (VideoCallFeature.isUsaUX()) {
            // call state 3: active
            if (primary.hasVideoState()
                    && primary.getState() == Call.State.ACTIVE) {

                // Starts from the banner on screen so that transitions matched below replace it
                // and others keep it.
                bannerTypeToReq = currentBannerType;

                // Clear previous request modify message
                if (!primary.isModifyProgressing()
                        && MessageType.isModifyProgressing(bannerTypeToReq)) {
                    // Drops a receive or request banner left over after the modification ended.
                    bannerTypeToReq = MessageType.NONE;
                }

                // Remote hold takes priority over any modify state; the hold banner is raised only
                // when the previous state was in video and not already holding.
                if (primary.isTheOtherPartyOnHold()) {
                    if (SecVideoState.isInVideo(mSecVideoState)
                            && !SecVideoState.isHoldingTheOtherParty(mSecVideoState)) {
                        bannerTypeToReq = MessageType.FAREND_CALL_HOLD;
                    }

                } else if (primary.isModifyProgressing()) {

                    // A request defaults to the one-way type and is refined: dummy first, then
                    // two-way.
                    if (SecVideoState.isModifyRequest(newSecVideoState)) {

                        bannerTypeToReq = MessageType.MODIFY_REQUEST_TO_VS;

                        if (SecVideoState.toDummy(newSecVideoState)) {
                            bannerTypeToReq = MessageType.MODIFY_REQUEST_DUMMY;
                        } else if (SecVideoState.toTwoWay(newSecVideoState)) {
                            bannerTypeToReq = MessageType.MODIFY_REQUEST_TO_VIDEO;
                        }
                    } else if (SecVideoState.isModifyReceive(newSecVideoState)) {
                        bannerTypeToReq = MessageType.MODIFY_RECEIVE_TO_VS;
                        if (SecVideoState.toTwoWay(newSecVideoState)) {
                            bannerTypeToReq = MessageType.MODIFY_RECEIVE_TO_VIDEO;
                        }
                    }
                } else {

                    // Compare the previous state (mSecVideoState) with the new one
                    // Camera turned on / off by the far end
                    if (SecVideoState.isBidirectional(newSecVideoState)) {

                        if (VideoCallFeature.CONCEPT_USA_CDMA()
                                && SecVideoState.isTxOnly(mSecVideoState))
                            bannerTypeToReq = MessageType.FAREND_CAMERA_TURN_ON;

                    } else if (SecVideoState.isTxOnly(newSecVideoState)
                            && SecVideoState.isBidirectional(mSecVideoState)) {

                        // Going from bidirectional to TxOnly gives a banner type for CDMA and a
                        // toast type elsewhere.
                        bannerTypeToReq = VideoCallFeature.CONCEPT_USA_CDMA()
                                ? MessageType.FAREND_CAMERA_TURN_OFF
                                : MessageType.MODIFIED_VIDEO_TO_VS_TX;
                    }

                    // Overrides the camera result when the previous state was holding the other
                    // party.
                    if (SecVideoState.isHoldingTheOtherParty(mSecVideoState)) {
                        bannerTypeToReq = MessageType.FAREND_CALL_RESUMED;
                    }

                    // The held and resumed video checks run last, so they override both the camera
                    // and resume results above. Held is reported only when the previous state was
                    // neither held nor no-video.
                    if (SecVideoState.isHeldVideo(newSecVideoState)) {

                        if (!SecVideoState.isHeldVideo(mSecVideoState)
                                && !SecVideoState.isNoVideo(mSecVideoState))
                            bannerTypeToReq = MessageType.FAREND_VIDEO_HELD;

                    } else if (SecVideoState.isHeldVideo(mSecVideoState)) {
                        bannerTypeToReq = MessageType.FAREND_VIDEO_RESUMED;
                    }
                }
            }
        } else {

            // Outside USA UX, modify states keep the current banner unless they are two-way, and
            // any other state yields NONE.
            if (SecVideoState.isModifyRequest(newSecVideoState)) {

                bannerTypeToReq = currentBannerType;
                if (SecVideoState.toTwoWay(newSecVideoState)) {
                    bannerTypeToReq = MessageType.MODIFY_REQUEST_TO_VIDEO;
                }
            } else if (SecVideoState.isModifyReceive(newSecVideoState)) {
                bannerTypeToReq = currentBannerType;
                if (SecVideoState.toTwoWay(newSecVideoState)) {
                    bannerTypeToReq = MessageType.MODIFY_RECEIVE_TO_VIDEO;
                }
           }
        }

        return bannerTypeToReq;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // TIMER
    private void cancelTimerToHideVideoBanner() {

        cancelTimer(EVENT_VIDEO_BANNER_HIDE);
    }

    private void cancelModifyReceiveTimer() {

        cancelTimer(EVENT_MODIFY_RECEIVED);
    }

    /**
     * Removes all three event types, regardless of which banner is shown.
     */
    protected void cancelAllTimer() {
        cancelTimer(EVENT_VIDEO_BANNER_HIDE);
        cancelTimer(EVENT_MODIFY_RECEIVED);
        cancelTimer(EVENT_MODIFY_REQUEST_TIMEOUT);
    }

    /**
     * Arms a timeout only under isChnUX; elsewhere a pending request banner has no timeout here.
     */
    private void startModifyRequestTimer() {

        VideoCallLog.banner("startModifyRequestTimer");

        if (VideoCallFeature.isChnUX()) {
            startTimer(EVENT_MODIFY_REQUEST_TIMEOUT, TIMER_40_SEC);
        }
    }

    private void startModifyReceiveTimer() {

        // With support_tphone on and TPhone mode set, no receive timer is armed, so the receive
        // banner stays until the call state changes.
        if (InCallUIFeature.hasFeature("support_tphone")
                && InCallUISystemDB.isTPhoneMode()) {
            VideoCallLog.banner("startModifyReceiveTimer cancel due to isTPhoneMode.");
        } else if (VideoCallFeature.CONCEPT_USA_CDMA()) {
            startTimer(EVENT_MODIFY_RECEIVED, TIMER_55_SEC);
        } else if (VideoCallFeature.CONCEPT_USA_ATT()) {
            startTimer(EVENT_MODIFY_RECEIVED, TIMER_12_SEC);
        } else if (VideoCallFeature.isJpnUX()) {
            startTimer(EVENT_MODIFY_RECEIVED, TIMER_30_SEC);
        } else {
            startTimer(EVENT_MODIFY_RECEIVED, TIMER_20_SEC);
        }
    }

    /**
     * Never replaces a pending message of the same event, so a second call with another delay is
     * ignored. The delay is in milliseconds.
     */
    public void startTimer(int event, int timerSecond) {

        if (mHandler == null)
            return;

        if (!mHandler.hasMessages(event)) {
            mHandler.sendEmptyMessageDelayed(event, timerSecond);
        }
    }

    /**
     * Unlike startTimer, this replaces any pending hide, so each call restarts the full 5 seconds.
     */
    private void startTimerToHideVideoBanner() {

        if (mHandler == null)
            return;

        if (mHandler.hasMessages(EVENT_VIDEO_BANNER_HIDE))
            cancelTimer(EVENT_VIDEO_BANNER_HIDE);

        mHandler.sendEmptyMessageDelayed(EVENT_VIDEO_BANNER_HIDE, VideoBanner.TIMER_5_SEC);
    }

    /**
     * Removes every queued message with this what code on mHandler.
     */
    public void cancelTimer(int event) {

        if (mHandler == null)
            return;

        if (mHandler.hasMessages(event))
            mHandler.removeMessages(event);
    }

    /**
     * On expiry, answers the pending modification with the call's current video state, and only
     * while the session modification state is 3.
     */
    private void expiredModifyReceiveTimer() {

        if (mPrimary == null)
            return;

        // session modification state 3: modify request received
        if (mPrimary.getSessionModificationState() != 3)
            return;

        ModifyCallUtils.sendSessionModifyResponse(mPrimary, mPrimary.getVideoState());

    }

    /**
     * Only reschedules an event that is already pending; when none is queued, nothing is started.
     */
    public void restartTimer(int event, int timerSecond) {

        if (mHandler == null)
            return;

        if (mHandler.hasMessages(event)) {
            cancelTimer(event);
            mHandler.sendEmptyMessageDelayed(event, timerSecond);
        }
    }

    /**
     * Same response as the receive expiry, but only while the session modification state is 1.
     */
    private void expiredModifyRequestTimer() {

        if (mPrimary == null)
            return;

        // session modification state 1: waiting for the response to a sent request
        if (mPrimary.getSessionModificationState() != 1)
            return;

        ModifyCallUtils.sendSessionModifyResponse(mPrimary, mPrimary.getVideoState());
    }

}
