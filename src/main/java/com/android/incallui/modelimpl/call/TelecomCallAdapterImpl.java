/*
 * Wraps one telecom Call for the in-call model. It registers itself as the Call's callback when
 * constructed, logs each telecom callback and forwards it to the CallModelDelegate, and turns
 * connection events into delegate calls and local flags. Queries read the Call's state through two
 * local overrides: a forced DISCONNECTED set by clearOnDisconnect and a DISCONNECTING view set by
 * setDisconnecting. Commands pass through to the Call, some first recording a flag or a call-flow
 * history entry. The pending-answer state is shared by answer(), findCallModelStateFromTelecomCall
 * and the supplementary-service-failed event, and the callback is removed in clearOnDisconnect or
 * onCallDestroyed.
 */
package com.android.incallui.modelimpl.call;

import android.os.Bundle;
import android.telecom.Call;
import android.telecom.DisconnectCause;
import android.telecom.InCallService;
import android.telecom.PhoneAccountHandle;
import android.telecom.VideoProfile;
import android.text.TextUtils;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.common.util.ReflectUtil;
import com.android.incallui.model.call.CallModelDetails;
import com.android.incallui.model.call.CallModelExtras;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.call.CallTechnologyType;
import com.android.incallui.model.call.EndingCallState;
import com.android.incallui.model.call.MergeState;
import com.android.incallui.model.call.RttCallModel;
import com.android.incallui.model.call.TelecomCallAdapter;
import com.android.incallui.model.call.disconnectcause.CallDisconnectCause;
import com.android.incallui.model.call.session.VideoProfileState;
import com.android.incallui.model.common.TelecomCallUtils;
import com.android.incallui.modelimpl.call.session.RttCallModelImpl;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Extends Call.Callback so one object both receives the Call's events and serves the model's
 * queries and commands for that call.
 */
class TelecomCallAdapterImpl extends Call.Callback implements TelecomCallAdapter {

    private static final String TAG = "TelecomCallAdapter";

    /**
     * Caller-supplied id, used here only to build the RttCallModelImpl returned by
     * getRttCallModel.
     */
    private final int mId;
    private final Call mTelecomCall;
    private final CallModelDelegate mCallModelDelegate;
    // -1 means "not overridden": the state is read from the telecom call
    private int mTelecomCallState = -1;
    /**
     * Set by setDisconnecting and cleared by any state change or a disconnect-request-fail event;
     * while set, getTelecomCallState reports DISCONNECTING unless the state is already
     * DISCONNECTED.
     */
    private boolean mIsDisconnecting;
    private boolean mIsDisconnectRequestedByUser;
    private boolean mLineCtrlChanged;
    /**
     * Toggled by supplementary-service notifications 1 and 2; it turns ACTIVE into ACTIVE_ON_HOLD
     * in findCallModelStateFromTelecomCall.
     */
    private boolean mCallOnHoldByRemote;
    private boolean mIsForwardedCall;
    /**
     * Last raw video state seen by getNewVideoProfileState, also the fallback when an
     * answer-ringing event carries no video state.
     */
    private int mVideoState = VideoProfile.STATE_AUDIO_ONLY;
    /**
     * Zero means no answer is pending; answer() sets this together with mAnswered, and both are
     * reset once the call leaves RINGING or an answer-failure event arrives.
     */
    private long mAnswerStartTime = 0;
    private boolean mAnswered;

    /**
     * Lazily built in getCallDisconnectCause and then cached.
     */
    private CallDisconnectCause mCallDisconnectCause;
    /**
     * Sticky: OR-ed in at construction and on each enabled RTT status, and never cleared.
     */
    private boolean mHasBeenRttCall;
    /**
     * True after sendRttRequest or when RTT turns on while the call is CONNECTING or DIALING;
     * cleared when RTT turns off.
     */
    private boolean mRttRequestDirection;

    TelecomCallAdapterImpl(
            int callId,
            Call call,
            CallModelDelegate callModelDelegate) {
        mId = callId;
        mTelecomCall = call;
        mCallModelDelegate = callModelDelegate;
        // Seeds the sticky flag for a call that already has RTT active when it is wrapped.
        mHasBeenRttCall |= isRttActive();

        // Registration comes last, after every field is assigned.
        call.registerCallback(this); // unregister @ clearOnDisconnect / onCallDestroyed
    }

