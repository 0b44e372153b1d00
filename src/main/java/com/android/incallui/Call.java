/*
 * Mirrors one android.telecom.Call for the in-call UI. The constructor copies the Telecom state
 * once and then registers a Telecom callback, and each callback event leads into update().
 * update() re-reads the Telecom call through updateFromTelecomCall, which turns Telecom states
 * into local State codes and refreshes capabilities, child ids, extras, video state and
 * feature-driven data such as the number locator. Changes then reach the shared CallList
 * singleton, either directly for disconnects and account selection or through CallUpdateUtil,
 * which calls back into updateRightNow. A session modification state tracks video upgrade and
 * downgrade requests, and video-state refreshes can clear it; an answer-in-progress flag holds
 * back refreshes while the call is still incoming.
 */
package com.android.incallui;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telecom.DisconnectCause;
import android.telecom.GatewayInfo;
import android.telecom.InCallService;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.VideoProfile;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.android.contacts.common.compat.telecom.TelecomManagerCompat;
import com.android.incallui.operator.chn.PNLUtils;
import com.android.incallui.operator.chn.PhoneNumberLocatorServerMgr;
import com.android.incallui.operator.chn.SpamCallServiceMgr;
import com.android.incallui.smartcall.SmartCallUtil;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.CallUpdateUtil;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.InCallLog;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.InCallUtilsMultiSIM;
import com.android.incallui.util.ModifyCallUtils;
import com.android.incallui.util.MultiCallUtils;
import com.android.incallui.util.NameNumberUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.SecCallExtraUtils;
import com.android.incallui.util.TelecomCallUtil;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.VideoCallAdapter;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.VideoDetails;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.vt.manager.VideoCallManager;
import com.samsung.android.feature.SemGateConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Describes a single call and its state.
 */
public final class Call implements CallUpdateUtil.UpdateCallback {

    /**
     * Ids are the simple class name, an underscore and the static counter's value, so the first
     * call built is Call_0 and the next is Call_1; areSame and CallList lookups compare calls by
     * this id.
     */
    private static final String ID_PREFIX = Call.class.getSimpleName() + "_";
    private static int sIdCounter = 0;
    /**
     * Built with a back reference to this call; its update() runs on every Telecom refresh, so it
     * must exist before the constructor's first updateFromTelecomCall.
     */
    private final SecCall mSecCall;

    /**
     * Every Telecom event except destruction ends in update(), which re-reads the whole Telecom
     * call, so each handler's arguments are only logged and never stored.
     */
    private final android.telecom.Call.Callback mTelecomCallCallback =
            new android.telecom.Call.Callback() {
                @Override
                public void onCallDestroyed(android.telecom.Call call) {
                    StringBuilder tlog = new StringBuilder("TelecomCallCallback - onCallDestroyed,");
                    // Unregistering from inside the callback stops any further events for the
                    // destroyed Telecom call from reaching this object.
                    call.unregisterCallback(this);
                    unregisterNsriSecureContentObserver();
                    if (getVideoCall() != null) {
                        tlog.append(", unregisterCallback");
                        getVideoCall().unregisterCallback(mVideoCallCallback);
                    }
                    tlog.append(", " + call);
                    InCallLog.telecom(mId, tlog.toString());
                }

                @Override
                public void onCannedTextResponsesLoaded(android.telecom.Call call,
                        List<String> cannedTextResponses) {
                    InCallLog.telecom(mId, "TelecomCallCallback - onCannedTextResponsesLoaded, "
                            + call + " cannedTextResponses=" + cannedTextResponses);
                    update();
                }

                @Override
                public void onChildrenChanged(android.telecom.Call call,
                        List<android.telecom.Call> children) {
                    InCallLog.telecom(mId, "TelecomCallCallback - onChildrenChanged, " + call
                            + " children=" + children);
                    update();
                }

                @Override
                public void onConferenceableCallsChanged(android.telecom.Call call,
                        List<android.telecom.Call> list) {
                    InCallLog.telecom(mId, "TelecomCallCallback - onConferenceableCallsChanged, " + call);
                    update();
                }

                @Override
                public void onDetailsChanged(android.telecom.Call call,
                        android.telecom.Call.Details details) {
                    // When InCallUtils refuses the refresh, the change is only logged, and the
                    // mirrored fields stay as they were until another event triggers update().
                    boolean canUpdate = InCallUtils.canUpdateDetailsChanged(call);
                    InCallLog.telecom(mId, "TelecomCallCallback - onDetailsChanged, canUpdate : " + canUpdate);
                    if (canUpdate) {
                        update();
                    }
                }

                @Override
                public void onParentChanged(android.telecom.Call call,
                        android.telecom.Call parent) {
                    InCallLog.telecom(mId, "TelecomCallCallback - onParentChanged, " + call
                            + " newParent=" + parent);
                    update();
                }

                @Override
                public void onPostDialWait(android.telecom.Call call,
                        String remainingPostDialSequence) {
                    InCallLog.telecom(mId, "TelecomCallCallback - onPostDialWait, " + call
                            + ", remainingPostDialSequence=" + remainingPostDialSequence);
                    update();
                }

                @Override
                public void onStateChanged(android.telecom.Call call, int newState) {
                    InCallLog.telecom(mId, "TelecomCallCallback - onStateChanged, newState="
                            + newState + ", " + call);
                    update();
                }

                @Override
                public void onVideoCallChanged(android.telecom.Call call, InCallService.VideoCall videoCall) {
                    StringBuilder tlog = new StringBuilder("TelecomCallCallback - onVideoCallChanged");
                    if (call != null) {
                        tlog.append(", VideoState=" + VideoProfile.videoStateToString(call.getDetails().getVideoState())
                                + ", VideoCall=" + videoCall);
                        if (videoCall != null && mVideoCallCallback != null) {
                            videoCall.registerCallback(mVideoCallCallback);
                            tlog.append(", registerCallback");
                            // Runs before update(), so it sees the mirrored local state from
                            // before this event, while isVideoCall already reads the new Telecom
                            // video state.
                            fireVideoCallChanged();
                        }
                    }
                    InCallLog.telecom(mId, tlog.toString());
                    update();
                }
            };
    private final android.telecom.Call mTelecomCall;
    private final ConfCall mConfCall;
    private final CallDetails mCallDetails;
    private final String mId;
    /**
     * Holds local State codes. The constructor's first updateFromTelecomCall replaces this start
     * value with the translated Telecom state.
     */
    private int mState = android.telecom.Call.STATE_NEW;
    /**
     * Cached only so that updateFromTelecomCall can log a change; can() reads the live
     * capabilities from Telecom instead.
     */
    private int mCallCapabilities = 0;
    private DisconnectCause mDisconnectCause;

    /**
     * The time this call was created.
     */
    private long mCreationTimeMillis;

    /**
     * Recorded connect time for this call, used for logging.
     */
    private long mConnectTimeMillis;
    /**
     * Rebuilt from the Telecom children on every refresh, so changes made through
     * setSelfChildCallIds or clearSelfChildCallIds last only until the next update.
     * getChildCallIds returns this list itself.
     */
    private final List<String> mChildCallIds = new ArrayList<>();
    /**
     * Last handle seen; updateFromTelecomCall compares against it so that the emergency check runs
     * only when the handle changes.
     */
    private Uri mHandle;
    private String mChildNumber;
    private String mLastForwardedNumber;
    private String mCallSubject;
    private PhoneAccountHandle mPhoneAccountHandle;
    private int mVideoState = VideoProfile.STATE_AUDIO_ONLY;
    /**
     * OR of every non-audio video state seen since the call last became audio-only. For example,
     * bidirectional (3) and then transmit-only (1) leave 3, and audio-only (0) resets it to 0.
     */
    private int mVideoModifyHistory = VideoProfile.STATE_AUDIO_ONLY;    // VT
    /**
     * OR of every video state ever mirrored and never reset, so a call that was once bidirectional
     * keeps 3 even after going back to audio.
     */
    private int mVideoStateHistory = VideoProfile.STATE_AUDIO_ONLY;
    private boolean mIsEmergencyCall;
    private boolean mIsCallSubjectSupported;
    private boolean mIncomingDirection = false;
    private VideoCallAdapter mVideoCallAdapter;
    /**
     * Created lazily the first time Telecom reports a VideoCall and kept for this object's life;
     * onVideoCallChanged attaches the same instance to later VideoCall objects.
     */
    private InCallVideoCallCallback mVideoCallCallback;    // VT
    /**
     * Holds a SessionModificationState code; it starts at 0 (NO_REQUEST) and is assigned only
     * inside setSessionModificationState.
     */
    private int mSessionModificationState;
    /**
     * Video state the peer asked for, set by setRequestedVideoState when an upgrade request is
     * received.
     */
    private int mRequestedVideoState = VideoProfile.STATE_AUDIO_ONLY;
    /**
     * Video state this side asked for; checkAndClearSessionModificationState treats reaching it
     * while WAITING_FOR_RESPONSE as acceptance.
     */
    private int mRequestingVideoState = VideoProfile.STATE_AUDIO_ONLY;
    private LogState mLogState = new LogState();
    private boolean mEmergencyCallUpdateState = false;
    /**
     * A negative value means not yet computed. getPhoneId and getPhoneType fill these lazily and
     * keep any non-negative result.
     */
    private int mPhoneId = -1;
    private int mPhoneType = -1;

