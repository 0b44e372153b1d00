/*
 * Tracks whether a telecom call's audio is routed to the phone or to an attached wearable client,
 * reads that state from the call's details extras, and tells the listener when the reported state
 * changes. checkAndUpdate derives the state from the connection-mode and audio-connectivity extras
 * and stores it in mWearableClientState. While a delayed ON_UPDATE message is pending on the
 * main-thread handler, the stored state is forced to HFP_CONNECTING instead. That pending message,
 * the "timer", is started by answeredByWearable or when a ringing call is newly flagged as locally
 * answered. Each firing re-runs checkAndUpdate, and the timer re-arms in one-second steps while
 * the call is still ringing and the derived state is connected to the phone.
 */
package com.android.incallui.modelimpl.call;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telecom.Call;
import android.text.TextUtils;

import com.android.incallui.common.classdef.CheckableBoolean;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.WearableAdapter;
import com.android.incallui.model.call.WearableClientState;
import com.android.incallui.model.common.TelecomCallUtils;

import java.util.List;
import java.util.Optional;

/**
 * Timing diagram
 * <p>
 * [Wearable] <--Connecting--> [Phone] <--Connected--> [Wearable]
 * [Wearable] <--Connected--> [Phone] <--Connecting--> [Wearable]
 * <p>
 * This class will insert the intermediate state
 * <p>
 * [Wearable] <--Connecting--> [Phone] <--Connecting(timer on)--> [Wearable](Locally turned off call)
 * [Wearable] <--Connecting(timer off)--> [Phone] <--Connected--> [Wearable]
 */
class WearableAdapterImpl implements WearableAdapter {

    /**
     * ON_UPDATE is the only message code the handler acts on, and whether one is pending serves as
     * the "timer running" flag read by checkAndUpdate and both timer-starting paths.
     */
    private static final int ON_UPDATE = 100;
    /**
     * For a call answered at t=0 that keeps ringing while connected to the phone, the handler
     * fires at 3000 ms, re-arms, and fires again at 4000 ms, 5000 ms and so on until the call
     * stops ringing.
     */
    private static final int DELAY = 3000; //msec
    private static final int EXTRA_DELAY = 1000; //msec

    private static final String TAG = "WearableAdapter";

    private final Call mTelecomCall;

    private final Listener mListener;

    /**
     * Holds the last seen locally-answered value, so the timer starts only when this value
     * changes; it is refreshed only while the derived state is HFP.
     */
    private CheckableBoolean mLocallyAnsweredCall = CheckableBoolean.NOT_SET;