    @Override
    public void onStateChanged(Call call, int state) {
        Logger.info(TAG, "TelecomCallback: onStateChanged, "
                + TelecomCallUtils.telecomCallStateToString(state));
        // A real state change ends the local DISCONNECTING view, so getTelecomCallState returns
        // the Call's own state again, or the forced DISCONNECTED.
        mIsDisconnecting = false;
        mCallModelDelegate.onStateChanged();
    }

    @Override
    public void onDetailsChanged(Call call, Call.Details details) {
        Logger.info(TAG, "TelecomCallback: onDetailsChanged");
        mCallModelDelegate.onDetailsChanged();
    }

    @Override
    public void onParentChanged(Call call, Call parent) {
        Logger.info(TAG, "TelecomCallback: onParentChanged, hasParent:" + (parent != null));
        mCallModelDelegate.onParentChanged();
    }

    @Override
    public void onChildrenChanged(Call call, List<Call> children) {
        Logger.info(TAG, "TelecomCallback: onChildrenChanged, children count:" + children.size());
        mCallModelDelegate.onChildrenChanged();
    }

    @Override
    public void onCannedTextResponsesLoaded(Call call, List<String> cannedTextResponses) {
        Logger.info(TAG, "TelecomCallback: onCannedTextResponsesLoaded, " + cannedTextResponses);
        // A null list is ignored and the delegate is not notified.
        if (cannedTextResponses != null) {
            mCallModelDelegate.onCannedTextResponsesLoaded(cannedTextResponses);
        }
    }

    @Override
    public void onVideoCallChanged(Call call, InCallService.VideoCall videoCall) {
        Logger.info(TAG,
                "TelecomCallback: onVideoProviderChanged, ready:" + (videoCall != null));
        mCallModelDelegate.onVideoCallChanged();
    }

    @Override
    public void onCallDestroyed(Call call) {
        Logger.info(TAG, "TelecomCallback: onCallDestroyed, "
                + (call != null ? call.getState() : "null"));
        if (call != null) {
            // Only unregisters; unlike clearOnDisconnect, the delegate is not notified and no
            // state is forced.
            call.unregisterCallback(this); // register @ TelecomCallAdapterImpl.<init>
        }
    }

    @Override
    public void onConferenceableCallsChanged(Call call, List<Call> conferenceable) {
        Logger.info(TAG, "TelecomCallback: onConferenceableCallsChanged, " + conferenceable);
        mCallModelDelegate.onConferenceableCallsChanged();
    }