    private boolean mRttCall = false;
    private boolean mIsRttChatMinimised = false;
    private boolean mIsRttHidden = false;
    private boolean wasPreviousRttCall = false;
    private int mRttSessionId;
    private String mPhoneNumberLocator;
    private boolean mSmartCallIsSearching = false;
    private boolean mIsSmartCallLogInfoUpdated = false;

    /**
     * Set by startProgressingAnswerCall; while true, update() ignores Telecom refreshes that still
     * report an incoming state.
     */
    private boolean mProgressingAnswerCall = false;

    private boolean mIsQueryStarted;
    private int mCameraEffect = 0;
    private int mEndGradientDefaultColor;
    private int mStartGradientDefaultColor;

    /**
     * Receives this call in update() and later calls updateRightNow, which passes the notification
     * on to CallList.
     */
    private CallUpdateUtil mUpdateUtil = new CallUpdateUtil("Call", this);
    private int mShowMessageVoiceFromVideo = 0;

    private boolean mShowToastAsConnectVoice = false;

    private Uri mAgifUri = null;
    private Uri mAgifUriFromIntent = null;
    private String mAgifPackageNameFromIntent = null;
    private Uri mLastSentAgifUri = null;
    private String mLastSentAgifPackageName = null;
    private boolean mIsAgifFromDialer = false;
    private File mAgifImageFile = null;

