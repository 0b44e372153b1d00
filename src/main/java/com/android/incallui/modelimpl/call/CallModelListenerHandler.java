/*
 * Relays call events from one call model to registered listeners, mostly by posting empty messages
 * to a main-looper Handler so that callbacks run on the main thread and bursts of one event are
 * merged. Each incoming callback either queues a message, restarts a delayed one, or skips when
 * one is already pending. The handler reads the model's current values at dispatch time, so a
 * merged message still reports the latest data. Disconnection, clearing, wearable and RTT events
 * bypass the handler and reach listeners on the caller's thread.
 */
package com.android.incallui.modelimpl.call;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.CallModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallModelListenerHandler implements CallModel.CallEventListener, CallModel.RttCallEventListener {
    /**
     * Copy-on-write lists let a listener add or remove itself from inside a callback, since
     * forEach walks a snapshot taken when it starts.
     */
    final List<CallModel.RttCallEventListener> mRttCallEventListeners = new CopyOnWriteArrayList<>();
    final List<CallModel.CallEventListener> mCallEventListeners = new CopyOnWriteArrayList<>();

    private final CallModel mCallModel;
    /**
     * Includes the model's string id so log lines from several calls can be told apart.
     */
    private final String TAG;

    /**
     * Message codes only need to be distinct; each event type has its own code so hasMessages and
     * removeMessages act on one event at a time.
     */
    private static final int ON_STATE_CHANGED = 100;
    private static final int ON_CANNED_TEXT_RESPONSE_LOADED = ON_STATE_CHANGED + 2;
    private static final int ON_CONFERENCE_STATE_CHANGED = ON_STATE_CHANGED + 4;
    private static final int ON_DETAILS_CHANGED = ON_STATE_CHANGED + 5;
    private static final int ON_EXTRAS_CHANGED = ON_STATE_CHANGED + 6;
    private static final int ON_SESSION_PROFILE_CHANGED = ON_STATE_CHANGED + 7;
    private static final int ON_ATTRIBUTE_CHANGED = ON_STATE_CHANGED + 9;
    private static final int ON_CHILDREN_NUMBER_CHANGED = ON_STATE_CHANGED + 10;

    /**
     * Delays in milliseconds: 100 for debounced details, extras and children-number updates, 30
     * for connecting, dialing and ringing states.
     */
    private static final int WAITING_DELAY = 100;
    private static final int WAITING_DELAY_SHORT = 30;

    /**
     * Fans each message out to the call-event listeners on the main thread, passing the owning
     * model, since the messages carry no payload.
     */
    Handler mMainThreadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ON_STATE_CHANGED:
                    Logger.i(TAG, "handleMessage : onStateChanged, " + mCallModel.getCallModelState());
                    mCallEventListeners.forEach(listener -> listener.onStateChanged(mCallModel));
                    break;
                case ON_CANNED_TEXT_RESPONSE_LOADED:
                    Logger.i(TAG, "handleMessage : onCannedTextResponsesLoaded");
                    mCallEventListeners.forEach(listener -> listener.onCannedTextResponsesLoaded(mCallModel));
                    break;
                case ON_CONFERENCE_STATE_CHANGED:
                    Logger.i(TAG, "handleMessage : onConferenceDetailsChanged, " + mCallModel.getConferenceDetails());
                    mCallEventListeners.forEach(listener -> listener.onConferenceDetailsChanged(mCallModel));
                    break;
                case ON_DETAILS_CHANGED:
                    Logger.i(TAG, "handleMessage : onCallModelDetailsChanged, " + mCallModel.getCallModelDetails());
                    mCallEventListeners.forEach(listener -> listener.onCallModelDetailsChanged(mCallModel));
                    break;
                case ON_EXTRAS_CHANGED:
                    Logger.i(TAG, "handleMessage : onCallModelExtrasChanged, " + mCallModel.getCallModelExtras());
                    mCallEventListeners.forEach(listener -> listener.onCallModelExtrasChanged(mCallModel));
                    break;
                case ON_SESSION_PROFILE_CHANGED:
                    Logger.i(TAG, "handleMessage : onVideoProfileStateChanged, " + mCallModel.getVideoProfileState());
                    mCallEventListeners.forEach(listener -> listener.onVideoProfileStateChanged(mCallModel));
                    break;
                case ON_ATTRIBUTE_CHANGED:
                    mCallEventListeners.forEach(listener -> listener.onCallModelAttributeChanged(mCallModel));
                    break;
                case ON_CHILDREN_NUMBER_CHANGED:
                    Logger.i(TAG, "handleMessage : onConnectedChildrenNumbersUpdated, " +
                            mCallModel.getConnectedChildrenNumbers().size());
                    mCallEventListeners.forEach(listener -> listener.onConnectedChildrenNumbersUpdated(mCallModel));
                    break;
            }
        }
    };

    CallModelListenerHandler(CallModel callModel) {
        mCallModel = callModel;
        TAG = "CallModelListenerHandler("+mCallModel.getStringId()+")";
    }

    /**
     * Drops queued state, canned text, conference, details, extras, video profile and attribute
     * messages; once the lists are cleared, any message that still runs reaches no listener.
     */
    void close() {
        Logger.dbg(TAG, "close, ");
        mCallEventListeners.clear();
        mRttCallEventListeners.clear();

        mMainThreadHandler.removeMessages(ON_STATE_CHANGED);
        mMainThreadHandler.removeMessages(ON_CANNED_TEXT_RESPONSE_LOADED);
        mMainThreadHandler.removeMessages(ON_CONFERENCE_STATE_CHANGED);
        mMainThreadHandler.removeMessages(ON_DETAILS_CHANGED);
        mMainThreadHandler.removeMessages(ON_EXTRAS_CHANGED);
        mMainThreadHandler.removeMessages(ON_SESSION_PROFILE_CHANGED);
        mMainThreadHandler.removeMessages(ON_ATTRIBUTE_CHANGED);
    }

    /**
     * A listener already registered is ignored; a new one is told at once, on the calling thread,
     * that it is connected.
     */
    void addListener(CallModel.CallEventListener listener) {
        if (!mCallEventListeners.contains(listener)) {
            mCallEventListeners.add(listener);
            listener.onCallEventListenerConnected(mCallModel);
        }
    }

    void removeListener(CallModel.CallEventListener listener) {
        mCallEventListeners.remove(listener);
    }

    /**
     * Unlike call-event listeners, RTT listeners get no connected callback; duplicates are still
     * ignored.
     */
    void addListener(CallModel.RttCallEventListener listener) {
        if (!mRttCallEventListeners.contains(listener)) {
            mRttCallEventListeners.add(listener);
        }
    }

    void removeListener(CallModel.RttCallEventListener listener) {
        mRttCallEventListeners.remove(listener);
    }

    /**
     * With listeners present, a disconnected state is delivered synchronously and any queued state
     * message is dropped, so an older state cannot arrive after the disconnection. Other states
     * are merged: while a state message is pending a new one is skipped, because the handler reads
     * the current state when it runs.
     */
    @Override
    public void onStateChanged(CallModel callModel) {
        boolean hasExistedMsg = mMainThreadHandler.hasMessages(ON_STATE_CHANGED);
        if (mCallEventListeners.size() > 0 &&
                callModel.getCallModelState().isDisconnected()) {
            Logger.dbg(TAG, "onStateChanged - immediately, " + callModel.getCallModelState());
            if (hasExistedMsg) {
                mMainThreadHandler.removeMessages(ON_STATE_CHANGED);
            }
            mCallEventListeners.forEach(listener -> listener.onStateChanged(mCallModel));
            return;
        }

        Logger.dbg(TAG,"onStateChanged" +
                (hasExistedMsg ? " - skip, " : " - handler, ") + callModel.getCallModelState());

        if (hasExistedMsg) {
            // skip if same event
            return;
        }

        // Pending details and extras messages are re-posted with a fresh 100 ms delay, so they
        // land after the state message sent below, which waits 0 or 30 ms.
        if (mMainThreadHandler.hasMessages(ON_DETAILS_CHANGED)) {
            onCallModelDetailsChanged(callModel);
        }
        if (mMainThreadHandler.hasMessages(ON_EXTRAS_CHANGED)) {
            onCallModelExtrasChanged(callModel);
        }

        // connecting, dialing and ringing states are delivered after a short delay
        if (callModel.getCallModelState().isConnectingOrDialing() || callModel.getCallModelState().isRinging()) {
            // E.g. dialing, then active within 30 ms: the dialing call posts the delayed message
            // and the active call is skipped. Listeners get one onStateChanged, and it reads the
            // active state.
            mMainThreadHandler.sendEmptyMessageDelayed(ON_STATE_CHANGED, WAITING_DELAY_SHORT);
        } else {
            mMainThreadHandler.sendEmptyMessage(ON_STATE_CHANGED);
        }
    }

    /**
     * Canned text and conference changes are posted at once without merging, so each call queues
     * its own message.
     */
    @Override
    public void onCannedTextResponsesLoaded(CallModel callModel) {
        Logger.dbg(TAG, "onCannedTextResponsesLoaded - no delay");
        mMainThreadHandler.sendEmptyMessage(ON_CANNED_TEXT_RESPONSE_LOADED);
    }

    @Override
    public void onConferenceDetailsChanged(CallModel callModel) {
        Logger.dbg(TAG, "onConferenceDetailsChanged - no delay");
        mMainThreadHandler.sendEmptyMessage(ON_CONFERENCE_STATE_CHANGED);
    }

    /**
     * Debounced: each call cancels the pending message and restarts the 100 ms wait, so changes at
     * 0, 60 and 120 ms give one dispatch at about 220 ms.
     */
    @Override
    public void onCallModelDetailsChanged(CallModel callModel) {
        boolean hasExistedMsg = mMainThreadHandler.hasMessages(ON_DETAILS_CHANGED);
        Logger.dbg(TAG, "onCallModelDetailsChanged" +
                (hasExistedMsg ? " - remove and handler, " : " - handler, ")
                + callModel.getCallModelDetails());
        if (hasExistedMsg) {
            mMainThreadHandler.removeMessages(ON_DETAILS_CHANGED);
        }
        mMainThreadHandler.sendEmptyMessageDelayed(ON_DETAILS_CHANGED, WAITING_DELAY);
    }

    /**
     * Debounced the same way as details changes.
     */
    @Override
    public void onCallModelExtrasChanged(CallModel callModel) {
        boolean hasExistedMsg = mMainThreadHandler.hasMessages(ON_EXTRAS_CHANGED);
        Logger.dbg(TAG, "onCallModelExtrasChanged" +
                (hasExistedMsg ? " - remove and handler, " : " - handler, ")
                + callModel.getCallModelExtras());
        if (hasExistedMsg) {
            mMainThreadHandler.removeMessages(ON_EXTRAS_CHANGED);
        }
        mMainThreadHandler.sendEmptyMessageDelayed(ON_EXTRAS_CHANGED, WAITING_DELAY);
    }

    /**
     * Merged but not delayed: a change that arrives while a message is still queued is dropped,
     * and the handler reports the profile current at dispatch.
     */
    @Override
    public void onVideoProfileStateChanged(CallModel callModel) {
        boolean hasExistedMsg = mMainThreadHandler.hasMessages(ON_SESSION_PROFILE_CHANGED);
        Logger.dbg(TAG, "onVideoProfileStateChanged" +
                (hasExistedMsg ? " - skip, " : ", ") + callModel.getVideoProfileState());

        if (!hasExistedMsg) {
            mMainThreadHandler.sendEmptyMessage(ON_SESSION_PROFILE_CHANGED);
        }
    }

    /**
     * Merged like video profile changes; the value logged is the merge state.
     */
    @Override
    public void onCallModelAttributeChanged(CallModel callModel) {
        boolean hasExistedMsg = mMainThreadHandler.hasMessages(ON_ATTRIBUTE_CHANGED);
        Logger.dbg(TAG, "onCallModelAttributeChanged - no delay" +
                (hasExistedMsg ? " - skip, " : ", ") + callModel.getMergeState());

        if (!hasExistedMsg) {
            mMainThreadHandler.sendEmptyMessage(ON_ATTRIBUTE_CHANGED);
        }
    }

    /**
     * Outside an in-call state the update is dropped, and so is any pending one. In a call, the
     * first update starts a 100 ms wait and later ones in that window are absorbed; unlike details
     * and extras, the timer is not restarted.
     */
    @Override
    public void onConnectedChildrenNumbersUpdated(CallModel callModel) {
        if (!callModel.getCallModelState().isInCall()) {
            Logger.dbg(TAG, "onConnectedChildrenNumbersUpdated - skip, not in call");
            mMainThreadHandler.removeMessages(ON_CHILDREN_NUMBER_CHANGED);
            return;
        }

        boolean hasExistedMsg = mMainThreadHandler.hasMessages(ON_CHILDREN_NUMBER_CHANGED);
        Logger.dbg(TAG, "onConnectedChildrenNumbersUpdated" +
                (hasExistedMsg ? " - skip, " : ", ") + callModel.getCallModelState());

        if (!hasExistedMsg) {
            mMainThreadHandler.sendEmptyMessageDelayed(ON_CHILDREN_NUMBER_CHANGED, WAITING_DELAY);
        }
    }

    /**
     * Not queued, so it reaches listeners before any message still pending on the handler.
     */
    @Override
    public void onCallModelCleared(CallModel callModel) {
        Logger.dbg(TAG, "onCallModelCleared - directly");
        mCallEventListeners.forEach(listener -> listener.onCallModelCleared(mCallModel));
    }

    /**
     * RTT callbacks pass on the callModel argument as received, while call-event callbacks always
     * hand listeners the owning model.
     */
    @Override
    public void onRttModeChanged(CallModel callModel, int mode) {
        Logger.dbg(TAG, "onRttModeChanged - directly, mode : " + mode);
        mRttCallEventListeners.forEach(listener -> listener.onRttModeChanged(callModel, mode));
    }

    @Override
    public void onRttStatusChanged(CallModel callModel, boolean enabled) {
        Logger.dbg(TAG, "onRttStatusChanged - directly, enabled : " + enabled);
        mRttCallEventListeners.forEach(listener -> listener.onRttStatusChanged(callModel, enabled));
    }

    @Override
    public void onRttRequest(CallModel callModel, int id) {
        Logger.dbg(TAG, "onRttRequest - directly, id : " + id);
        mRttCallEventListeners.forEach(listener -> listener.onRttRequest(callModel, id));
    }

    @Override
    public void onRttInitiationFailure(CallModel callModel, int reason) {
        Logger.dbg(TAG, "onRttInitiationFailure - directly, reason : " + reason);
        mRttCallEventListeners.forEach(listener -> listener.onRttInitiationFailure(callModel, reason));
    }

    @Override
    public void onWearableClientStateChanged(CallModel callModel) {
        Logger.dbg(TAG, "onWearableClientStateChanged, " + callModel.getWearableClientState());
        mCallEventListeners.forEach(listener -> listener.onWearableClientStateChanged(mCallModel));
    }
}