    @Override
    public void onConnectionEvent(Call call, String event, Bundle extras) {
        // The telecom call id is looked up by reflection on Call.Details and used only in this log
        // line.
        Logger.info(TAG, "TelecomCallback: onConnectionEvent("
                + ReflectUtil.invoke(call.getDetails(), ReflectUtil.getMethod(
                        Call.Details.class, "semGetTelecomCallId")) + "): " + event);
        // Events are matched by exact string and unknown ones are ignored; each branch reads its
        // extra with a default, so a null Bundle does not throw.
        if ("com.samsung.telecom.Call.EVENT_LINE_CTRL".equals(event)) {
            mLineCtrlChanged = Optional.ofNullable(extras)
                    .map(b -> b.getBoolean("com.samsung.telecom.extra.IS_LINE_CTRL", false))
                    .orElse(false);
            Logger.info(TAG, "TelecomCallback: onConnectionEvent(EVENT_LINE_CTRL), "
                    + "isLineCtrlChanged:" + mLineCtrlChanged);
            mCallModelDelegate.onLineCtrlEventReceived();

        } else if ("com.samsung.telecom.Call.EVENT_ANSWER_RINGING_CALL".equals(event)) {
            // Without the START_CALL_WITH_VIDEO_STATE key the last seen video state is used, e.g.
            // audio-only (0) if no video update has been seen.
            int videoState = extras != null
                    ? extras.getInt("android.telecom.extra.START_CALL_WITH_VIDEO_STATE", mVideoState)
                    : mVideoState;
            Logger.info(TAG, "TelecomCallback: onConnectionEvent(EVENT_ANSWER_RINGING_CALL), "
                    + "videoState:" + videoState);
            mCallModelDelegate.onAnswerRingingCallEventReceived(videoState);

        } else if ("com.samsung.telecom.Call.EVENT_END_CALL".equals(event)) {
            Logger.info(TAG, "TelecomCallback: onConnectionEvent(EVENT_END_CALL)");
            mCallModelDelegate.onEndCallEventReceived();

        } else if ("com.samsung.telecom.CALL_EVENT_EMERGENCY_NUMBER_CHANGED".equals(event)) {
            boolean isLocalEmergency = Optional.ofNullable(extras)
                    .map(b -> b.getBoolean("com.samsung.telecom.extra.IS_EMERGENCY_NUMBER_ON_CHANGED",
                            false))
                    .orElse(false);
            Logger.info(TAG, "TelecomCallback: onConnectionEvent(EMERGENCY_NUMBER_CHANGED), "
                    + "isLocalEmergency :" + isLocalEmergency);
            mCallModelDelegate.onEmergencyNumberChangedEventReceived(isLocalEmergency);

        } else if ("com.samsung.telecom.CALL_EVENT_PHONE_SUPP_SERVICE_FAILED".equals(event)) {
            int reason = Optional.ofNullable(extras).map(b ->
                    b.getInt("com.samsung.telecom.extra.PHONE_SUPP_SERVICE_FAILED_MSG", -1))
                    .orElse(-1);
            Logger.info(TAG, "TelecomCallback: onConnectionEvent(SEM_EVENT_PHONE_SUPP_SERVICE_FAILED)"
                    + ", reason:" + TelecomCallUtils.suppServiceFailedEventToString(reason));
            // Only reasons 3 or 6 with an answer pending cancel it: mAnswered and the start time
            // are reset, so RINGING_ANSWERED is no longer reported, and then the delegate is told.
            // Other reasons are only logged.
            if ((reason == 3 || reason == 6) && mAnswered) {
                mAnswered = false;
                mAnswerStartTime = 0;
                mCallModelDelegate.onAnswerFailEventReceived(reason);
            }

        } else if ("com.samsung.telecom.CALL_EVENT_RTT_AUTO_DOWNGRADED".equals(event)) {
            int downgradeReason = Optional.ofNullable(extras)
                    .map(b -> b.getInt("com.samsung.telecom.extra.RTT_AUTO_DOWNGRADED", -1))
                    .orElse(-1);
            Logger.info(TAG, "TelecomCallback: onConnectionEvent(SEM_EVENT_RTT_AUTO_DOWNGRADED), "
                    + "reason: " + downgradeReason);
            mCallModelDelegate.onRttAutoDowngradedEventReceived(downgradeReason);

        } else if ("com.samsung.telecom.CALL_EVENT_SUPP_SERVICE_NOTIFICATION".equals(event)) {
            // A null Bundle yields -1 and a missing key yields 0; neither matches a handled type,
            // so nothing changes.
            int notiType = Optional.ofNullable(extras)
                    .map(b -> b.getInt("com.samsung.telecom.extra.SUPP_SERVICE_NOTIFICATION", 0))
                    .orElse(-1);
            Logger.info(TAG, "TelecomCallback: onConnectionEvent(SEM_EVENT_SUPP_SERVICE_NOTIFICATION)"
                    + ", " + notiType);
            if (notiType == 1 || notiType == 2) {
                // 1: held by remote, 2: resumed by remote
                boolean onHold = notiType == 1;
                // Repeats of the same hold state are dropped, e.g. two "held" (1) notifications in
                // a row notify the delegate once.
                if (onHold != mCallOnHoldByRemote) {
                    mCallOnHoldByRemote = onHold;
                    mCallModelDelegate.onCallOnHoldByRemoteEventReceived(notiType);
                }
            } else if (notiType == 4) {
                // Latches the forwarded flag; nothing in this class clears it and the delegate is
                // not notified.
                mIsForwardedCall = true;
            }

        } else if ("com.samsung.telecom.CALL_EVENT_DISCONNECT_REQUEST_FAIL".equals(event)) {
            Logger.info(TAG, "TelecomCallback: onConnectionEvent(SEM_EVENT_DISCONNECT_REQUEST_FAIL)");
            // The disconnect did not happen, so the DISCONNECTING view is dropped and the Call's
            // own state shows again.
            mIsDisconnecting = false;
            mCallModelDelegate.onDisconnectRequestFailEventReceived();

        } else if ("android.telecom.event.MERGE_START".equals(event)) {
            Logger.info(TAG, "TelecomCallback: MergeFlow: onConnectionEvent("
                    + "SEM_EVENT_MERGE_START)");
            // Merge events only update the delegate's merge state; the next event of this kind
            // overwrites it.
            mCallModelDelegate.setMergeState(MergeState.START);

        } else if ("android.telecom.event.MERGE_COMPLETE".equals(event)) {
            Logger.info(TAG, "TelecomCallback: MergeFlow: onConnectionEvent(" +
                    "SEM_EVENT_MERGE_COMPLETE)");
            mCallModelDelegate.setMergeState(MergeState.COMPLETE);

        } else if ("android.telecom.event.CALL_MERGE_FAILED".equals(event)) {
            Logger.info(TAG, "TelecomCallback: MergeFlow: onConnectionEvent("
                    + "SEM_EVENT_CALL_MERGE_FAILED)");
            mCallModelDelegate.setMergeState(MergeState.FAILED);

        } else if ("com.samsung.telecom.event.CALL_SECONDARY_DEVICE_PULL".equals(event)) {
            Logger.info(TAG, "TelecomCallback: onConnectionEvent(EVENT_RECEIVE_SECONDARY_DEVICE_PULL)");
            mCallModelDelegate.onCmcSdCallPullEventReceived();
        }
    }