    /**
     * The Handler is made on the thread that constructs this call, so that thread needs a Looper.
     * When the feature is on and the setting reads enabled, it tells the call list to refresh and,
     * for a bidirectional video call, requests a change to audio-only (0).
     */
    private ContentObserver mNsriSecureContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (InCallUIFeature.hasFeature("support_nsri_secure")) {
                boolean isChecked = InCallUISystemDB.isNsriSecureCallMode();
                if (isChecked) {
                    InCallPresenter.getInstance().sendCallListChangedEvent();
                    // Compares the raw video state, paused bit included, so a paused bidirectional
                    // call (3 plus paused 4, which is 7) does not match and sends no request.
                    if (getVideoState() == VideoProfile.STATE_BIDIRECTIONAL) {
                        // Request a change to a voice call.
                        ModifyCallUtils.sendSessionModifyRequest(0);
                    }
                }
            }
        }
    };

    /**
     * Wall-clock time taken in the constructor, after the first Telecom copy and callback
     * registration.
     */
    private long mTimeAddedMs;

    public boolean isEpdgCall() {
        // Read from the live Telecom call through the extras helper on each call; nothing is
        // cached.
        return SecCallExtraUtils.getIsEpdgCall(mTelecomCall);
    }

    /**
     * The helpers are built before the first updateFromTelecomCall because that refresh calls into
     * SecCall, CallDetails, ConfCall and the video adapter. The Telecom callback is registered
     * only after the initial copy, so events reach a fully set up object.
     */
    public Call(android.telecom.Call telecomCall) {
        mTelecomCall = telecomCall;
        // Post-increment, so the first call gets counter value 0 and the counter then moves on by
        // one.
        mId = ID_PREFIX + Integer.toString(sIdCounter++);
        mSecCall = new SecCall(this);
        mCallDetails = new CallDetails(this);
        mConfCall = new ConfCall(this);
        mVideoCallAdapter = new VideoCallAdapter(this);

        updateFromTelecomCall();
        updateFromIntentExtras();

        mTelecomCall.registerCallback(mTelecomCallCallback);
        registerNsriSecureContentObserver();

        mTimeAddedMs = System.currentTimeMillis();

        resetInCallUIFeature();
    }

    /**
     * May rebuild the global feature set twice. A non-empty fake sales code rebuilds features with
     * that code and then rebuilds video features; a fake smart-call flag rebuilds again with a
     * null code and that flag. With neither present, nothing changes.
     */
    public void resetInCallUIFeature() {
        if (!TextUtils.isEmpty(mSecCall.getFakeSalesCode())) {
            Log.d(this, "mSecCall.getFakeSalesCode(): " + mSecCall.getFakeSalesCode(), true);
            InCallUIFeature.makeFeature(InCallApp.getInstance().getApplicationContext(),
                    mSecCall.getFakeSalesCode(), false);
            VideoCallFeature.makeFeature();
        }
        if (mSecCall.getFakeSmartCallFeature()) {
            Log.d(this, "mSecCall.getFakeSmartCallFeature(): " + mSecCall.getFakeSmartCallFeature(),
                    true);
            InCallUIFeature.makeFeature(InCallApp.getInstance().getApplicationContext(), null,
                    mSecCall.getFakeSmartCallFeature());
        }
    }

    /**
     * Treats two nulls as the same and a single null as different; otherwise it compares ids, so
     * two wrappers with equal ids count as one call.
     */
    public static boolean areSame(Call call1, Call call2) {
        if (call1 == null && call2 == null) {
            return true;
        } else if (call1 == null || call2 == null) {
            return false;
        } else {
            return call1.getId().equals(call2.getId());
        }
    }

    /**
     * Runs from setVideoState before mVideoState is overwritten, so oldVideoState is the previous
     * mirrored state and currentVideoState is the new unpaused one. When the two are equal,
     * nothing is cleared.
     */
    private void checkAndClearSessionModificationState() {
        int oldVideoState = mVideoState;
        int currentVideoState = getUnPausedVideoState();

        if (oldVideoState != currentVideoState) {
            // A received upgrade request is dropped once the video state moves on its own. Under
            // the feature flag, going from video (3) to audio-only (0) while the peer's request
            // was video (3) sends an audio-only response (0) instead of simply clearing.
            if (mSessionModificationState == SessionModificationState.RECEIVED_UPGRADE_TO_VIDEO_REQUEST) {
                if (InCallUIFeature.hasFeature("us_volte_ui")
                        && VideoProfile.isVideo(oldVideoState)
                        && VideoProfile.isAudioOnly(currentVideoState)
                        && VideoProfile.isVideo(mRequestedVideoState)) {
                    VideoCallLog.modify(mId + " clear modification state : " + "maybe canceled requested updade, but respond as AUDIO only");
                    ModifyCallUtils.sendSessionModifyResponse(this, 0);
                } else {
                    VideoCallLog.modify(mId + " clear modification state : " + "maybe canceled requested updade");
                    setSessionModificationState(SessionModificationState.NO_REQUEST);
                }
            }

            // An outgoing request counts as accepted when the new state equals what was requested;
            // for example, requesting 3 and then seeing 3 resets the state to NO_REQUEST.
            if (mSessionModificationState == SessionModificationState.WAITING_FOR_RESPONSE
                    && getRequestingVideoState() == currentVideoState) {
                VideoCallLog.modify(mId + " clear modification state : " + "maybe accepted upgrade request");
                setSessionModificationState(SessionModificationState.NO_REQUEST);
            }
        }
    }

    private String getStringOfCallCapabilities() {
        // Reads the live Telecom capabilities rather than mCallCapabilities; it is used only to
        // build log text.
        return android.telecom.Call.Details.capabilitiesToString(mTelecomCall.getDetails().getCallCapabilities());
    }

    private void registerNsriSecureContentObserver() {
        if (InCallUIFeature.hasFeature("support_nsri_secure")) {
            // The observer watches the setting and its descendants, and it is only unregistered
            // when Telecom destroys the call.
            InCallApp.getInstance().getApplicationContext()
                    .getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("nsri_secure_call_mode"),
                    true,
                    mNsriSecureContentObserver);
        }
    }

    /**
     * Strips the paused bit first, so paused bidirectional (7) is recorded as 3.
     * mVideoModifyHistory is updated before the session check, and mVideoState is assigned after
     * it because the check needs the previous value.
     */
    private void setVideoState() {
        int currentVideoState = getUnPausedVideoState();

        if (currentVideoState != VideoProfile.STATE_AUDIO_ONLY) {
            mVideoModifyHistory |= currentVideoState;
        } else {
            mVideoModifyHistory = VideoProfile.STATE_AUDIO_ONLY;
        }

        checkAndClearSessionModificationState();
        mVideoState = currentVideoState;
        mVideoStateHistory |= mVideoState;
    }

    /**
     * A null call maps to INVALID. A dialing call whose extras mark a redial becomes REDIALING
     * instead of DIALING. CONFERENCED is not decided here but in getState, from the parent link.
     */
    private static int translateState(android.telecom.Call call) {
        if (call == null) {
            return State.INVALID;
        } else if (call.getState() == android.telecom.Call.STATE_DIALING
                && SecCallExtraUtils.getIsRedialCall(call)) {
            Log.d("CallUI", "translate state REDIALING");
            return State.REDIALING;
        } else {
            return translateState(call.getState());
        }
    }

    /**
     * Telecom states without a case map to INVALID. This mapping never yields IDLE, CALL_WAITING,
     * CONFERENCED or BLOCKED; those reach mState only through other paths such as setState callers
     * or getState's overrides.
     */
    private static int translateState(int state) {
        int callState = State.INVALID;
        switch (state) {
            case android.telecom.Call.STATE_ACTIVE:
                callState = State.ACTIVE;
                break;
            case android.telecom.Call.STATE_CONNECTING:
                callState = State.CONNECTING;
                break;
            case android.telecom.Call.STATE_DIALING:
                // When the gate config is enabled, the dialing and disconnected cases also write a
                // fixed marker string to the log; the returned state is unaffected.
                if (SemGateConfig.isGateEnabled()) {
                    Log.i("GATE", "<GATE-M>CALL_MO_ALERT_IND</GATE-M>", true);
                }
                callState = State.DIALING;
                break;
            case android.telecom.Call.STATE_DISCONNECTED:
                if (SemGateConfig.isGateEnabled()) {
                    Log.i("GATE", "<GATE-M>DISCONNECT_CALL</GATE-M>", true);
                }
                callState = State.DISCONNECTED;
                break;
            case android.telecom.Call.STATE_HOLDING:
                callState = State.ONHOLD;
                break;
            case android.telecom.Call.STATE_NEW:
                callState = State.NEW;
                break;
            case android.telecom.Call.STATE_RINGING:
                callState = State.INCOMING;
                break;
            case android.telecom.Call.STATE_SELECT_PHONE_ACCOUNT:
                callState = State.SELECT_PHONE_ACCOUNT;
                break;
            case android.telecom.Call.STATE_DISCONNECTING:
                callState = State.DISCONNECTING;
                break;
        }
        return callState;
    }

    private void unregisterNsriSecureContentObserver() {
        // Guarded by the same feature flag as registration, so it only removes an observer that
        // could have been registered.
        if (InCallUIFeature.hasFeature("support_nsri_secure")) {
            InCallApp.getInstance().getApplicationContext().getContentResolver()
                    .unregisterContentObserver(mNsriSecureContentObserver);
        }
    }

    /**
     * Refreshes the call from Telecom and notifies the call list.
     */
    private void update() {
        // While an answer is in progress and the call is still incoming, ignore updates from
        // Telecom.

        if (mProgressingAnswerCall) {
            // Checks the live Telecom state because mState hasn't been refreshed yet. Once Telecom
            // leaves the incoming states, the flag is cleared and this refresh goes ahead.
            if (State.isIncoming(translateState(mTelecomCall))) {
                InCallLog.flow(mId, "update - ignored, because answer call is progressing ");
                return;
            }

            // Now that forward progress has been made, clear this state and resume updates from
            // Telecom.
            mProgressingAnswerCall = false;
        }

        // getState applies the CONFERENCED and DISCONNECTING overrides, so this comparison sees
        // the same state that listeners see.
        int oldState = getState();
        updateFromTelecomCall();
        // Three routes: a new move into DISCONNECTED goes straight to CallList.onDisconnect;
        // leaving SELECT_PHONE_ACCOUNT goes straight to onUpdate; everything else, including
        // repeat refreshes of an already disconnected call, goes through mUpdateUtil and so to
        // updateRightNow.
        if (oldState != getState() && getState() == State.DISCONNECTED) {
            CallList.getInstance().onDisconnect(this);
        } else if (oldState == State.SELECT_PHONE_ACCOUNT && oldState != getState()) {
            CallList.getInstance().onUpdate(this);
        } else {
            mUpdateUtil.update(this);
        }
    }

    /**
     * Updates whether this is an emergency call.
     */
    private void updateEmergencyCallState() {
        // Called only when the handle changes. Because mHandle starts null, a call whose handle is
        // still null keeps the default false.
        mIsEmergencyCall = TelecomCallUtil.isEmergencyCall(mTelecomCall);
    }

    /**
     * Runs once, from the constructor. Each non-empty sticker value from the intent extras fills
     * both the from-intent field and the last-sent field; a missing or empty value leaves both
     * null.
     */
    private void updateFromIntentExtras() {
        if (InCallUIFeature.hasFeature("agif_call_service")) {
            Bundle intentExtras = getIntentExtras();

            if (intentExtras != null) {
                String agifUri = intentExtras.getString("stickerUri");
                if (!TextUtils.isEmpty(agifUri)) {
                    Log.d(this, "updateFromIntentExtras stickerUri:" + agifUri);
                    setAgifUriFromIntent(Uri.parse(agifUri));
                    setLastSentAgifUri(Uri.parse(agifUri));
                }

                String agifPackageName = intentExtras.getString("stickerPackageName");
                if (!TextUtils.isEmpty(agifPackageName)) {
                    Log.d(this, "updateFromIntentExtras stickerPackageName:" + agifPackageName);
                    setAgifPackageNameFromIntent(agifPackageName);
                    setLastSentAgifPackageName(agifPackageName);
                }
            }
        }
    }

    /**
     * Copies the current state of the Telecom call into this call.
     */
    private void updateFromTelecomCall() {
        Log.d(this, "updateFromTelecomCall: " + mTelecomCall, true);
        int newState = translateState(mTelecomCall);
        // Under this flag, while CallList holds a conference, a call already marked IDLE keeps
        // IDLE and its old disconnect cause even though Telecom now reports disconnected.
        if (InCallUIFeature.hasFeature("vzw_volte_ui_conf")
                && CallList.getInstance().hasConferenceCall()
                && mState == State.IDLE
                && newState == State.DISCONNECTED) {
            Log.d(this, "updateFromTelecomCall skip update ", true);
        } else {
            // BLOCKED is sticky: after blockCall, later Telecom states and disconnect causes are
            // not copied in. getState still returns CONFERENCED if a parent appears.
            if (mState != State.BLOCKED) {
                setState(newState);
                setDisconnectCause(mTelecomCall.getDetails().getDisconnectCause());
            }
        }

        // Capabilities are copied only when they differ, and the new set is logged.
        if (mCallCapabilities != mTelecomCall.getDetails().getCallCapabilities()) {
            mCallCapabilities = mTelecomCall.getDetails().getCallCapabilities();
            InCallLog.call(mId, "updateFromTelecomCall - changed, "
                    + getStringOfCallCapabilities());
        }
        if (mSecCall != null) {
            mSecCall.update();
        }
        // The video callback is made the first time a VideoCall exists. A conferenced call, by
        // getState's parent check, has its video adapter paused on every refresh.
        if (getVideoCall() != null) {
            if (mVideoCallCallback == null) {
                InCallLog.call(mId, "updateFromTelecomCall - registerCallback : Create InCallVideoCallCallback");
                mVideoCallCallback = new InCallVideoCallCallback(this);
                getVideoCall().registerCallback(mVideoCallCallback);
            }

            if (getState() == State.CONFERENCED) {
                mVideoCallAdapter.onPause();
            }
        }

        // Rebuilds the child id list from scratch on every refresh by looking up each non-null
        // Telecom child in CallList; two children registered as Call_3 and Call_5 give [Call_3,
        // Call_5].
        mChildCallIds.clear();
        int childCallCount = mTelecomCall.getChildren().size();
        for (int i = 0; i < childCallCount; i++) {
            if (mTelecomCall.getChildren().get(i) != null) {
                mChildCallIds.add(CallList.getInstance().getCallByTelecomCall(
                        mTelecomCall.getChildren().get(i)).getId());
            }
        }

        // Runs after the child ids are rebuilt.
        mConfCall.updatePreviousParentId();

        // The locator is computed only while the raw state is INCOMING, CALL_WAITING or DIALING.
        // countryCode holds the full number from getNumber. When roaming under the country-code
        // flag, a country-code locator is used; otherwise an activated locator is set at once, or
        // set from the bind listener once its server connects.
        if (InCallUIFeature.hasFeature("phone_number_locator")
                && (mState == State.INCOMING || mState == State.CALL_WAITING || mState == State.DIALING)) {
            final int phoneId = InCallUtilsMultiSIM.getPhoneId(this);
            String countryCode = getNumber();

            if (InCallUIFeature.hasFeature("ctc_country_code_locator")
                    && PNLUtils.checkRoamingCondition(phoneId)) {
                setPhoneNumberLocator(PNLUtils.getCountryCodeLocator(countryCode, phoneId));

            } else if (PNLUtils.isPhoneNumberLocatorActivited()) {
                if (InCallUIFeature.hasFeature("phone_number_locator_tencent")) {
                    if (PhoneNumberLocatorServerMgr.getInstance().isServiceConnected()) {
                        setPhoneNumberLocator(PNLUtils.getPhoneNumberLocator(countryCode));
                    } else {
                        PNLUtils.bindTencentPLNServer(new PhoneNumberLocatorServerMgr.IBindServerListener() {
                            @Override
                            public void onServiceConnected() {
                                setPhoneNumberLocator(PNLUtils.getPhoneNumberLocator(countryCode));
                            }
                        });
                    }
                } else {
                    setPhoneNumberLocator(PNLUtils.getPhoneNumberLocator(countryCode));
                }
            }
        }

        // While the spam feature is on and the service is not connected, every refresh asks for a
        // bind, except in emergency or ultra power saving mode.
        if (InCallUIFeature.hasFeature("support_spam_call") && SmartCallUtil.isSpamEnable()) {
            // check and request bind spam service for spam check.
            boolean isDisabledServiceBind =
                    PhoneModeUtils.isEmergencyMode() || PhoneModeUtils.isUltraPowerSavingMode();
            if (!SpamCallServiceMgr.getInstance().isServiceConnected() && !isDisabledServiceBind) {
                SpamCallServiceMgr.getInstance().callIntent();  // bind in advance
            }
        }

        // Update log state config
        mLogState.conferencedCalls = Math.max(childCallCount, mLogState.conferencedCalls);
        // The log's conferencedCalls only grows, keeping the largest child count seen (3 children
        // and later 2 leaves 3). Extras may be null or unreadable; updateFromCallExtras then only
        // logs.
        updateFromCallExtras(getExtras());

        // Runs after the extras are applied, and it may clear the session modification state
        // through checkAndClearSessionModificationState.
        setVideoState();
        final Uri handle = mTelecomCall.getDetails().getHandle();
        final boolean handleChanged = !Objects.equals(mHandle, handle);
        if (handleChanged) {
            mHandle = handle;
            updateEmergencyCallState();
        }
        // Call-subject support is re-read only when the account handle changes and the account
        // resolves. A null handle or an unresolved account leaves the previous flag in place.
        PhoneAccountHandle phoneAccountHandle = mTelecomCall.getDetails().getAccountHandle();
        final boolean phoneAccountChanged =
                !Objects.equals(mPhoneAccountHandle, phoneAccountHandle);
        if (phoneAccountChanged) {
            mPhoneAccountHandle = phoneAccountHandle;
            if (mPhoneAccountHandle != null) {
                PhoneAccount account = TelecomManagerCompat.getPhoneAccount(
                        InCallPresenter.getInstance().getTelecomManager(), mPhoneAccountHandle);
                if (account != null) {
                    mIsCallSubjectSupported = account.hasCapabilities(
                            PhoneAccount.CAPABILITY_CALL_SUBJECT);
                }
            }
        }
    }

    /**
     * Any key lookup makes the Bundle read its contents, so this probe surfaces a Bundle that
     * cannot be read. Only IllegalArgumentException is caught; that case returns true and
     * updateFromCallExtras then skips the extras.
     */
    protected boolean areCallExtrasCorrupted(Bundle extras) {
        try {
            extras.containsKey("android.telecom.extra.CHILD_ADDRESS");
            return false;
        } catch (IllegalArgumentException e) {
            Log.e(this, "CallExtras is corrupted, ignoring exception", e);
            return true;
        }
    }

    public void blockCall() {
        // Rejects without a text message and then sets BLOCKED, which updateFromTelecomCall keeps
        // from then on.
        mTelecomCall.reject(false, null);
        setState(State.BLOCKED);
    }

    //Check all capabilities are there
    public boolean can(int query) {
        // The result is true only when every bit of query but merge is in the live capabilities (see the
        // return line) and no rule below vetoes it. For example, query HOLD|SUPPORT_HOLD (3)
        // against capabilities HOLD (1) fails, since 1 & 3 is 1. A merge is refused when there are
        // no conferenceable calls and the merge bit is absent. SUPPORT_HOLD is refused when VoLTE
        // hold is unsupported. HOLD is refused under feature_lgt, under vzw_volte_ui on the PS
        // domain, and for video calls under the listed US concepts.
        int setCapabilities = mTelecomCall.getDetails().getCallCapabilities();
        boolean ret;

        // Merging needs conferenceable calls or the merge capability.
        ret = !(((query & android.telecom.Call.Details.CAPABILITY_MERGE_CONFERENCE) != 0)
                        && mTelecomCall.getConferenceableCalls().isEmpty()
                        && ((setCapabilities & android.telecom.Call.Details.CAPABILITY_MERGE_CONFERENCE) == 0))
                && !((android.telecom.Call.Details.CAPABILITY_SUPPORT_HOLD == (query & android.telecom.Call.Details.CAPABILITY_SUPPORT_HOLD)
                            && !InCallUtils.canSupportHoldForVoLTE())
                        || (android.telecom.Call.Details.CAPABILITY_HOLD == (query & android.telecom.Call.Details.CAPABILITY_HOLD)
                            && (InCallUIFeature.hasFeature("feature_lgt")
                                || (InCallUIFeature.hasFeature("vzw_volte_ui") && CallTypeUtils.isPSDomain())
                                || ((VideoCallFeature.CONCEPT_USA_VZW()
                                        || VideoCallFeature.CONCEPT_USA_CCT()
                                        || VideoCallFeature.CONCEPT_USA_CHA())
                                    && isVideoCall()))));
        // Even when the general checks pass, under this conference feature a merge query fails if
        // CallList's background or active call is marked as a voice party call in its extras.
        // Queries without the merge bit are not affected by this step.
        if (ret && InCallUIFeature.hasFeature("ims_voice_conference_kddi")) {
            if ((android.telecom.Call.Details.CAPABILITY_MERGE_CONFERENCE == (query & android.telecom.Call.Details.CAPABILITY_MERGE_CONFERENCE))) {
                Call backgroundCall = CallList.getInstance().getBackgroundCall();
                Call foregroundCall = CallList.getInstance().getActiveCall();
                if ((backgroundCall != null && SecCallExtraUtils.getIsVoicePartyCall(backgroundCall))
                        || (foregroundCall != null && SecCallExtraUtils.getIsVoicePartyCall(foregroundCall))) {
                    return false;
                }
            }
        }
        // The merge bit is removed from the required mask because its rule was settled above. For
        // example, with HOLD 1 and MERGE_CONFERENCE 4, query 5 against capabilities 1 with one
        // conferenceable call gives required 1, and 1 & 1 is 1, so it passes unless a hold rule
        // refused it.
        int required = query & ~android.telecom.Call.Details.CAPABILITY_MERGE_CONFERENCE;
        return ret && (required == (setCapabilities & required));
    }

    public void cancelModifyRequestDummy() {
        // CallList is notified only when CallDetails reports that the dummy request was actually
        // cancelled.
        if (mCallDetails.cancelModifyRequestDummy()) {
            CallList.getInstance().onUpdate(this);
        }
    }

    /**
     * Resets the requested and requesting video states.
     */
    public void clearModifyProgressingVideoState() {
        // After this reset, the acceptance check in checkAndClearSessionModificationState matches
        // a WAITING_FOR_RESPONSE request only on a change to audio-only (0).
        VideoCallLog.modify(mId + " clearModifyProgressingVideoState");
        mRequestedVideoState = VideoProfile.STATE_AUDIO_ONLY;
        mRequestingVideoState = VideoProfile.STATE_AUDIO_ONLY;   // VT
    }

    public void clearSelfChildCallIds() {
        // Lasts only until the next updateFromTelecomCall, which clears the list and rebuilds it
        // from the Telecom children.
        mChildCallIds.clear();
    }

    public void fireVideoCallChanged() {
        // Fires only for a video call whose getState is ACTIVE, so conferenced calls and calls
        // shown as DISCONNECTING are skipped.
        if (isVideoCall() && getState() == State.ACTIVE) {
            VideoCallManager.getInstance().fireVideoCallChanged(this);
        }
    }

    public PhoneAccountHandle getAccountHandle() {
        return mTelecomCall.getDetails().getAccountHandle();
    }

    public File getAgifImageFile() {
        return mAgifImageFile;
    }

    public String getAgifPackageNameFromIntent() {
        return mAgifPackageNameFromIntent;
    }

    public Uri getAgifUri() {
        return mAgifUri;
    }

    public Uri getAgifUriFromIntent() {
        return mAgifUriFromIntent;
    }

    public CallDetails getCallDetails() {
        return mCallDetails;
    }

    public String getCallSubject() {
        return mCallSubject;
    }

    public int getCameraEffect() {
        return mCameraEffect;
    }

    public List<String> getCannedSmsResponses() {
        return mTelecomCall.getCannedTextResponses();
    }

    public List<String> getChildCallIds() {
        return mChildCallIds;
    }

    public String getChildNumber() {
        return mChildNumber;
    }

    public String getCnapName() {
        // Null-safe: without a Telecom call it returns null, and getCnapNamePresentation returns
        // -1.
        return mTelecomCall == null ? null :
                getTelecomCall().getDetails().getCallerDisplayName();
    }

    public int getCnapNamePresentation() {
        return mTelecomCall == null ? -1 :
                mTelecomCall.getDetails().getCallerDisplayNamePresentation();
    }

    public ConfCall getConfCall() {
        return mConfCall;
    }

    /**
     * Returns the time stored by setConnectTimeForLogging, unlike getConnectTimeMillis, which
     * reads Telecom live.
     */
    public long getConnectTimeForLogging() {
        return mConnectTimeMillis;
    }

    public long getConnectTimeMillis() {
        return mTelecomCall.getDetails().getConnectTimeMillis();
    }

    public long getCreationTime() {
        return mCreationTimeMillis;
    }

    public DisconnectCause getDisconnectCause() {
        // The stored cause is returned only while the raw mState is DISCONNECTED or IDLE; in any
        // other state each call returns a new UNKNOWN cause.
        return (mState == State.DISCONNECTED ||
                mState == State.IDLE) ? mDisconnectCause : new DisconnectCause(
                android.telecom.DisconnectCause.UNKNOWN);
    }

    public int getDomain() {
        return mCallDetails.getDomain();
    }

    public boolean getEmergencyCallUpdateState() {
        return mEmergencyCallUpdateState;
    }

    public Bundle getExtras() {
        // Null-safe, unlike the other getters that read mTelecomCall.getDetails() directly.
        return mTelecomCall == null ? null : mTelecomCall.getDetails().getExtras();
    }

    public GatewayInfo getGatewayInfo() {
        return mTelecomCall.getDetails().getGatewayInfo();
    }

    public int[] getGradientDefaultColor() {
        // Both stored colors must be non-zero; if either is 0, such as right after construction,
        // the GraphicResourceUtils defaults are returned.
        if (mStartGradientDefaultColor != 0 && mEndGradientDefaultColor != 0) {
            return new int[]{mStartGradientDefaultColor, mEndGradientDefaultColor};
        } else {
            return GraphicResourceUtils.getGradientDefaultColors();
        }
    }

    public Uri getHandle() {
        // Reads the live handle, which can differ from mHandle until the next refresh.
        return mTelecomCall == null ? null :
            mTelecomCall.getDetails().getHandle();
    }

    public String getId() {
        return mId;
    }

    public Bundle getIntentExtras() {
        return mTelecomCall.getDetails().getIntentExtras();
    }

    public boolean getIsAgifFromDialer() {
        return mIsAgifFromDialer;
    }

    public String getLastForwardedNumber() {
        return mLastForwardedNumber;
    }

    public String getLastSentAgifPackageName() {
        return mLastSentAgifPackageName;
    }

    public Uri getLastSentAgifUri() {
        return mLastSentAgifUri;
    }

    public LogState getLogState() {
        return mLogState;
    }

    public int getMessageVoiceFromVideo() {
        return mShowMessageVoiceFromVideo;
    }

    public int getModifyState() {
        // Delegates to CallDetails; isModifyDummy and isModifyProgressing both derive from this
        // value.
        return mCallDetails.getModifyState();
    }

    /**
     * Returns the number of this call.
     */
    public String getNumber() {
        return TelecomCallUtil.getNumber(mTelecomCall);
    }

    public int getNumberPresentation() {
        return mTelecomCall == null ? -1 :
                mTelecomCall.getDetails().getHandlePresentation();
    }

    public String getOutgoingCallMessage() {
        return SecCallExtraUtils.getOutgoingCallMessage(mTelecomCall);
    }

    /**
     * If this call has a parent, returns the parent call's ID, otherwise returns null.
     */
    public String getParentId() {
        // Returns null when there is no Telecom parent, and also when CallList holds no wrapper
        // for that parent.
        android.telecom.Call parent = mTelecomCall.getParent();

        if (parent != null) {
            Call parentCall = CallList.getInstance().getCallByTelecomCall(parent);
            if (parentCall != null) {
                return parentCall.getId();
            }
        }
        return null;
    }

    public int getPhoneId() {
        // Without the multi-SIM feature the id is 0. A negative result from the helper is stored
        // but still counts as not computed, so the next call asks again.
        if (mPhoneId >= 0) {
            return mPhoneId;
        } else {
            if (InCallUIFeature.hasFeature("feature_multisim")) {
                Log.d(this, "perf - getPhoneId: start", true);
                mPhoneId = InCallUtilsMultiSIM.getPhoneId(this);
                Log.d(this, "perf - getPhoneId: end", true);
            } else {
                mPhoneId = 0;
            }
            return mPhoneId;
        }
    }

    public String getPhoneNumberLocator() {
        return mPhoneNumberLocator;
    }

    public int getPhoneType() {
        // Same lazy cache as getPhoneId; a negative helper result is looked up again next time.
        if (mPhoneType >= 0) {
            return mPhoneType;
        } else {
            Log.d(this, "perf - getPhoneType: start", true);
            mPhoneType = InCallUtilsMultiSIM.getPhoneType(this);
            Log.d(this, "perf - getPhoneType: end", true);
            return mPhoneType;
        }
    }

    public String getRadNumber() {
        String radOriginalNumber = null;
        String number = getNumber();

        // Gives null unless roaming with a non-empty number. Under the first two feature flags
        // checked, incoming calls get a converted display number, and outgoing calls get the
        // original number from extras only when it was marked converted and isn't an emergency
        // number. Under the third flag, the number is returned unchanged.
        if (InCallUtils.isRoamingArea() && !TextUtils.isEmpty(number)) {
            if (InCallUIFeature.hasFeature("feature_skt") || InCallUIFeature.hasFeature("feature_ktt")) {
                if (State.isIncoming(getState())) {
                    radOriginalNumber = NameNumberUtils.getRadDisplayNumber(number);
                } else {
                    if (SecCallExtraUtils.getIsRadNumberConverted(mTelecomCall)
                            && !PhoneNumberUtils.isEmergencyNumber(number)) {
                        radOriginalNumber = SecCallExtraUtils.getRadOriginalNumber(mTelecomCall);
                    }
                }
            } else if (InCallUIFeature.hasFeature("feature_lgt")) {
                // The number is used unchanged.
                radOriginalNumber = number;
            }
            Log.d(this, "getRadNumber: " + radOriginalNumber);
        }

        return radOriginalNumber;
    }

    public int getRequestedVideoState() {
        return mRequestedVideoState;
    }

    public int getRequestingVideoState() {
        return mRequestingVideoState;
    }

    public boolean getRttCall() {
        return mRttCall;
    }

    public int getRttSessionId() {
        return mRttSessionId;
    }

    public SecCall getSecCall() {
        return mSecCall;
    }

    public int getSecVideoState() {
        // Both this and getVideoPauseState read the VideoDetails held by CallDetails.
        return getVideoDetails().getSecVideoState();
    }

    public int getSessionModificationState() {
        return mSessionModificationState;
    }

    public boolean getShowToastAsConnectVoice() {
        return mShowToastAsConnectVoice;
    }

    public boolean getSmartCallLogInfoUpdated() {
        return mIsSmartCallLogInfoUpdated;
    }

    public boolean getSmartCallSearching() {
        return mSmartCallIsSearching;
    }

    public int getState() {
        // A Telecom parent always wins and gives CONFERENCED. Otherwise, an ACTIVE call whose id
        // CallList lists among its conference call ids reports DISCONNECTING; any other call
        // reports its raw mState.
        if (mTelecomCall != null && mTelecomCall.getParent() != null) {
            return State.CONFERENCED;
        } else if (mState == State.ACTIVE
                && CallList.getInstance().getConfCallList().isConfCallIdsExists(this)) {
            return State.DISCONNECTING;
        } else {
            return mState;
        }
    }

    public android.telecom.Call getTelecomCall() {
        return mTelecomCall;
    }

    public long getTimeAddedMs() {
        return mTimeAddedMs;
    }

    public String getTwoPhoneNumber() {
        String radOriginalNumber = null;
        String number = getNumber();

        // An empty or null number gives null without asking NameNumberUtils.
        if (!TextUtils.isEmpty(number)) {
            radOriginalNumber = NameNumberUtils.getTwoPhoneDisplayNumber(number);
            Log.d(this, "twoPhoneNumber : " + radOriginalNumber);
        }

        return radOriginalNumber;
    }

    public int getUnPausedVideoState() {
        // Clears only the paused bit: paused bidirectional 7 becomes 3, and audio-only 0 stays 0.
        return mTelecomCall.getDetails().getVideoState() & ~VideoProfile.STATE_PAUSED;
    }

    public VideoCallAdapter getVideoAdapter() {
        return mVideoCallAdapter;
    }

    public InCallService.VideoCall getVideoCall() {
        // Read live from Telecom and may be null; isVideoCallReady and the video callback setup
        // check for that.
        return mTelecomCall.getVideoCall();
    }

    public InCallVideoCallCallback getVideoCallCallback() {
        return mVideoCallCallback;
    }

    public VideoDetails getVideoDetails() {
        return mCallDetails.getVideoDetails();
    }

    public int getVideoModifyHistory() {
        return mVideoModifyHistory;
    }

    public int getVideoPauseState() {
        return getVideoDetails().getVideoPauseState();
    }

    public int getVideoState() {
        // Raw Telecom video state with the paused bit kept, unlike getUnPausedVideoState.
        return mTelecomCall.getDetails().getVideoState();
    }

    public int getVideoStateHistory() {
        return mVideoStateHistory;
    }

    public boolean hasProperty(int property) {
        return mTelecomCall.getDetails().hasProperty(property);
    }

    public boolean hasVideoState() {
        // Also true for an audio call whose CallDetails modify state is anything but NONE, such as
        // during an upgrade.
        return isVideoCall() || isModifyProgressing();
    }

    public boolean isCallSubjectSupported() {
        return mIsCallSubjectSupported;
    }

    public boolean isConferenceCall() {
        // True for a Telecom conference property or for an enhanced voice conference as judged by
        // MultiCallUtils.
        return hasProperty(android.telecom.Call.Details.PROPERTY_CONFERENCE)
                || MultiCallUtils.isEnhancedVoiceConferenceCall(this);
    }

    public boolean isEmergencyCall() {
        return mIsEmergencyCall;
    }

    public boolean isIncomingDirection() {
        return mIncomingDirection;
    }

    public boolean isModifyDummy() {
        return getModifyState() == CallDetails.ModifyState.REQUEST_DUMMY;
    }

    public boolean isModifyProgressing() {
        return getModifyState() != CallDetails.ModifyState.NONE;
    }

    public boolean isPSDomain() {
        return mCallDetails.isPSDomain();
    }

    /**
     * State indicating we are in the middle of answering a call. Updates from Telecom are
     * ignored while the call is still incoming.
     */
    public boolean isProgressingAnswerCall() {
        return mProgressingAnswerCall;
    }

    public boolean isQueryStarted() {
        return mIsQueryStarted;
    }

    public boolean isRttChatMinimised() {
        Log.d(this, "isRttChatMinimised mIsRttChatMinimised: " + mIsRttChatMinimised);
        return mIsRttChatMinimised;
    }

    public boolean isRttHidden() {
        Log.d(this, "isRttHidden mIsRttHidden: " + mIsRttHidden);
        return mIsRttHidden;
    }

    public boolean isTheOtherPartyOnHold() {
        return mCallDetails.isTheOtherPartyOnHold();
    }

    /**
     * return call type - Video call : true, Voice Call : false
     */
    public boolean isVideoCall() {
        // A paused-only state has neither transmit nor receive bits, so it counts as audio.
        return !VideoProfile.isAudioOnly(this.getVideoState());
    }

    /**
     * return Call Type : VideoCall, AudioCall
     */
    public boolean isVideoCall(Context context) {
        // Unlike the no-argument overload, this also returns true while a modify request is in
        // progress, through hasVideoState.
        return hasVideoState();
    }

    public boolean isVideoCallReady() {
        // Needs a live VideoCall and a call that is not conferenced.
        return getVideoCall() != null && getState() != State.CONFERENCED;
    }

    public boolean isWasPreviousRttCall() {
        Log.d(this, "isWasPreviousRttCall : " + wasPreviousRttCall);
        return wasPreviousRttCall;
    }

    /**
     * Records in the log state how this call was initiated.
     */
    public void logCallInitiationType() {
        // Only the exact INCOMING state is marked incoming, so a CALL_WAITING call falls through
        // to the intent extras. With no intent extras, the field keeps its constructor default of
        // INITIATION_EXTERNAL.
        if (getState() == State.INCOMING) {
            getLogState().callInitiationMethod = LogState.INITIATION_INCOMING;
        } else if (getIntentExtras() != null) {
            // The intent extras carry the initiation type of outgoing calls.
            getLogState().callInitiationMethod = getIntentExtras().getInt(
                    "com.android.dialer.EXTRA_CALL_INITIATION_TYPE",
                    LogState.INITIATION_EXTERNAL);
        }
    }

    public void logI(String message) {
        Log.i(mId, message, true);
    }

    public void queryStarted() {
        // One-way flag; nothing in this class clears it.
        mIsQueryStarted = true;
    }

    public void setAgifImageFile(File agifImageFile) {
        mAgifImageFile = agifImageFile;
    }

    public void setAgifPackageNameFromIntent(String packageName) {
        mAgifPackageNameFromIntent = packageName;
    }

    public void setAgifUri(Uri agifUri) {
        mAgifUri = agifUri;
    }

    public void setAgifUriFromIntent(Uri agifUri) {
        mAgifUriFromIntent = agifUri;
    }

    public void setCameraEffect(int effect) {
        mCameraEffect = effect;
    }

    public void setConnectTimeForLogging() {
        // Copies Telecom's connect time now, so later changes in Telecom aren't reflected until
        // this is called again.
        mConnectTimeMillis = mTelecomCall.getDetails().getConnectTimeMillis();
    }

    public void setConnectTimeForLogging(long connectTimeMillis) {
        mConnectTimeMillis = connectTimeMillis;
    }

    public void setCreationTime(long creationTime) {
        mCreationTimeMillis = creationTime;
    }

    public void setDisconnectCause(DisconnectCause value) {
        // Also copied into the log state so that LogState.toString reports the latest cause.
        mDisconnectCause = value;
        mLogState.disconnectCause = mDisconnectCause;
    }

    public void setEmergencyCallUpdateState(boolean updateState) {
        mEmergencyCallUpdateState = updateState;
    }

    public void setGradientDefaultColor(int color0, int color1) {
        mStartGradientDefaultColor = color0;
        mEndGradientDefaultColor = color1;
    }

    public void setIsFromDialerAgif(boolean isFromDialerAgif) {
        mIsAgifFromDialer = isFromDialerAgif;
    }

    public void setLastSentAgifPackageName(String packageName) {
        mLastSentAgifPackageName = packageName;
    }

    public void setLastSentAgifUri(Uri agifUri) {
        mLastSentAgifUri = agifUri;
    }

    public void setMessageVoiceFromVideo(int msgVoiceSrc) {
        mShowMessageVoiceFromVideo = msgVoiceSrc;
    }

    public void setModifyRequestDummy() {
        // CallList is notified only when CallDetails reports that the dummy request was newly set.
        if (mCallDetails.setModifyRequestDummy()) {
            CallList.getInstance().onUpdate(this);
        }
    }

    public void setPhoneNumberLocator(String locator) {
        mPhoneNumberLocator = locator;
    }

    public void setRequestedVideoState(int requestedVideoState) {
        // Compares with the raw video state, paused bit included. A request equal to the current
        // state (3 while at 3) clears the session state and leaves mRequestedVideoState unchanged;
        // a request for 3 while paused at 7 counts as a new request.
        if (requestedVideoState == getVideoState()) {
            // The requested video state is already the current one, so clear the
            // session modification state.
            setSessionModificationState(SessionModificationState.NO_REQUEST);
            VideoCallLog.modify(mId + " " + "setRequestedVideoState - clearing session modification state");
        } else {
            // The requested state and RECEIVED_UPGRADE_TO_VIDEO_REQUEST are stored before
            // CallList.onUpgradeToVideo, so listeners already see both.
            mRequestedVideoState = requestedVideoState;
            setSessionModificationState(SessionModificationState.RECEIVED_UPGRADE_TO_VIDEO_REQUEST);
            CallList.getInstance().onUpgradeToVideo(this);
            VideoCallLog.modify(mId + " " + "setRequestedVideoState - "
                    + "modification state=" + SessionModificationState.toString(mSessionModificationState)
                    + ", requested videostate= " + VideoUtils.videoStateToString(mRequestedVideoState));

            // A full refresh runs only when VideoCallUtils decides the current and requested
            // states need it.
            if (VideoCallUtils.needToUpdateModificationState(getVideoState(), mRequestedVideoState)) {
                update();
            }
        }
    }

    public void setRequestingVideoState(int requestingVideoState) {
        // Leaves the session modification state alone; callers set WAITING_FOR_RESPONSE separately
        // if needed.
        mRequestingVideoState = requestingVideoState;
        VideoCallLog.modify(mId + " " + "setRequestingVideoState - "
                + "modification state=" + SessionModificationState.toString(mSessionModificationState)
                + ", requesting videostate= " + VideoUtils.videoStateToString(mRequestingVideoState));


        if (VideoCallUtils.needToUpdateModificationState(getVideoState(), mRequestingVideoState)) {
            update();
        }
    }

    public void setRttCall(boolean isRttCall) {
        Log.d(this, "setRttCall isRttCall : " + isRttCall);
        mRttCall = isRttCall;
    }

    public void setRttChatMinimised(boolean flag) {
        Log.d(this, "setRttChatMinimised flag: " + flag);
        mIsRttChatMinimised = flag;
    }

    public void setRttHidden(boolean flag) {
        Log.d(this, "setRttHidden flag: " + flag);
        mIsRttHidden = flag;
    }

    public void setRttSessionId(int rttSessionId) {
        mRttSessionId = rttSessionId;
    }

    public void setSelfChildCallIds() {
        // Lasts only until the next updateFromTelecomCall rebuilds the list from the Telecom
        // children.
        mChildCallIds.add(getId());
    }

    public void setSessionModificationState(int state) {
        boolean didChange = false;
        // Repeating the current state does nothing, no notification included. IGNORE_REQUEST (-1)
        // never equals a stored state, because it is turned into NO_REQUEST before storing, so it
        // always logs and notifies even when the stored state was already NO_REQUEST.
        if (mSessionModificationState != state) {
            VideoCallLog.modify(mId + " " + "setSessionModificationState, "
                    + SessionModificationState.toString(mSessionModificationState)
                    + " -> "
                    + SessionModificationState.toString(state));

            // Timed out, rejected, failed and ignored all mark a finished request. After storing
            // and notifying, these trigger a full update(), but only when CallDetails reports that
            // its modify state changed.
            if (state == SessionModificationState.UPGRADE_TO_VIDEO_REQUEST_TIMED_OUT ||
                    state == SessionModificationState.REQUEST_REJECTED ||
                    state == SessionModificationState.REQUEST_FAILED ||
                    state == SessionModificationState.IGNORE_REQUEST) {
                if (state == SessionModificationState.IGNORE_REQUEST) {
                    state = SessionModificationState.NO_REQUEST;
                }
                didChange = true;
            }
            mSessionModificationState = state;
            // CallList receives the stored value, so an IGNORE_REQUEST reaches listeners as
            // NO_REQUEST.
            CallList.getInstance().onSessionModificationStateChange(this, state);
            if (didChange && mCallDetails.isModifyStateChanged()) {
                update();
            }
        }
    }

    public void setShowToastAsConnectVoice(boolean state) {
        mShowToastAsConnectVoice = state;
    }

    public void setSmartCallLogInfoUpdated(boolean updated) {
        Log.d(this, "setSmartCallLogInfoUpdated  mUpdate : " + updated);
        this.mIsSmartCallLogInfoUpdated = updated;
    }

    public void setSmartCallSearching(boolean isSearching) {
        Log.d(this, "setSmartCallSearching  mIsSearching : " + isSearching);
        this.mSmartCallIsSearching = isSearching;
    }

    public void setState(int state) {
        // Runs its bookkeeping even when the state is unchanged, so each repeated DISCONNECTED
        // refresh computes the duration again.
        if (state != mState) {
            InCallLog.call(mId, "setState: " + State.toString(mState) + " -> " + State.toString(state));
            mState = state;
        }
        // Sticky: once the call has been INCOMING or CALL_WAITING, mIncomingDirection stays true
        // for its whole life.
        if (State.isIncoming(mState)) {
            mIncomingDirection = true;
        }
        if (mState == State.INCOMING) {
            mLogState.isIncoming = true;
        } else if (mState == State.DISCONNECTED) {
            // A call never connected (connect time 0) logs 0. Otherwise the duration is now minus
            // Telecom's connect time; for example, a connect at 10,000 ms and now at 70,000 ms
            // give 60,000.
            mLogState.duration = getConnectTimeMillis() == 0 ? 0 : (System.currentTimeMillis() - getConnectTimeMillis());
        }
    }

    public void setVideoPauseState(int state) {
        // The old pause state is read before the change so that the controller receives the
        // previous value, and it is notified only when VideoDetails reports a change.
        int videoPauseState = getVideoDetails().getVideoPauseState();
        if(getVideoDetails().setVideoPauseState(state)) {
            VideoPauseController.getInstance().notifyVideoPauseStateChanged(this, videoPauseState);
        }
    }

    public void setWasPreviousRttCall(boolean flag) {
        Log.d(this, "setWasPreviousRttCall flag: " + flag);
        wasPreviousRttCall = flag;
    }

    public void startProgressingAnswerCall() {
        InCallLog.flow(mId, "startProgressingAnswerCall");
        // Pairs with update(): refreshes are skipped while Telecom still reports an incoming
        // state, and the first non-incoming refresh clears this flag.
        mProgressingAnswerCall = true;
    }

    /**
     * @return The default object string of this call.
     */
    public String toSimpleString() {
        // Uses Object.toString, giving the class name and identity hash code, without the call
        // details below.
        return super.toString();
    }

    @Override
    public String toString() {
        // Without a Telecom call only the id is printed; otherwise getParentId and getDomain are
        // called, so printing a call also queries CallList and CallDetails.
        if (mTelecomCall == null) {
            return String.valueOf(mId);
        }

        return String.format(Locale.US,
                "[%s, %s, domain:%d, %s, %s, isholded:%s, children:%s, parent:%s, conferenceable:%s, %s]",
                mId, State.toString(getState()),
                getDomain(), VideoProfile.videoStateToString(mTelecomCall.getDetails().getVideoState()),
                SessionModificationState.toString(mSessionModificationState),
                isTheOtherPartyOnHold(), mChildCallIds, getParentId(),
                mTelecomCall.getConferenceableCalls(), VideoSettings.toString(mVideoCallAdapter.getCameraId()));
    }

    protected void updateFromCallExtras(Bundle extras) {
        // Unreadable or missing extras are skipped with a log line. A key missing from a later
        // Bundle leaves the earlier value in place rather than clearing it.
        if (extras != null && !areCallExtrasCorrupted(extras)) {
            mCallDetails.updateFromCallExtras(extras);
            if (extras.containsKey("android.telecom.extra.CHILD_ADDRESS")) {
                String childAddress = extras.getString("android.telecom.extra.CHILD_ADDRESS");
                // CallList hears about a child address only when it differs from the stored one,
                // null included.
                if (!Objects.equals(childAddress, mChildNumber)) {
                    mChildNumber = childAddress;
                    CallList.getInstance().onChildNumberChange(this);
                }
            }

            if (extras.containsKey("android.telecom.extra.LAST_FORWARDED_NUMBER")) {
                ArrayList<String> lastForwardedNumbers = extras.getStringArrayList(
                        "android.telecom.extra.LAST_FORWARDED_NUMBER");

                String lastForwardedNumber = null;

                // Only the last entry counts: [A, B] yields B. An empty list yields null, and a
                // key that maps to no list leaves the stored number unchanged.
                if (lastForwardedNumbers != null && !lastForwardedNumbers.isEmpty()) {
                    lastForwardedNumber = lastForwardedNumbers.get(lastForwardedNumbers.size() - 1);
                }

                if (lastForwardedNumbers != null && !Objects.equals(lastForwardedNumber,
                        mLastForwardedNumber)) {
                    mLastForwardedNumber = lastForwardedNumber;
                    CallList.getInstance().onLastForwardedNumberChange(this);
                }
            }

            if (extras.containsKey("android.telecom.extra.CALL_SUBJECT")) {
                String callSubject = extras.getString("android.telecom.extra.CALL_SUBJECT");
                // Unlike the child and forwarded numbers, a new call subject is stored without
                // notifying CallList.
                if (!Objects.equals(mCallSubject, callSubject)) {
                    mCallSubject = callSubject;
                }
            }
        } else {
            logI("updateFromCallExtras - return in call object");
        }
    }

    // Interface CallUpdate Method
    @Override
    public void updateRightNow(Object object) {
        // Called back by mUpdateUtil. The object may be a different Call; anything that is not a
        // Call is treated as null.
        Call target = null;
        if (object instanceof Call) {
            target = (Call) object;
        }

        // When this call's raw state is DISCONNECTING and the passed call's raw state differs,
        // CallList is notified about the passed call instead of this one; in all other cases it is
        // notified about this call.
        if (target != null && mState == State.DISCONNECTING
                && target.mState != mState) {
            Log.d(this, "updateRightNow / " + mId + " / object : " + target.mState + " / this : " + mState, true);
            CallList.getInstance().onUpdate(target);
        } else {
            CallList.getInstance().onUpdate(this);
        }
    }

    /**
     * Local state codes, separate from Telecom's constants; translateState maps between them.
     * BLOCKED is listed first but has the highest value, 14.
     */
    public static class State {
        /**
         * Set only by blockCall and then kept by updateFromTelecomCall.
         */
        public static final int BLOCKED = 14;

        /**
         * The call state is invalid.
         */
        public static final int INVALID = 0;

        /**
         * The call state is new and not configured.
         */
        public static final int NEW = 1;

        /**
         * The call is idle.
         */
        public static final int IDLE = 2;

        /**
         * The call is active.
         */
        public static final int ACTIVE = 3;

        /**
         * The call is incoming.
         */
        public static final int INCOMING = 4;

        /**
         * The call is an incoming call in the call waiting state.
         */
        public static final int CALL_WAITING = 5;

        /**
         * The call is dialing.
         */
        public static final int DIALING = 6;

        /**
         * The call is re-dialing.
         */
        public static final int REDIALING = 7;

        /**
         * The call is holding.
         */
        public static final int ONHOLD = 8;

        /**
         * The call is disconnecting.
         */
        public static final int DISCONNECTING = 9;

        /**
         * The call is disconnected.
         */
        public static final int DISCONNECTED = 10;

        /**
         * The call is part of a conference call.
         */
        public static final int CONFERENCED = 11;

        /**
         * The call is waiting for a phone account to be selected.
         */
        public static final int SELECT_PHONE_ACCOUNT = 12;

        /**
         * The call is connecting.
         */
        public static final int CONNECTING = 13;

        public static boolean isAlive(int state) {
            // Anything but IDLE, INVALID, DISCONNECTING and DISCONNECTED counts as alive, so NEW,
            // SELECT_PHONE_ACCOUNT and BLOCKED all count.
            return state != IDLE && state != INVALID
                    && state != State.DISCONNECTING && state != DISCONNECTED;
        }

        public static boolean isConnectingOrConnected(int state) {
            // Leaves out NEW, IDLE, INVALID, SELECT_PHONE_ACCOUNT, BLOCKED and both disconnect
            // states.
            return state == ACTIVE || state == INCOMING || state == CALL_WAITING
                    || state == DIALING || state == REDIALING || state == ONHOLD
                    || state == CONFERENCED || state == CONNECTING;
        }

        public static boolean isDialing(int state) {
            return state == DIALING || state == REDIALING;
        }

        public static boolean isDisconnectingOrDisconnected(int state) {
            return state == DISCONNECTING || state == DISCONNECTED;
        }

        public static boolean isInCall(int state) {
            return state == ACTIVE || state == ONHOLD;
        }

        public static boolean isIncoming(int state) {
            return state == INCOMING || state == CALL_WAITING;
        }

        public static boolean isOutgoing(int state) {
            // Unlike isDialing, this also counts CONNECTING.
            return state == DIALING || state == CONNECTING || state == REDIALING;
        }

        /**
         * Returns a string representation of the call state.
         */
        public static String toString(int state) {
            // Codes outside 0 to 14 print as UNKNOWN.
            switch (state) {
                case IDLE: return "IDLE";
                case ACTIVE: return "ACTIVE";
                case INCOMING: return "INCOMING";
                case CALL_WAITING: return "CALL_WAITING";
                case DIALING: return "DIALING";
                case ONHOLD: return "ONHOLD";
                case DISCONNECTING: return "DISCONNECTING";
                case DISCONNECTED: return "DISCONNECTED";
                case CONFERENCED: return "CONFERENCED";
                case CONNECTING: return "CONNECTING";
                case INVALID: return "INVALID";
                case NEW: return "NEW";
                case REDIALING: return "REDIALING";
                case SELECT_PHONE_ACCOUNT: return "SELECT_PHONE_ACCOUNT";
                case BLOCKED: return "BLOCKED";
                default:
                    return "UNKNOWN";
            }
        }
    }

    /**
     * Codes for a video upgrade or downgrade negotiation. IGNORE_REQUEST is accepted by
     * setSessionModificationState but stored as NO_REQUEST.
     */
    public static class SessionModificationState {
        /**
         * Indicates that no session modification request is currently active or previous session
         * modification request completed successfully.
         */
        public static final int NO_REQUEST = 0;

        /**
         * Indicates that a request to modify the video state of an ongoing call has been sent to the
         * peer.
         */
        public static final int WAITING_FOR_RESPONSE = 1;

        /**
         * Indicates that the previous request to modify the video state of an ongoing call has
         * failed.
         */
        public static final int REQUEST_FAILED = 2;

        /**
         * Indicates that a request to modify the video state of an ongoing call has been received
         * from the peer.
         */
        public static final int RECEIVED_UPGRADE_TO_VIDEO_REQUEST = 3;

        /**
         * Indicates that this call received a request to upgrade to video but it timed out.
         */
        public static final int UPGRADE_TO_VIDEO_REQUEST_TIMED_OUT = 4;

        /**
         * Indicates that the request to modify the video state of an ongoing call has been rejected
         * by the peer.
         */
        public static final int REQUEST_REJECTED = 5;

        public static final int IGNORE_REQUEST = -1;

        public static String toString(int state) {
            // IGNORE_REQUEST is checked first; any value not listed gives UNKNOWN.
            if (state == IGNORE_REQUEST) {
                return "IGNORE_REQUEST";
            } else if (state == NO_REQUEST) {
                return "NO_REQUEST";
            } else if (state == WAITING_FOR_RESPONSE) {
                return "WAITING_FOR_RESPONSE";
            } else if (state == REQUEST_FAILED) {
                return "REQUEST_FAILED";
            } else if (state == RECEIVED_UPGRADE_TO_VIDEO_REQUEST) {
                return "RECEIVED_UPGRADE_TO_VIDEO_REQUEST";
            } else if (state == UPGRADE_TO_VIDEO_REQUEST_TIMED_OUT) {
                return "UPGRADE_TO_VIDEO_REQUEST_TIMED_OUT";
            } else if (state == REQUEST_REJECTED) {
                return "REQUEST_REJECTED";
            }
            return "UNKNOWN";
        }
    }

    /**
     * Camera settings of video calls.
     */
    public static class VideoSettings {
        // Camera ids.
        public static final int CAMERA_ID_UNKNOWN = -1;
        /**
         * The camera ids printed by Call.toString come from the video adapter's camera id through
         * toString below.
         */
        public static final int CAMERA_ID_BACK = 0;
        public static final int CAMERA_ID_FRONT = 1;

        /**
         * Return the toggled camera id of CAMERA_ID_FRONT or CAMERA_ID_BACK. If the input
         * is CAMERA_ID_UNKNOWN, then return the CAMERA_ID_UNKNOWN.
         */
        public static int getToggledCameraId(int cameraId) {
            // Swaps front (1) and back (0); anything else, including -1, gives CAMERA_ID_UNKNOWN.
            return cameraId == Call.VideoSettings.CAMERA_ID_FRONT ? Call.VideoSettings.CAMERA_ID_BACK :
                    cameraId == Call.VideoSettings.CAMERA_ID_BACK ? Call.VideoSettings.CAMERA_ID_FRONT :
                            Call.VideoSettings.CAMERA_ID_UNKNOWN;
        }

        public static String toString(int cameraId) {
            return cameraId == CAMERA_ID_FRONT ? "FRONT" :
                    cameraId == CAMERA_ID_BACK ? "BACK" : "UNKNOWN";
        }
    }

    /**
     * Mutable logging record owned by each call. Call writes isIncoming, callInitiationMethod,
     * conferencedCalls, disconnectCause and duration; contactLookupResult is not written in this
     * class.
     */
    public static class LogState {
        public static final int INITIATION_UNKNOWN = 0x0;
        public static final int INITIATION_INCOMING = 0x1;
        public static final int INITIATION_DIALPAD = 0x2;
        public static final int INITIATION_SPEED_DIAL = 0x3;
        public static final int INITIATION_REMOTE_DIRECTORY = 0x4;
        public static final int INITIATION_SMART_DIAL = 0x5;
        public static final int INITIATION_REGULAR_SEARCH = 0x6;
        public static final int INITIATION_CALL_LOG = 0x7;
        public static final int INITIATION_CALL_LOG_FILTER = 0x8;
        public static final int INITIATION_VOICEMAIL_LOG = 0x9;
        public static final int INITIATION_CALL_DETAILS = 0xA;
        public static final int INITIATION_QUICK_CONTACTS = 0xB;
        public static final int INITIATION_EXTERNAL = 0xC;

        public final static int LOOKUP_UNKNOWN = 0;
        public final static int LOOKUP_NOT_FOUND = 1;
        public final static int LOOKUP_LOCAL_CONTACT = 2;
        public final static int LOOKUP_LOCAL_CACHE = 3;
        public final static int LOOKUP_REMOTE_CONTACT = 4;
        public final static int LOOKUP_EMERGENCY = 5;
        public final static int LOOKUP_VOICEMAIL = 6;

        public boolean isIncoming;
        public int contactLookupResult;
        public int callInitiationMethod;
        public int conferencedCalls;
        public DisconnectCause disconnectCause;
        public long duration;

        /**
         * disconnectCause stays null until setDisconnectCause runs, and the initiation method
         * starts as INITIATION_EXTERNAL rather than INITIATION_UNKNOWN.
         */
        public LogState() {
            isIncoming = false;
            contactLookupResult = LOOKUP_UNKNOWN;
            callInitiationMethod = INITIATION_EXTERNAL;
            conferencedCalls = 0;
            duration = 0;
        }

        private static String initiationToString(int callInitiationMethod) {
            // Codes without their own case, including INITIATION_UNKNOWN and INITIATION_EXTERNAL
            // (0xC), print as Unknown.
            switch (callInitiationMethod) {
                case INITIATION_CALL_DETAILS:
                    return "Call Details";
                case INITIATION_CALL_LOG:
                    return "Call Log";
                case INITIATION_CALL_LOG_FILTER:
                    return "Call Log Filter";
                case INITIATION_DIALPAD:
                    return "Dialpad";
                case INITIATION_INCOMING:
                    return "Incoming";
                case INITIATION_QUICK_CONTACTS:
                    return "Quick Contacts";
                case INITIATION_REMOTE_DIRECTORY:
                    return "Remote Directory";
                case INITIATION_SMART_DIAL:
                    return "Smart Dial";
                case INITIATION_SPEED_DIAL:
                    return "Speed Dial";
                case INITIATION_REGULAR_SEARCH:
                    return "Regular Search";
                case INITIATION_VOICEMAIL_LOG:
                    return "Voicemail Log";
                case INITIATION_UNKNOWN:
                    // fall through
                default:
                    return "Unknown";
            }
        }

        private static String lookupToString(int contactLookupResult) {
            // LOOKUP_UNKNOWN (0) has no case of its own, so, like LOOKUP_NOT_FOUND and any other
            // code, it prints as Not found.
            switch (contactLookupResult) {
                case LOOKUP_EMERGENCY:
                    return "Emergency";
                case LOOKUP_LOCAL_CACHE:
                    return "Cache";
                case LOOKUP_LOCAL_CONTACT:
                    return "Local";
                case LOOKUP_REMOTE_CONTACT:
                    return "Remote";
                case LOOKUP_VOICEMAIL:
                    return "Voicemail";
                case LOOKUP_NOT_FOUND:
                    // fall through
                default:
                    return "Not found";
            }
        }

        @Override
        public String toString() {
            // A disconnect cause that was never set prints as null, and the duration prints as raw
            // milliseconds.
            return String.format(Locale.US, "[%s, isIncoming: %s, contactLookup: %s, "
                            + "callInitiation: %s, duration: %s]",
                    disconnectCause,
                    isIncoming,
                    lookupToString(contactLookupResult),
                    initiationToString(callInitiationMethod),
                    duration);
        }
    }

}