    /**
     * Starts as INVALID, so the first checkAndUpdate that derives any other state notifies the
     * listener.
     */
    private WearableClientState mWearableClientState = WearableClientState.INVALID;

    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != ON_UPDATE) {
                return;
            }
            // Drops any duplicate pending message before the timer may be re-armed, so at most one
            // stays queued.
            mMainThreadHandler.removeMessages(ON_UPDATE);

            // Uses the freshly derived state rather than the stored one, which is held at
            // HFP_CONNECTING while the timer runs. Re-arming before checkAndUpdate keeps a message
            // pending, so HFP_CONNECTING is reported again; without re-arming, the derived state
            // is published.
            if (findWearableClientState()
                    .isConnectedToPhone() && mTelecomCall.getState() == Call.STATE_RINGING) {
                Logger.dbg(
                        tag(mTelecomCall),
                        "handleMessage - restart timer, because still ringing state");
                mMainThreadHandler.sendEmptyMessageDelayed(ON_UPDATE, EXTRA_DELAY);
            } else {
                Logger.dbg(tag(mTelecomCall), "handleMessage - " + mWearableClientState);
            }
            checkAndUpdate();
        }
    };

    WearableAdapterImpl(Call call, Listener listener) {
        this.mTelecomCall = call;
        this.mListener = listener;
    }

    @Override
    public void answeredByWearable() {
        // Needs the stored state to be connected to the phone. A repeat call while the timer is
        // pending does nothing, so the timer is never extended from here.
        if (mWearableClientState.isConnectedToPhone()) {
            if (!mMainThreadHandler.hasMessages(ON_UPDATE)) {
                Logger.dbg(tag(mTelecomCall),
                        "answeredByWearable - start timer, " + mWearableClientState);
                mMainThreadHandler.sendEmptyMessageDelayed(ON_UPDATE, DELAY);
                // Because the message is now pending, this call publishes HFP_CONNECTING at once.
                checkAndUpdate();
            }
        }
    }

    @Override
    public void checkAndUpdate() {
        WearableClientState newValue = findWearableClientState();
        // Runs before the pending check because it can start the timer, which then makes this same
        // call report HFP_CONNECTING.
        checkWhetherLocallyAnsweredCallOrNot(newValue);
        // When the derived state is not connected to the phone, any running timer is cancelled so
        // the real state is published at once.
        if (!newValue.isConnectedToPhone()) {
            if (mMainThreadHandler.hasMessages(ON_UPDATE)) {
                mMainThreadHandler.removeMessages(ON_UPDATE);
            }
        }
        boolean alreadyRunningTimer = mMainThreadHandler.hasMessages(ON_UPDATE);
        if (alreadyRunningTimer) {
            // before connecting to a watch

            newValue = WearableClientState.HFP_CONNECTING;
        }
        // The listener fires only on a change, so repeated calls that derive the same value stay
        // silent.
        if (mWearableClientState != newValue) {
            Logger.dbg(tag(mTelecomCall),
                    "checkAndUpdate - update" +
                            (alreadyRunningTimer ? "(running timer)" : "") + ", " +
                            mWearableClientState + " -> " + newValue);
            mWearableClientState = newValue;
            mListener.onWearableClientStateChanged();
        }
    }

    private void checkWhetherLocallyAnsweredCallOrNot(WearableClientState newValue) {
        // Only HFP states refresh the locally-answered flag; with other states a change in the
        // extra goes unnoticed until HFP returns.
        if (!newValue.isHfp()) {
            return;
        }
        CheckableBoolean callstate = findLocallyAnsweredCallState();
        if (callstate != mLocallyAnsweredCall) {
            boolean alreadyRunningTimer = mMainThreadHandler.hasMessages(ON_UPDATE);
            Logger.dbg(tag(mTelecomCall),
                    "checkWhetherLocallyAnsweredCallOrNot, " + callstate
                            + ((alreadyRunningTimer) ? "(already running timer)" : ""));
            mLocallyAnsweredCall = callstate;
            // Acts only on a transition to true while the call is still ringing; a call that has
            // already been answered never starts the timer here.
            if (mLocallyAnsweredCall.isTrue() && mTelecomCall.getState() == Call.STATE_RINGING) {
                processLocallyAnsweredCall();
            }
        }
    }

    private void processLocallyAnsweredCall() {
        // This checks the stored value from the previous checkAndUpdate, not the value being
        // computed now, because mWearableClientState is assigned only after this runs.
        if (mWearableClientState.isConnectedToPhone()) {
            if (!mMainThreadHandler.hasMessages(ON_UPDATE)) {
                Logger.dbg(tag(mTelecomCall), "processLocallyAnsweredCall - start timer, " +
                        mWearableClientState);
                mMainThreadHandler.sendEmptyMessageDelayed(ON_UPDATE, DELAY);
            }
        }
    }

    @Override
    public WearableClientState getWearableClientState() {
        return mWearableClientState;
    }

    public WearableClientState findWearableClientState() {
        // When the details or extras are missing, the defaults -1 and 0 from the two readers below
        // are what get mapped.
        return WearableClientState.toWearableClientState(findConnectionModeValue(),
                findHfpAudioConnectivityValue());
    }

    private int findHfpAudioConnectivityValue() {
        // Gives -1 when the details, the extras or the key are missing.
        return Optional.ofNullable(mTelecomCall.getDetails())
                .map(d -> d.getExtras())
                .map(e -> e.getInt("com.samsung.android.clientconnection.BLUETOOTH_CLIENT_AUDIO_CONNECTIVITY",
                        -1))
                .orElse(-1);
    }

    private int findConnectionModeValue() {
        // Gives 0 when the details, the extras or the key are missing.
        return Optional.ofNullable(mTelecomCall.getDetails())
                .map(d -> d.getExtras())
                .map(e -> e.getInt("com.samsung.android.clientconnection.CONNECTION_MODE", 0))
                .orElse(0);
    }

    private CheckableBoolean findLocallyAnsweredCallState() {
        // Returns NOT_SET unless the key is present; a present key maps its boolean value, so
        // false is kept distinct from absent.
        if (mTelecomCall.getDetails() != null
                && mTelecomCall.getDetails().getExtras() != null
                && mTelecomCall
                .getDetails()
                .getExtras()
                .containsKey(
                        ("com.samsung.android.clientconnection.IS_LOCALLY_ANSWERED_CALL"))) {
            return CheckableBoolean.map(
                    mTelecomCall.getDetails().getExtras()
                            .getBoolean(
                                    "com.samsung.android.clientconnection.IS_LOCALLY_ANSWERED_CALL"));
        }
        return CheckableBoolean.NOT_SET;
    }

    @Override
    public void connectToPhone() {
        List<Call> children = mTelecomCall.getChildren();
        // For a call with children, the event goes only to the first child, and nothing is sent if
        // that child is null.
        if (children.isEmpty()) {
            Logger.info(tag(mTelecomCall), "connectToPhone");
            mTelecomCall.sendCallEvent("com.samsung.android.clientconnection.SWITCH_AUDIO_TO_PHONE", null);
        } else {
            Call child = children.get(0);
            if (child != null) {
                Logger.info(tag(child), "connectToPhone");
                child.sendCallEvent("com.samsung.android.clientconnection.SWITCH_AUDIO_TO_PHONE", null);
            }
        }
    }

    @Override
    public void connectToWearable() {
        List<Call> children = mTelecomCall.getChildren();
        // Same routing as connectToPhone: the call itself when it has no children, otherwise only
        // its first non-null child.
        if (children.isEmpty()) {
            Logger.info(tag(mTelecomCall), "connectToWearable");
            mTelecomCall.sendCallEvent("com.samsung.android.clientconnection.SWITCH_AUDIO_TO_WATCH", null);
        } else {
            Call child = children.get(0);
            if (child != null) {
                Logger.info(tag(child), "connectToWearable");
                child.sendCallEvent("com.samsung.android.clientconnection.SWITCH_AUDIO_TO_WATCH", null);
            }
        }
    }

    @Override
    public void putExtraAnswerBtHfCommand() {
        Logger.dbg(TAG, "putExtraAnswerBtHfCommand");
        Bundle callDetails = mTelecomCall.getDetails().getExtras();
        // With no extras, a fresh bundle holding only this flag is put on the call.
        if (callDetails == null) {
            callDetails = new Bundle();
        }
        // The flag is written once; if it is already true, the call's extras are not put again.
        if (!parseExtraIsAnsweredBtHfCommand(callDetails)) {
            callDetails.putBoolean("com.samsung.incallui.extra.END_ACTIVE_ANSWER_BT_HF_COMMAND",
                    true);
            mTelecomCall.putExtras(callDetails);
        }
    }

    private boolean parseExtraIsAnsweredBtHfCommand(Bundle extras) {
        // A null bundle or a missing key counts as false.
        return Optional.ofNullable(extras)
                .map(e -> e.getBoolean("com.samsung.incallui.extra.END_ACTIVE_ANSWER_BT_HF_COMMAND",
                        false))
                .orElse(false);
    }

    @Override
    public void clear() {
        // Cancels only the timer; the stored state, the locally-answered flag and the listener are
        // left unchanged.
        mMainThreadHandler.removeMessages(ON_UPDATE);
    }

    private String tag(Call call) {
        String callId = TelecomCallUtils.extractTelecomCallId(call);
        // Gives "WearableAdapter:" followed by the call ID, or "WearableAdapter:ParentCall" when
        // the ID is null or empty.
        return TAG + ":" + (TextUtils.isEmpty(callId) ? "ParentCall" : callId);
    }
}