    @Override
    public void onRttStatusChanged(Call call, boolean enabled, Call.RttCall rttCall) {
        Logger.info(TAG, "TelecomCallback: onRttStatusChanged: " + enabled);
        mHasBeenRttCall |= enabled;
        if (enabled) {
            // Turning RTT on during CONNECTING or DIALING counts as a request from this side; in
            // any other state the flag keeps its value, e.g. true from an earlier sendRttRequest.
            int state = getTelecomCallState();
            if (state == Call.STATE_CONNECTING || state == Call.STATE_DIALING) {
                mRttRequestDirection = true;
            }
        } else {
            mRttRequestDirection = false;
        }
        mCallModelDelegate.onRttStatusChanged(enabled);
    }

    @Override
    public void onRttModeChanged(Call call, int mode) {
        Logger.info(TAG, "TelecomCallback: onRttModeChanged: " + mode);
        mCallModelDelegate.onRttModeChanged(mode);
    }

    @Override
    public void onRttRequest(Call call, int id) {
        Logger.info(TAG, "TelecomCallback: onRttRequest: " + id);
        // Incoming RTT requests are always accepted before the delegate is told.
        mTelecomCall.respondToRttRequest(id, true);
        mCallModelDelegate.onRttRequest(id);
    }

    @Override
    public void onRttInitiationFailure(Call call, int reason) {
        Logger.info(TAG, "TelecomCallback: onRttInitiationFailure: " + reason);
        mCallModelDelegate.onRttInitiationFailure(reason);
    }

    @Override
    public int getTelecomCallState() {
        // The forced value wins if set, otherwise the Call's state is used, and then the
        // DISCONNECTING view is applied. E.g. an ACTIVE Call after setDisconnecting gives
        // DISCONNECTING, and after clearOnDisconnect gives DISCONNECTED even if the Call still
        // reports ACTIVE.
        int state = mTelecomCallState == -1
                ? mTelecomCall.getState() : mTelecomCallState;
        return mIsDisconnecting && state != Call.STATE_DISCONNECTED
                ? Call.STATE_DISCONNECTING : state;
    }

    @Override
    public boolean isDisconnectingOrDisconnected() {
        int state = getTelecomCallState();
        return state == Call.STATE_DISCONNECTING || state == Call.STATE_DISCONNECTED;
    }

    @Override
    public boolean isDisconnected() {
        return getTelecomCallState() == Call.STATE_DISCONNECTED;
    }

    @Override
    public CallModelDetails getNewCallModelDetails() {
        // Builds a new snapshot from the current details on each call; the same holds for
        // getNewCallModelExtras.
        return new CallModelDetailsImpl(mTelecomCall.getDetails());
    }

    @Override
    public CallModelExtras getNewCallModelExtras() {
        return new CallModelExtrasImpl(mTelecomCall.getDetails());
    }

    @Override
    public VideoProfileState getNewVideoProfileState() {
        int videoState = mTelecomCall.getDetails().getVideoState();
        VideoProfileState videoProfileState = VideoProfileState.findVideoProfileState(videoState);
        CallTechnologyType technologyType = TelecomCallUtils.parseCallTechnologyType(mTelecomCall);
        // Bidirectional video on a CS technology is reported as BIDIRECTIONAL_CS.
        if (videoProfileState == VideoProfileState.BIDIRECTIONAL
                && technologyType.isCsType()) {
            videoProfileState = VideoProfileState.BIDIRECTIONAL_CS;
        }
        // When the raw state differs from the last one seen, the change is logged, using the
        // delegate's current profile to format the old value, and stored.
        if (mVideoState != videoState) {
            Logger.info(TAG, "CallFlow: VideoProfileState : "
                    + mCallModelDelegate.getVideoProfileState().videoStateToString(mVideoState)
                    + " -> " + videoProfileState.videoStateToString(videoState));
            mVideoState = videoState;
        }
        return videoProfileState;
    }

    @Override
    public List<Integer> getTelecomCallChildrenIdList() {
        // A new list on every call, empty when there are no children; ids are the child Call
        // objects' hash codes, the same key conference() records as the latest merged id.
        List<Integer> idList = new CopyOnWriteArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (Call call : mTelecomCall.getChildren()) {
            int childId = call.hashCode();
            sb.append("[").append(childId).append("] ");
            idList.add(childId);
        }
        if (sb.length() > 0) {
            Logger.info(TAG, "CallFlow: TelecomCallChildrenIdList : " + sb.toString());
        }
        return idList;
    }

    @Override
    public void clearOnDisconnect() {
        Logger.dbg(TAG, "CallFlow: clearOnDisconnect, "
                + TelecomCallUtils.telecomCallStateToString(getTelecomCallState()));
        // The state is forced only if the platform has not yet reported DISCONNECTED. Otherwise
        // mTelecomCallState stays -1, so getCallDisconnectCause can still read the real cause.
        if (getTelecomCallState() != Call.STATE_DISCONNECTED) {
            mTelecomCallState = Call.STATE_DISCONNECTED; // mark as disconnected
        }
        // Notifies after forcing the state, so the delegate sees DISCONNECTED, and then
        // unregisters, so later Call events no longer reach this adapter.
        mCallModelDelegate.onStateChanged();
        mTelecomCall.unregisterCallback(this); // register @ TelecomCallAdapterImpl.<init>
    }

    @Override
    public List<String> getCannedTextResponses() {
        return mTelecomCall.getCannedTextResponses();
    }

    @Override
    public boolean hasParent() {
        return mTelecomCall.getParent() != null;
    }

    @Override
    public InCallService.VideoCall getVideoCall() {
        return mTelecomCall.getVideoCall();
    }

    @Override
    public CallModelState findCallModelStateFromTelecomCall() {
        int telecomCallState = getTelecomCallState();
        // A pending answer ends on the first query after the call leaves RINGING. If the call is
        // ACTIVE, the time measured at this query is recorded, e.g. answer at 1000 ms and this
        // query at 1350 ms gives "answering(350ms)".
        if (mAnswered && telecomCallState != Call.STATE_RINGING) {
            if (telecomCallState == Call.STATE_ACTIVE) {
                long answeringDuration = getAnsweringDuration();
                if (answeringDuration > 0) {
                    mCallModelDelegate.addCallFlowHistory("answering(" + answeringDuration + "ms)");
                }
            }
            mAnswerStartTime = 0;
            mAnswered = false;
        }
        CallModelState state = CallModelState.findCallModelState(telecomCallState);
        // RINGING with a pending answer becomes RINGING_ANSWERED, and ACTIVE while held by the
        // remote side becomes ACTIVE_ON_HOLD; every other state is mapped unchanged.
        if (state == CallModelState.RINGING) {
            if (mAnswered) {
                state = CallModelState.RINGING_ANSWERED;
            }
        } else if (state == CallModelState.ACTIVE && isCallOnHoldByRemote()) {
            state = CallModelState.ACTIVE_ON_HOLD;
        }
        return state;
    }

    @Override
    public void setDisconnecting() {
        mIsDisconnecting = true;
    }

    private long getAnsweringDuration() {
        // Zero when no answer is pending, so no history entry is written.
        return mAnswerStartTime == 0
                ? 0
                : System.currentTimeMillis() - mAnswerStartTime;
    }

    @Override
    public EndingCallState findEndingCallState() {
        // INVALID until DISCONNECTED. After that it is NO_ENDING_SCREEN when no cause is
        // available, which is what a disconnect forced by clearOnDisconnect yields; otherwise it
        // is derived from the Call.
        return getTelecomCallState() != Call.STATE_DISCONNECTED
                ? EndingCallState.INVALID
                : getCallDisconnectCause() == null
                ? EndingCallState.NO_ENDING_SCREEN
                : TelecomCallUtils.findEndingCallState(mTelecomCall);
    }

    @Override
    public CallDisconnectCause getCallDisconnectCause() {
        // The cause is built once from the platform DisconnectCause through the delegate's factory
        // and then cached. It stays null before the disconnect, when the platform gives no cause,
        // or when DISCONNECTED was only forced locally.
        if (mCallDisconnectCause == null && getTelecomCallState() == Call.STATE_DISCONNECTED) {

            if (mTelecomCallState == Call.STATE_DISCONNECTED) {
                return null; // already run @ clearOnDisconnect
            }
            DisconnectCause disconnectCause = TelecomCallUtils.getDisconnectCause(mTelecomCall);
            if (disconnectCause != null) {
                mCallDisconnectCause = mCallModelDelegate.getCallDisconnectCauseFactory()
                        .from(disconnectCause);
            }
        }
        return mCallDisconnectCause;
    }

    @Override
    public boolean isLineCtrlChanged() {
        return mLineCtrlChanged;
    }

    @Override
    public boolean isForwardedCall() {
        return mIsForwardedCall;
    }

    @Override
    public boolean isCallOnHoldByRemote() {
        return mCallOnHoldByRemote;
    }

    @Override
    public boolean isDisconnectRequestedByUser() {
        return mIsDisconnectRequestedByUser;
    }

    @Override
    public boolean isRttRequestDirection() {
        return mRttRequestDirection;
    }

    @Override
    public RttCallModel getRttCallModel() {
        // Null while RTT is inactive; otherwise a new wrapper is built on each call.
        if (!isRttActive()) {
            return null;
        }
        return new RttCallModelImpl(mId, mTelecomCall.getRttCall());
    }

    @Override
    public boolean isRttActive() {
        return mTelecomCall.isRttActive();
    }

    @Override
    public boolean hasBeenRttCall() {
        return mHasBeenRttCall;
    }

    @Override
    public void sendRttRequest() {
        Logger.info(TAG, "TelecomFlow: sendRttRequest");
        // The direction flag is set before the request, so a later RTT status change cannot clear
        // it unless RTT turns off.
        mRttRequestDirection = true;
        mTelecomCall.sendRttRequest();
    }

    @Override
    public void stopRtt() {
        Logger.info(TAG, "TelecomFlow: stopRtt");
        mTelecomCall.stopRtt();
    }

    @Override
    public void answer(int videoState) {
        Logger.info(TAG, "TelecomFlow: ", "answer with " + VideoProfile.videoStateToString(
                videoState));
        // Repeated answer() calls keep the first start time, so the recorded duration counts from
        // the first attempt.
        if (mAnswerStartTime == 0) {
            mAnswerStartTime = System.currentTimeMillis();
        }
        mAnswered = true;
        mTelecomCall.answer(videoState);
    }

    @Override
    public void putExtraAnswerWithSpeaker() {
        // Changes the Bundle taken from the current details and pushes it back; nothing is sent
        // when the details have no extras. putExtrasForTouchState works the same way.
        Bundle extras = mTelecomCall.getDetails().getExtras();
        if (extras != null) {
            extras.putBoolean("com.samsung.incallui.extra.ANSWER_WITH_SPEAKER", true);
            mTelecomCall.putExtras(extras);
        }
    }

    @Override
    public void disconnect() {
        Logger.info(TAG, "TelecomFlow: ", "disconnect");
        // Marks the end as user-requested before asking telecom; the flag is never cleared.
        mIsDisconnectRequestedByUser = true;
        mTelecomCall.disconnect();
    }

    @Override
    public void reject(boolean rejectWithMessage, String textMessage) {
        Logger.info(TAG, "TelecomFlow: ", "reject"
                + (TextUtils.isEmpty(textMessage) ? "" : ", " + textMessage));
        mTelecomCall.reject(rejectWithMessage, textMessage);
    }

    @Override
    public void hold() {
        Logger.info(TAG, "TelecomFlow: hold");
        // Hold and unhold are also written to the delegate's call-flow history.
        mCallModelDelegate.addCallFlowHistory("hold");
        mTelecomCall.hold();
    }

    @Override
    public void swapConference() {
        Logger.info(TAG, "TelecomFlow: swapConference");
        mTelecomCall.swapConference();
    }

    @Override
    public void unhold() {
        Logger.info(TAG, "TelecomFlow: unhold");
        mCallModelDelegate.addCallFlowHistory("unhold");
        mTelecomCall.unhold();
    }

    @Override
    public void splitFromConference() {
        Logger.info(TAG, "TelecomFlow: splitFromConference");
        mTelecomCall.splitFromConference();
    }

    @Override
    public boolean hasConferenceableCalls() {
        // A null or empty list both give false.
        return Optional.ofNullable(mTelecomCall.getConferenceableCalls())
                .map(calls -> !calls.isEmpty())
                .orElse(false);
    }

    @Override
    public void conference() {
        Logger.info(TAG, "TelecomFlow: request conference");
        // Merges only with the first conferenceable call, recording its hash code as the latest
        // merged id before the request; nothing happens when there is none.
        Optional.ofNullable(mTelecomCall.getConferenceableCalls())
                .filter(calls -> !calls.isEmpty())
                .flatMap(calls -> calls.stream().findFirst())
                .ifPresent(latestCall -> {
                    Logger.info(TAG, "TelecomFlow: conference with " + latestCall);
                    mCallModelDelegate.getInCallExtras().setLatestMergedCallId(latestCall.hashCode());
                    mTelecomCall.conference(latestCall);
                });
    }

    @Override
    public void mergeConference() {
        Logger.info(TAG, "TelecomFlow: mergeConference");
        mTelecomCall.mergeConference();
    }

    @Override
    public void playDtmfTone(char digit) {
        Logger.info(TAG, "TelecomFlow: playDtmfTone, " + digit);
        mTelecomCall.playDtmfTone(digit);
    }

    @Override
    public void stopDtmfTone() {
        Logger.info(TAG, "TelecomFlow: stopDtmfTone");
        mTelecomCall.stopDtmfTone();
    }

    @Override
    public void phoneAccountSelected(PhoneAccountHandle accountHandle, boolean setDefault) {
        Logger.info(TAG, "TelecomFlow: phoneAccountSelected, " + accountHandle + ", " + setDefault);
        mTelecomCall.phoneAccountSelected(accountHandle, setDefault);
    }

    @Override
    public void sendCallEvent(String event, Bundle extras) {
        Logger.info(TAG, "TelecomFlow: sendCallEvent, " + event);
        mTelecomCall.sendCallEvent(event, extras);
    }

    @Override
    public void putExtras(Bundle extras) {
        Logger.info(TAG, "TelecomFlow: putExtras, " + extras);
        mTelecomCall.putExtras(extras);
    }

    @Override
    public void putExtrasForTouchState(int touchState) {
        Optional.ofNullable(mTelecomCall.getDetails()).map(d -> d.getExtras())
                .ifPresent(extras -> {
                    Logger.info(TAG, "TelecomFlow: putExtrasForTouchState, " + touchState);
                    extras.putInt("com.samsung.telecom.extra.TOUCH_STATE", touchState);
                    mTelecomCall.putExtras(extras);
                });
    }

    @Override
    public void pullExternalCall() {
        Logger.info(TAG, "TelecomFlow: pullExternalCall");
        mTelecomCall.pullExternalCall();
    }
}
