/*
 * Keeps one process-wide registry of in-call UI Call objects, indexed both by call id and by the
 * underlying telecom call, and tells registered listeners when it changes. Telecom events arrive
 * through onCallAdded, onUpdate, onIncoming, onDisconnect and onCallRemoved, and each one goes
 * through updateCallInMap, which decides by the call's state whether it is stored, kept as
 * disconnected, or dropped. A disconnected call stays in the maps for a delay chosen by
 * getDelayForDisconnect. A main-looper Handler message then sets it to IDLE and removes it.
 * ConfCallList shares the same id map and tracks conference member ids, which a second delayed
 * message clears once no conference call remains. The many getters scan the id map by state to
 * pick which call the UI should show.
 */
package com.android.incallui;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Trace;
import android.telecom.DisconnectCause;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.incallui.carriermatching.CarrierMatchingUtils;
import com.android.incallui.operator.usa.InCallUIExtension;
import com.android.incallui.rtt.RTTUtil;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallLog;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.MultiCallUtils;
import com.android.incallui.util.SecCallExtraUtils;
import com.android.incallui.util.SystemServiceUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

/**
 * Maintains the list of active calls and notifies interested classes of changes to the call list.
 */
public class CallList {

    private static final String LOG_TAG = "CallList";

    private static final long BLOCK_QUERY_TIMEOUT_MS = 1000; // 1sec

    /**
     * Message codes for mHandler; each one is handled by a case in handleMessage below.
     */
    private static final int EVENT_DISCONNECTED_TIMEOUT = 1;
    private static final int EVENT_NOTIFY_GENERIC_LISTENERS = 2;
    private static final int EVENT_DISCONNECTED_CONFERENCE_TIMEOUT = 3;

    /**
     * Static instance of the CallList singleton. Only instantiated once.
     */
    private static CallList sInstance = new CallList();

    /**
     * How long conference member ids survive after the last conference call is gone; see
     * sendMsgClearConfCallList.
     */
    private static final int DISCONNECTED_CONFERENCE_TIMEOUT_MS = 2000;

    /**
     * Mapping between call Ids and Call objects.
     */
    private final ConcurrentHashMap<String, Call> mCallById;

    /**
     * Mapping between telecom calls and Call objects.
     */
    private final HashMap<android.telecom.Call, Call> mCallByTelecomCall;

    /**
     * Canned SMS reply texts keyed by call id. updateCallTextMap fills this for live calls and
     * drops the entry when a tracked call dies.
     */
    private final HashMap<String, List<String>> mCallTextReponsesMap;

    /**
     * A list of all listeners interested in call list changes.
     */
    private final Set<Listener> mListeners;

    /**
     * A list of call update listeners per call id.
     */
    private final HashMap<String, List<CallUpdateListener>> mCallUpdateListenerMap;

    /**
     * Calls in DISCONNECTED state whose removal timeout has been posted. finishDisconnectedCall
     * empties it, or onErrorDialogDismissed empties it early.
     */
    private final Set<Call> mPendingDisconnectCalls;

    /**
     * Built over the very same id map instance, so it sees every put and remove made in this
     * class.
     */
    private final ConfCallList mConfCallList;

    private static final int DISCONNECTED_CALL_LONG_TIMEOUT_MS = 5000; // 5 seconds
    private static final int DISCONNECTED_CALL_MEDIUM_TIMEOUT_MS = 2000; // 2 seconds
    private static final int DISCONNECTED_CALL_SHORT_TIMEOUT_MS = 200; // 0.2 seconds
    /**
     * 3500 ms is the delay getDelayForDisconnect returns for an ordinary disconnect, and also the
     * debounce delay used by delayToNotify.
     */
    private static final int DISCONNECTED_CALL_SAMSUNG_TIMEOUT_MS = 3500; // 3.5 seconds

    /**
     * Bound to the main looper, so every timeout below runs on the UI thread whichever thread
     * posted it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_DISCONNECTED_TIMEOUT :
                    Log.d(LOG_TAG, "EVENT_DISCONNECTED_TIMEOUT ", msg.obj);
                    // msg.obj is the Call that updateCallInMap attached when it scheduled this
                    // timeout.
                    finishDisconnectedCall((Call) msg.obj);
                    break;
                case EVENT_NOTIFY_GENERIC_LISTENERS :
                    Log.d(LOG_TAG, "EVENT_NOTIFY_GENERIC_LISTENERS ");
                    notifyGenericListeners();
                    break;
                case EVENT_DISCONNECTED_CONFERENCE_TIMEOUT :
                    Log.d(LOG_TAG, "EVENT_DISCONNECTED_CONFERENCE_TIMEOUT ", msg.obj);
                    // The check is repeated when the message fires, because a new conference call
                    // may have appeared during the 2000 ms wait.
                    if (!hasConferenceCall() && mConfCallList.hasConfCallIds()) {
                        mConfCallList.clearConfCallIds();
                        notifyGenericListeners();
                    }
                    break;
                default :
                    Log.wtf(LOG_TAG, "Message not expected: " + msg.what);
                    break;
            }
        }
    };

    /**
     * Static and shared by all calls, not tracked per call. It holds the state of the last call
     * accepted by onUpdate or handled by onDisconnect, and needToUpdate reads it to drop repeated
     * CONNECTING updates.
     */
    private static int mPreviousState = Call.State.IDLE;

    /**
     * Set or cleared by onDisconnect, but only when the callplus or crane feature is on.
     */
    private boolean isUnansweredCall = false;
    private boolean mOutgoingCallPlusFlag = false;
    /**
     * Only stored and returned here; it is set from outside through setRedialCall.
     */
    private Call mRedialCall = null;
    private boolean isRedialAgifCall = false;

    /**
     * Private, so the eagerly built sInstance is the only instance. The listener and pending sets
     * are backed by ConcurrentHashMap (capacity 8, load factor 0.9, concurrency level 1), so they
     * can be iterated while entries are added or removed.
     */
    private CallList() {
        mCallById = new ConcurrentHashMap<>();
        mCallByTelecomCall = new HashMap<>();
        mCallTextReponsesMap = Maps.newHashMap();
        mListeners = Collections.newSetFromMap(new ConcurrentHashMap<Listener, Boolean>(8, 0.9f, 1));
        mCallUpdateListenerMap = Maps.newHashMap();
        mPendingDisconnectCalls =
                Collections.newSetFromMap(new ConcurrentHashMap<Call, Boolean>(8, 0.9f, 1));
        // Passes this object and the live id map, not a copy, so the conference list always reads
        // the current calls.
        mConfCallList = new ConfCallList(this, mCallById);
    }

    /**
     * Logs every tracked call and then the conference list; hasTwoActiveCall calls this each time
     * it runs.
     */
    private void dumpCallList() {
        Log.d(LOG_TAG, "dumpCallList : ");
        for (Call call :  mCallById.values()) {
            Log.d(LOG_TAG, call.toString());
        }
        mConfCallList.dumpConfCallList();
    }

    /**
     * Loads gradient colours off the UI thread and stores the first two entries of the returned
     * array on the call. The call is looked up again by id in the background, so a call removed in
     * the meantime is simply skipped.
     */
    private void fetchDefaultColorAsync(String callId) {
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                Log.d(LOG_TAG, "fetchDefaultColorAsync", true);
                String callId = (String) (params[0]);

                int colors[] = GraphicResourceUtils.getGradientDefaultColors();
                Call c = getCallById(callId);
                if (c != null && colors != null) {
                    c.setGradientDefaultColor(colors[0], colors[1]);
                }
                return null;
            }
        };
        try {
            // If the executor refuses the task, the colour is never set and the exception is only
            // logged.
            task.execute(callId);
        } catch (RejectedExecutionException e) {
            Log.d(LOG_TAG, "fetchDefaultColorAsync: " + e);
        }
    }

    /**
     * Last step for a disconnected call. It resets carrier matching and sets the call to IDLE,
     * which sends updateCallInMap down its dead-call branch and removes the call from both maps.
     * It then notifies listeners and schedules conference cleanup. It runs from the timeout
     * message or from onErrorDialogDismissed.
     */
    private void finishDisconnectedCall(final Call call) {
        CarrierMatchingUtils carrierMatchingUtils = InCallPresenter.getInstance()
                .getCarrierMatchingUtils();
        if (carrierMatchingUtils != null) {
            carrierMatchingUtils.resetVariable();
        }
        if (mPendingDisconnectCalls.contains(call)) {
            mPendingDisconnectCalls.remove(call);
        }
        // Must come before updateCallInMap. In DISCONNECTED state the call would be kept and a
        // fresh timeout posted instead of removing it.
        call.setState(Call.State.IDLE);
        updateCallInMap(call);
        notifyGenericListeners();
        // Runs after the removal, so hasConferenceCall no longer counts this call.
        sendMsgClearConfCallList(call);
        mConfCallList.removeConfCallIds(call);

    }

    /**
     * Same removal as finishDisconnectedCall, but with no carrier-matching reset and no listener
     * callback. clearDisconnectedTimeoutEvent uses it to finish several calls in one loop.
     */
    private void finishDisconnectedCallNotNotify(final Call call) {
        if (mPendingDisconnectCalls.contains(call)) {
            mPendingDisconnectCalls.remove(call);
        }
        call.setState(Call.State.IDLE);
        updateCallInMap(call);
        sendMsgClearConfCallList(call);
        mConfCallList.removeConfCallIds(call);
    }

    public static CallList getInstance() {
        return sInstance;
    }

    /**
     * Only IDLE and INVALID count as dead. DISCONNECTED does not, which is what lets
     * updateCallInMap keep disconnected calls during their display delay.
     */
    private boolean isCallDead(Call call) {
        final int state = call.getState();
        return (Call.State.IDLE == state) || (state == Call.State.INVALID);
    }

    /**
     * Gatekeeper for onUpdate. While the app reports it is locked, no update reaches the maps or
     * the listeners, but canned replies for an INCOMING or CALL_WAITING call are still refreshed.
     * When unlocked, an update is dropped only if the call is CONNECTING and the last processed
     * state was also CONNECTING.
     */
    private boolean needToUpdate(Call call) {
        boolean ret = true;
        final int newState = call.getState();
        if (InCallApp.getInstance().isLocked()) {
            if (newState == Call.State.INCOMING
                    || newState == Call.State.CALL_WAITING) {
                List<String> oldTexts = getTextResponses(call.getId());
                List<String> newTexts = call.getCannedSmsResponses();
                // This is a reference comparison, so any new list object from the call replaces
                // the stored one even when the contents are equal.
                if (oldTexts != newTexts) {
                    updateCallTextMap(call, call.getCannedSmsResponses());
                }
            }
            InCallLog.flow(LOG_TAG, "needToUpdate - ignore, because ui is Locked, " + call);
            ret = false;
        } else {
            // Skip repeated updates while staying in state 13
            if (newState == Call.State.CONNECTING && mPreviousState == newState) {
                ret = false;
            }
            Log.d(LOG_TAG, "needToUpdate: " + ret);
        }
        return ret;
    }

    /**
     * mListeners is backed by a ConcurrentHashMap, so a listener may remove itself during this
     * loop without a ConcurrentModificationException.
     */
    private void notifyGenericListeners() {
        for (Listener listener : mListeners) {
            listener.onCallListChange(this);
        }
    }

    private void notifyListenersOfDisconnect(Call call) {
        for (Listener listener : mListeners) {
            listener.onDisconnect(call);
        }
    }

    /**
     * Shared body of onUpdate: it stores the call, drops its conference ids, refreshes its canned
     * replies and tells the per-call listeners. The caller notifies the generic listeners.
     */
    private void onUpdateCall(Call call) {
        Log.d(LOG_TAG, "\t" + call);
        if (updateCallInMap(call)) {
            Log.i(LOG_TAG, "onUpdate - " + call);
        }
        mConfCallList.clearConfCallIds(call);
        updateCallTextMap(call, call.getCannedSmsResponses());
        notifyCallUpdateListeners(call);
    }

    /**
     * Restarts the 2000 ms conference cleanup timer when no conference call is tracked but
     * conference ids remain. Any pending message is removed first, so a burst of disconnects ends
     * in a single cleanup 2000 ms after the last one.
     */
    private void sendMsgClearConfCallList(final Call call) {
        if (!hasConferenceCall() && mConfCallList.hasConfCallIds()) {
            if (mHandler.hasMessages(EVENT_DISCONNECTED_CONFERENCE_TIMEOUT)) {
                Log.d(LOG_TAG, "clearDisconnectedConferenceTimeoutEvent");
                mHandler.removeMessages(EVENT_DISCONNECTED_CONFERENCE_TIMEOUT);
            }
            Message msg = mHandler.obtainMessage(EVENT_DISCONNECTED_CONFERENCE_TIMEOUT, call);
            mHandler.sendMessageDelayed(msg, DISCONNECTED_CONFERENCE_TIMEOUT_MS);
        }
    }

    /**
     * Updates the call entry in the call map.
     *
     * @return true if the call has changed state, false otherwise.
     */
    private boolean updateCallInMap(Call call) {
        // Routes the call by state. Example: a tracked call that turns DISCONNECTED is re-stored
        // and a removal timeout is posted. The same call, later set to IDLE by
        // finishDisconnectedCall, is removed. A DISCONNECTED call that was never stored returns
        // false and schedules nothing.
        boolean result = true;
        Preconditions.checkNotNull(call);
        if (call.getState() == Call.State.DISCONNECTED) {
            if (mCallById.containsKey(call.getId())) {
                // The Call travels in msg.obj so handleMessage knows which call to finish. A delay
                // of 0 still posts the message, so it runs on a later loop turn.
                Message msg = mHandler.obtainMessage(EVENT_DISCONNECTED_TIMEOUT, call);
                mHandler.sendMessageDelayed(msg, getDelayForDisconnect(call));
                mPendingDisconnectCalls.add(call);
                // Re-stored so the map holds this DISCONNECTED instance and the state scans can
                // find it.
                mCallById.put(call.getId(), call);
                mCallByTelecomCall.put(call.getTelecomCall(), call);
            } else {
                Log.d(LOG_TAG,
                        "updateCallInMap disconnected not included call.getId : " + call.getId()
                                + " & mCallById : " + mCallById, true);
                return false;
            }
        } else if (isCallDead(call)) {
            if (mCallById.containsKey(call.getId())) {
                // Hands the call to ConfCallList while it is still in the shared id map, and asks
                // ConfCallList to prune only after the removal. Each step therefore sees the map
                // in a different state.
                mConfCallList.addCallToConfCallList(call);
                mCallById.remove(call.getId());
                mCallByTelecomCall.remove(call.getTelecomCall());
                mConfCallList.removeCallFromConfCallList();
                Log.d(LOG_TAG, "updateCallInMap remove call.getId in mCallById : " + call.getId(),
                        true);
            } else {
                result = false;
            }
        } else {
            // Any live state: the call is inserted or replaced under both keys. ConfCallList then
            // drops a duplicate entry for this call and refreshes parent ids.
            mCallById.put(call.getId(), call);
            mCallByTelecomCall.put(call.getTelecomCall(), call);
            mConfCallList.removeDuplicatedCallFromConfCallList(call);
            mConfCallList.updateParentsIdForConfCallList(call);
        }
        return result;
    }

    /**
     * For a dead call, the entry is removed only if the call is still in the id map. A null list
     * never overwrites anything, so onCallRemoved's null leaves a live call's replies in place.
     */
    private void updateCallTextMap(Call call, List<String> textList) {
        Preconditions.checkNotNull(call);
        if (isCallDead(call)) {
            if (mCallById.containsKey(call.getId())) {
                mCallTextReponsesMap.remove(call.getId());
            }
        } else {
            if (textList != null) {
                mCallTextReponsesMap.put(call.getId(), textList);
            }
        }
    }

    /**
     * A list for the id is created on the first listener for that id. CopyOnWriteArrayList allows
     * duplicates, so adding the same listener twice gives two callbacks per event.
     */
    public void addCallUpdateListener(String callId, CallUpdateListener listener) {
        List<CallUpdateListener> listeners = mCallUpdateListenerMap.get(callId);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            mCallUpdateListenerMap.put(callId, listeners);
        }
        listeners.add(listener);
    }

    /**
     * Add a listener to changes to the entire call list.
     *
     * @param listener to add.
     */
    public void addListener(Listener listener) {
        Preconditions.checkNotNull(listener);
        // Set semantics keep one entry if the same listener is added twice, but it still gets the
        // immediate callback again.
        mListeners.add(listener);

        // Let the listener know about the active calls immediately.
        listener.onCallListChange(this);
    }

    /**
     * Checks each call through RTTUtil, whereas hasRttCall asks each call for its own RTT flag.
     */
    public boolean anyOngoingRttCall() {
        boolean isOngoing = false;
        for (Call c : mCallById.values()) {
            if (RTTUtil.isRTTCall(c)) {
                isOngoing = true;
                break;
            }
        }
        return isOngoing;
    }

    /**
     * Cancels every pending disconnect timeout and finishes all DISCONNECTED calls at once,
     * without notifying listeners. The loop queries again after each finish because that call
     * turns IDLE and leaves the map, so the loop ends when none remain. Returns true only if at
     * least one call was finished. If no timeout was pending, nothing happens even when
     * disconnected calls exist.
     */
    public boolean clearDisconnectedTimeoutEvent() {
        boolean cleared = false;
        if (mHandler.hasMessages(EVENT_DISCONNECTED_TIMEOUT)) {
            Log.d(LOG_TAG, "clearDisconnectedTimeoutEvent");
            mHandler.removeMessages(EVENT_DISCONNECTED_TIMEOUT);
            Call call = getDisconnectedCall();
            while (call != null) {
                Log.d(LOG_TAG, "clearDisconnectedTimeoutEvent - id : " + call.getId(), true);
                finishDisconnectedCallNotNotify(call);
                call = getDisconnectedCall();
                cleared = true;
            }
        }
        return cleared;
    }

    /**
     * Marks every call that is not yet idle, invalid or disconnected as disconnected and
     * notifies the listeners.
     */
    public void clearOnDisconnect() {
        for (final Call call : mCallById.values()) {
            final int state = call.getState();
            if (state != Call.State.IDLE
                    && state != Call.State.INVALID
                    && state != Call.State.DISCONNECTED) {
                call.setState(Call.State.DISCONNECTED);
                // UNKNOWN is not MISSED, REJECTED, CANCELED or ERROR, so if getDelayForDisconnect
                // reaches its cause check it picks 3500 ms.
                call.setDisconnectCause(new DisconnectCause(DisconnectCause.UNKNOWN));
                // updateCallInMap puts into mCallById during this iteration, which
                // ConcurrentHashMap allows.
                updateCallInMap(call);
            }
        }
        notifyGenericListeners();
    }

    /**
     * Debounces a generic notification. Any pending one is cancelled and a new one is posted 3500
     * ms out, so repeated calls keep pushing it back.
     */
    public void delayToNotify() {
        if (mHandler.hasMessages(EVENT_NOTIFY_GENERIC_LISTENERS)) {
            mHandler.removeMessages(EVENT_NOTIFY_GENERIC_LISTENERS);
        }
        mHandler.sendEmptyMessageDelayed(EVENT_NOTIFY_GENERIC_LISTENERS,
                DISCONNECTED_CALL_SAMSUNG_TIMEOUT_MS);
    }

    public Call getActiveCall() {
        return getFirstCallWithState(Call.State.ACTIVE);
    }

    public int getActiveCallCount() {
        int count = 0;
        for (final Call call : mCallById.values()) {
            if (call.getState() == Call.State.ACTIVE) {
                count++;
            }
        }
        return count;
    }

    public Call getActiveOrBackgroundCall() {
        Call call = getActiveCall();
        if (call == null) {
            call = getBackgroundCall();
        }
        return call;
    }

    /**
     * Returns the first call found in this priority order, skipping the given call: incoming,
     * outgoing, CONNECTING, active, held, second held. Returns null when every candidate is
     * missing or equal to the argument. Example: if the argument is the ACTIVE call and one ONHOLD
     * call exists, the held call is returned. A null argument excludes nothing.
     */
    public Call getAliveCallToDisplay(Call call) {
        Call returnCall = getIncomingCall();
        if (returnCall == null || returnCall == call) {
            returnCall = getOutgoingCall();
            if (returnCall == null || returnCall == call) {
                returnCall = getPendingOutgoingCall();
                if (returnCall == null || returnCall == call) {
                    returnCall = getActiveCall();
                    if (returnCall == null || returnCall == call) {
                        returnCall = getBackgroundCall();
                        if (returnCall == null || returnCall == call) {
                            returnCall = getSecondBackgroundCall();
                            if (returnCall == null || returnCall == call) {
                                returnCall = null;
                            }
                        }
                    }
                }
            }
        }

        return returnCall;
    }

    public Call getBackgroundCall() {
        return getFirstCallWithState(Call.State.ONHOLD);
    }

    /**
     * Prefers the second held call and falls back to the first. With a single held call equal to
     * the argument, that same call is still returned.
     */
    public Call getBgCallToDisplay(Call call) {
        Call returnCall = getSecondBackgroundCall();
        if (returnCall == null || returnCall == call) {
            returnCall = getBackgroundCall();
        }

        return returnCall;
    }

    /**
     * A leading + is stripped before comparing, so it matches a cached agifNumber stored without
     * the +. The variable call survives only when a match breaks out of the loop; every
     * non-matching pass resets it to null, so no match returns null.
     */
    public Call getCallByAgifNumber(String number) {
        Call call = null;
        if (number != null) {
            if (number.startsWith("+")) {
                number = number.substring(1);
            }

            for (Call _call : mCallById.values()) {
                call = _call;
                // One contact cache lookup per tracked call, keyed by call id.
                ContactInfoCache.ContactCacheEntry contactCache = ContactInfoCache
                        .getInstance(InCallApp.getInstance().getApplicationContext())
                        .getInfo(_call.getId());

                if (contactCache != null) {
                    if (contactCache.agifNumber != null && contactCache.agifNumber.equals(number)) {
                        break;
                    }
                }
                call = null;
            }
        }

        return call;
    }

    public Call getCallById(String callId) {
        // A null id short-circuits here because ConcurrentHashMap.get throws on a null key.
        return callId == null ? null : mCallById.get(callId);
    }

    public Call getCallByTelecomCall(android.telecom.Call telecomCall) {
        return mCallByTelecomCall.get(telecomCall);
    }

    /**
     * Linear scan comparing each call's telecom details id against the argument.
     */
    public Call getCallByTelecomCallId(String telecomCallId) {
        for (Call call : mCallById.values()) {
            if (call.getTelecomCall().getDetails().getTelecomCallId().equals(telecomCallId)) {
                return call;
            }
        }
        return null;
    }

    public int getCallCounts() {
        return mCallById.size();
    }

    /**
     * Returns the (ignoreCount + 1)-th call with the state, in the id map's iteration order.
     * Example: with three ONHOLD calls, ignoreCount 1 skips one and returns the next.
     * ConcurrentHashMap does not keep insertion order, so first and second mean iteration order
     * only.
     */
    public Call getCallWithState(int state, int ignoreCount) {
        int count = 0;
        for (final Call call : mCallById.values()) {
            if (call.getState() == state) {
                if (count >= ignoreCount) {
                    return call;
                } else {
                    count++;
                }
            }
        }
        return null;
    }

    /**
     * Picks the smallest connect time among CDMA calls that are not disconnecting, disconnected or
     * conferenced. The strict < means a tie keeps the call met first.
     */
    public Call getCdmaEarliestCall() {
        Call earliestCall = null;
        long earliestTime = Long.MAX_VALUE;
        for (final Call call : mCallById.values()) {
            long curTime = call.getConnectTimeMillis();
            if (curTime < earliestTime
                    && call.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA
                    && call.getState() != Call.State.DISCONNECTING
                    && call.getState() != Call.State.DISCONNECTED
                    && call.getState() != Call.State.CONFERENCED) {
                earliestCall = call;
                earliestTime = curTime;
            }
        }

        return earliestCall;
    }

    /**
     * Same search as getCdmaEarliestCall, but filtered by isAlive. That also excludes IDLE and
     * INVALID calls and lets CONFERENCED calls in.
     */
    public Call getCdmaEarliestCallForTime() {
        Call earliestCall = null;
        long earliestTime = Long.MAX_VALUE;
        for (final Call call : mCallById.values()) {
            long curTime = call.getConnectTimeMillis();
            if (curTime < earliestTime
                    && call.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA
                    && isAlive(call)) {
                earliestCall = call;
                earliestTime = curTime;
            }
        }

        return earliestCall;
    }

    /**
     * Reads the number after the first underscore in each call id and keeps the non-conferenced
     * CDMA call with the largest number. Example: suffixes 1 and 3 yield the call whose id ends in
     * 3. Starting iLatestId at -1 lets an id of 0 win. A non-numeric part makes parseInt throw
     * NumberFormatException.
     */
    public Call getCdmaLatestCallFromId() {
        Call tempCall = null;
        int iLatestId = -1;
        // Keeps the last parsed id for call ids without a "_" part
        int id = 0;
        for (final Call call : mCallById.values()) {
            String[] arrayId = call.getId().split("_");
            if (arrayId.length > 1) {
                id = Integer.parseInt(arrayId[1]);
            }

            if (id > iLatestId
                    && call.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA
                    && call.getState() != Call.State.CONFERENCED) {
                iLatestId = id;
                tempCall = call;
            }
        }

        return tempCall;
    }

    public ConfCallList getConfCallList() {
        return mConfCallList;
    }

    public Call getConferencedCall() {
        return getFirstCallWithState(Call.State.CONFERENCED);
    }

    public int getConnectingOrConnectedCallCount() {
        int count = 0;
        for (final Call call : mCallById.values()) {
            if (Call.State.isConnectingOrConnected(call.getState())) {
                count++;
            }
        }
        Log.d(LOG_TAG, "getConnectingOrConnectedCallCount : " + count, true);
        return count;
    }

    /**
     * Chooses how long a DISCONNECTED call stays listed before finishDisconnectedCall runs. The
     * result is 0 when getCallToDisplay finds a call, for a USA CDMA emergency number under that
     * feature, or for an incoming call handled on another device under multiend_point. It is also
     * 0 for MISSED, REJECTED and CANCELED causes, and for ERROR with a reason containing
     * POWER_OFF. Otherwise it is 3500 ms. Example: a LOCAL hang-up with nothing else to show gives
     * 3500.
     */
    public int getDelayForDisconnect(Call disconnectedCall) {
        int delay = 0;
        if (disconnectedCall == null) {
            Log.d(LOG_TAG, " getDelayForDisconnect: call is empty", true);
            return delay;
        } else {
            // Throws IllegalStateException for any other state; updateCallInMap calls this only in
            // DISCONNECTED state.
            Preconditions.checkState(disconnectedCall.getState() == Call.State.DISCONNECTED);
        }

        final Call call = InCallUtils.getCallToDisplay(getInstance(), disconnectedCall, true);
        if (call != null) {
            Log.i(LOG_TAG, "getDelayForDisconnect: alive call is exist", true);
        } else if (InCallUIFeature.hasFeature("usa_cdma_emergency_concept")
                && InCallUIExtension.isEmergencyNumber(disconnectedCall.getNumber())) {
            Log.i(LOG_TAG, "getDelayForDisconnect: USA_CDMA_EMERGENCY_CONCEPT", true);
        } else if (InCallUIFeature.hasFeature("multiend_point")
                && CallTypeUtils.isIncomingAcceptOrRejectByOtherDevice(disconnectedCall)) {
            Log.i(LOG_TAG, "getDelayForDisconnect: isIncomingAcceptOrRejectByOtherDevice", true);
        } else {
            final int disconnectCause = disconnectedCall.getDisconnectCause().getCode();
            // No delay for missed/rejected incoming calls or canceled outgoing calls.
            if (disconnectCause == DisconnectCause.MISSED
                    || disconnectCause == DisconnectCause.REJECTED) {
                Log.i(LOG_TAG, "getDelayForDisconnect: no delay "
                        + "for missed/rejected incoming calls", true);
            } else if (disconnectCause == DisconnectCause.CANCELED) {
                Log.i(LOG_TAG, "getDelayForDisconnect: no delay "
                        + "for canceled outgoing calls", true);
            } else {
                if (disconnectCause == DisconnectCause.ERROR) {
                    final String reason = disconnectedCall.getDisconnectCause().getReason();
                    Log.i(LOG_TAG, "- reason: " + reason, true);
                    // isEmpty also guards the contains call against a null reason.
                    if (!TextUtils.isEmpty(reason) && reason.contains("POWER_OFF")) {
                        Log.i(LOG_TAG, "getDelayForDisconnect: no delay for flight mode", true);
                        return delay;
                    }
                }
                Log.i(LOG_TAG, "getDelayForDisconnect: " + DISCONNECTED_CALL_SAMSUNG_TIMEOUT_MS,
                        true);
                delay = DISCONNECTED_CALL_SAMSUNG_TIMEOUT_MS;
            }
        }
        return delay;
    }

    public Call getDisconnectedCall() {
        return getFirstCallWithState(Call.State.DISCONNECTED);
    }

    public Call getDisconnectingCall() {
        return getFirstCallWithState(Call.State.DISCONNECTING);
    }

    public Call getDisconnectingOrDisconnectedCall() {
        Call call = getDisconnectingCall();
        if (call == null) {
            call = getDisconnectedCall();
        }
        return call;
    }

    /**
     * Priority here is incoming or waiting, CONNECTING, dialing or redialing, active,
     * disconnecting, then disconnected. Held calls are never consulted, so a list holding only
     * ONHOLD calls returns null.
     */
    public Call getFirstCall() {
        Call call = getIncomingCall();
        if (call == null) {
            call = getPendingOutgoingCall();
        }
        if (call == null) {
            call = getOutgoingCall();
        }
        if (call == null) {
            call = getFirstCallWithState(Call.State.ACTIVE);
        }
        if (call == null) {
            call = getDisconnectingCall();
        }
        if (call == null) {
            call = getDisconnectedCall();
        }

        return call;
    }

    /**
     * Returns INVALID when getFirstCall finds nothing.
     */
    public int getFirstCallState() {
        Call firstCall = getInstance().getFirstCall();
        return firstCall != null ? firstCall.getState() : Call.State.INVALID;
    }

    /**
     * Same chain as getAliveCallToDisplay, extended with disconnecting and then disconnected
     * calls. A call still in its disconnect delay can therefore be shown when nothing live
     * remains.
     */
    public Call getFirstCallToDisplay(Call call) {
        Call returnCall = getIncomingCall();
        if (returnCall == null || returnCall == call) {
            returnCall = getOutgoingCall();
            if (returnCall == null || returnCall == call) {
                returnCall = getPendingOutgoingCall();
                if (returnCall == null || returnCall == call) {
                    returnCall = getActiveCall();
                    if (returnCall == null || returnCall == call) {
                        returnCall = getBackgroundCall();
                        if (returnCall == null || returnCall == call) {
                            returnCall = getSecondBackgroundCall();
                            if (returnCall == null || returnCall == call) {
                                returnCall = getDisconnectingCall();
                                if (returnCall == null || returnCall == call) {
                                    returnCall = getDisconnectedCall();
                                    if (returnCall == null || returnCall == call) {
                                        returnCall = null;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return returnCall;
    }

    /**
     * Returns the first call that it finds with the given state.
     */
    public Call getFirstCallWithState(int state) {
        return getCallWithState(state, 0);
    }

    /**
     * INCOMING wins over CALL_WAITING when both exist.
     */
    public Call getIncomingCall() {
        Call call = getFirstCallWithState(Call.State.INCOMING);
        if (call == null) {
            call = getFirstCallWithState(Call.State.CALL_WAITING);
        }

        return call;
    }

    public Call getIncomingOrActive() {
        Call call = getIncomingCall();
        if (call == null) {
            call = getActiveCall();
        }
        return call;
    }

    /**
     * Excludes only the DISCONNECTING and DISCONNECTED states; every other state in the map is
     * counted.
     */
    public int getLiveCallCounts() {
        int count = 0;
        for (final Call call : mCallById.values()) {
            if (call.getState() != Call.State.DISCONNECTING
                    && call.getState() != Call.State.DISCONNECTED) {
                count += 1;
            }
        }
        Log.d(LOG_TAG, "getLiveCallCounts count : " + count, true);
        return count;
    }

    public int getNumberOfConferencedCall() {
        int count = 0;
        for (final Call call : mCallById.values()) {
            if (call.getState() == Call.State.CONFERENCED) {
                count++;
            }
        }
        return count;
    }

    /**
     * DIALING takes priority over REDIALING. CONNECTING calls come from getPendingOutgoingCall
     * instead.
     */
    public Call getOutgoingCall() {
        Call call = getFirstCallWithState(Call.State.DIALING);
        if (call == null) {
            call = getFirstCallWithState(Call.State.REDIALING);
        }
        return call;
    }

    public boolean getOutgoingCallPlusFlag() {
        return mOutgoingCallPlusFlag;
    }

    public Call getOutgoingOrActive() {
        Call call = getOutgoingCall();
        if (call == null) {
            call = getActiveCall();
        }
        return call;
    }

    public Call getPendingOutgoingCall() {
        return getFirstCallWithState(Call.State.CONNECTING);
    }

    public Call getRedialCall() {
        return mRedialCall;
    }

    public Call getSecondActiveCall() {
        // ignoreCount 1 skips the first ACTIVE match and returns the second.
        return getCallWithState(Call.State.ACTIVE, 1);
    }

    public Call getSecondBackgroundCall() {
        return getCallWithState(Call.State.ONHOLD, 1);
    }

    /**
     * Returns the stored list object itself, or null; needToUpdate compares this object by
     * reference.
     */
    public List<String> getTextResponses(String callId) {
        return mCallTextReponsesMap.get(callId);
    }

    public Call getVideoUpgradeRequestCall() {
        for (final Call call : mCallById.values()) {
            if (call.getSessionModificationState()
                    == Call.SessionModificationState.RECEIVED_UPGRADE_TO_VIDEO_REQUEST) {
                return call;
            }
        }
        return null;
    }

    public Call getWaitingForAccountCall() {
        return getFirstCallWithState(Call.State.SELECT_PHONE_ACCOUNT);
    }

    public boolean hasActiveCall() {
        for (final Call call : mCallById.values()) {
            if (call.getState() == Call.State.ACTIVE) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first call to display equals the first disconnecting or disconnected call only when no
     * incoming, outgoing, connecting, active or held call exists. So this is true exactly when one
     * of those exists.
     */
    public boolean hasAllLiveCall() {
        Call firstCall = getFirstCallToDisplay(null);
        return firstCall != null && firstCall != getDisconnectingCall()
                && firstCall != getDisconnectedCall();
    }

    public boolean hasConferenceCall() {
        for (final Call call : mCallById.values()) {
            if (call.isConferenceCall()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasHoldCall() {
        for (final Call call : mCallById.values()) {
            if (call.getState() == Call.State.ONHOLD) {
                return true;
            }
        }
        return false;
    }

    public boolean hasImsConferenceParticipant() {
        for (Call call : mCallById.values()) {
            if (CallTypeUtils.isPSDomain(call)) {
                if (SecCallExtraUtils.getIsConfParticipant(call)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasIncomingCall() {
        return (getInstance().getIncomingCall() != null);
    }

    /**
     * Same test as hasAllLiveCall, but over getFirstCall's order, which ignores held calls. A list
     * with only held calls gives false.
     */
    public boolean hasLiveCall() {
        Call firstCall = getFirstCall();
        return firstCall != null && firstCall != getDisconnectingCall()
                && firstCall != getDisconnectedCall();
    }

    /**
     * Under the china_cdma_call feature, a CDMA call that isLiveCall rejects does not count.
     * Otherwise any call returned by getCallToDisplay counts.
     */
    public boolean hasLiveCallToDisplay() {
        boolean ret = false;
        Call call = InCallUtils.getCallToDisplay(this, null, true);
        if (InCallUIFeature.hasFeature("china_cdma_call") && call != null
                && call.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA
                && !getInstance().isLiveCall(call)) {
            Log.d(LOG_TAG, "Cdma non - hasLiveCallToDisplay");
        } else {
            ret = (call != null);
        }
        return ret;
    }

    public boolean hasOutgoingCall() {
        for (final Call call : mCallById.values()) {
            if (call.getState() == Call.State.DIALING ||
                    call.getState() == Call.State.REDIALING) {
                return true;
            }
        }
        return false;
    }

    public boolean hasRttCall() {
        for (final Call call : mCallById.values()) {
            if (call.getRttCall()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts ACTIVE calls with no child call ids, so a conference host with children is not
     * counted, and stops at the second match.
     */
    public boolean hasTwoActiveCall() {
        dumpCallList();
        int count = 0;
        for (final Call call : mCallById.values()) {
            if (call.getState() == Call.State.ACTIVE
                    && call.getChildCallIds().size() == 0) {
                count++;
                if (count >= 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Needs more than one tracked call, all of them ACTIVE. A single active call gives false, and
     * a DISCONNECTED call still waiting in the map also makes it false.
     */
    public boolean isActiveAllCalls() {
        if (getCallCounts() > 1) {
            for (final Call call : mCallById.values()) {
                if (call.getState() != Call.State.ACTIVE) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any state other than IDLE, INVALID, DISCONNECTING and DISCONNECTED counts as alive,
     * including CONFERENCED. A null call is not alive.
     */
    public boolean isAlive(Call call) {
        boolean ret = false;
        if (call != null) {
            final int state = call.getState();
            if (state == Call.State.IDLE) {
                ret = false;
            } else if (state == Call.State.INVALID) {
                ret = false;
            } else if (state == Call.State.DISCONNECTING) {
                ret = false;
            } else if (state == Call.State.DISCONNECTED) {
                ret = false;
            } else {
                ret = true;
            }
        }
        return ret;
    }

    public boolean isCallDisconnectingOrDisconnected(Call call) {
        return (call != null && (call.getState() == Call.State.DISCONNECTING
                || call.getState() == Call.State.DISCONNECTED));
    }

    public boolean isConferenceCall() {
        // Tests whichever call getCallToDisplay picks, with no call excluded.
        return isConferenceCall(InCallUtils.getCallToDisplay(getInstance(), null, false));
    }

    /**
     * A call counts as a conference if its own flag, the IMS conference check or the VoLTE group
     * check says so.
     */
    public boolean isConferenceCall(Call call) {
        return (call != null
                && (call.isConferenceCall()
                        || ImsCommonUtils.isIMSConferenceCall(call)
                        || CallTypeUtils.isVolteGroupCall(call)));
    }

    /**
     * With no disconnected call the cause defaults to LOCAL, which gives false. Only the first
     * DISCONNECTED call in iteration order is inspected.
     */
    public boolean isIncomingMissedCall() {
        final Call disconnectedCall = getDisconnectedCall();
        int disconnectCause = (disconnectedCall != null) ? disconnectedCall.getDisconnectCause()
                .getCode() : DisconnectCause.LOCAL;
        boolean ret = (disconnectCause == DisconnectCause.MISSED);
        Log.d(LOG_TAG, "isIncomingMissedCall : " + ret, true);
        return ret;
    }

    public boolean isIncomingRejectedCall() {
        final Call disconnectedCall = getDisconnectedCall();
        int disconnectCause = (disconnectedCall != null) ? disconnectedCall.getDisconnectCause()
                .getCode() : DisconnectCause.LOCAL;
        boolean ret = (disconnectCause == DisconnectCause.REJECTED);
        Log.d(LOG_TAG, "isIncomingRejectedCall : " + ret, true);
        return ret;
    }



    /**
     * Unlike isAlive, this treats INVALID as live.
     */
    public boolean isLiveCall(Call call) {
        return (call != null && call.getState() != Call.State.DISCONNECTING
                && call.getState() != Call.State.DISCONNECTED
                && call.getState() != Call.State.IDLE);
    }

    /**
     * True when any listed pair exists among the first and second active calls and the first and
     * second held calls. It is always false when the China CDMA multiparty check holds. Example:
     * one ACTIVE plus one ONHOLD call gives true; a single ACTIVE call gives false.
     */
    public boolean isMultipartyCall() {
        boolean ret = false;
        boolean active = (getInstance().getActiveCall() != null);
        boolean secondActive = (getInstance().getSecondActiveCall() != null);
        boolean background = (getInstance().getBackgroundCall() != null);
        boolean secondbackground = (getInstance().getSecondBackgroundCall() != null);
        if (MultiCallUtils.isChinaCdmaMultiPartyCall()) {
            ret = false;

        } else {
            ret = (active && background) || (background && secondbackground)
                    || (active && secondbackground) || (active && secondActive);

            Log.d(LOG_TAG, "isMultipartyCall: " + ret);
        }

        return ret;
    }

    /**
     * Off-hook means an active, held, dialing or redialing call exists. CONNECTING and incoming
     * calls do not count.
     */
    public boolean isOffhook() {
        Call call = getActiveOrBackgroundCall();
        if (call == null) {
            call = getOutgoingCall();
        }
        if (call != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when getFirstCall's top call is a conference that is disconnecting or
     * disconnected, and no active or held call remains.
     */
    public boolean isOnlyExistDisconnectConferenceCall() {
        final Call call = getFirstCall();
        final Call activeCall = getActiveCall();
        final Call bgCall = getBackgroundCall();
        return (call != null && call.isConferenceCall() && isCallDisconnectingOrDisconnected(call)
                && activeCall == null && bgCall == null);
    }

    public boolean isRedialAgifCall() {
        return isRedialAgifCall;
    }

    public boolean isUnansweredCall() {
        return isUnansweredCall;
    }

    /**
     * Only the listeners registered under this call's id are called.
     */
    public void notifyCallUpdateListeners(Call forCall) {
        final List<CallUpdateListener> listeners = mCallUpdateListenerMap.get(forCall.getId());
        if (listeners != null) {
            for (CallUpdateListener listener : listeners) {
                listener.onCallChanged(forCall);
            }
        }
    }

    /**
     * Only video calls that have a VideoCall object receive the rotation.
     */
    public void notifyCallsOfDeviceRotation(int rotation) {
        for (Call call : mCallById.values()) {
            if (VideoUtils.isVideoCall(call) && call.getVideoCall() != null) {
                call.getVideoCall().setDeviceOrientation(rotation);
            }
        }
    }

    /**
     * Entry point for a new telecom call: wraps it, sends INCOMING or CALL_WAITING to onIncoming
     * and any other state to onUpdate, then starts background colour loading. If carrier matching
     * is waiting on a SIM swap, its state is reset first and pending disconnect timeouts are
     * flushed, finishing those calls before the new one is added.
     */
    public void onCallAdded(final android.telecom.Call telecomCall) {
        if (InCallPresenter.getInstance() != null) {
            CarrierMatchingUtils carrierMatchingUtils = InCallPresenter.getInstance()
                    .getCarrierMatchingUtils();
            if (carrierMatchingUtils != null) {
                if (carrierMatchingUtils.isWaitingSwapUseSim()) {
                    carrierMatchingUtils.resetVariable();
                    clearDisconnectedTimeoutEvent();
                }
            }
        }

        // Opens a systrace section that endSection below closes.
        Trace.beginSection("onCallAdded");
        final Call call = new Call(telecomCall);
        InCallLog.flow(LOG_TAG, "onCallAdded, " + call);

        if (call.getState() == Call.State.INCOMING ||
            call.getState() == Call.State.CALL_WAITING) {
            onIncoming(call, call.getCannedSmsResponses());
        } else {
            if (call.getState() == Call.State.CONNECTING) {
                SystemServiceUtils.boostCPU(null);
            }
            // onUpdate may drop this call while the UI is locked, or when the last processed state
            // was also CONNECTING.
            onUpdate(call);
        }
        // Only the id is passed, so the background task looks the call up again instead of holding
        // it.
        fetchDefaultColorAsync(call.getId());
        call.logCallInitiationType();
        Trace.endSection();
    }

    /**
     * Telecom calls that were never tracked are ignored. The stored Call is passed as it is: if
     * already IDLE it is removed here; if still DISCONNECTED, updateCallInMap posts another
     * removal timeout and keeps it.
     */
    public void onCallRemoved(android.telecom.Call telecomCall) {
        if (!mCallByTelecomCall.containsKey(telecomCall)) {
            return;
        }

        Call call = mCallByTelecomCall.get(telecomCall);
        if (updateCallInMap(call)) {
            Log.w(this, "Removing call not previously disconnected " + call.getId());
        }
        // With a null list, only a dead tracked call loses its replies.
        updateCallTextMap(call, null);
    }

    public void onChildNumberChange(Call call) {
        List<CallUpdateListener> listeners = mCallUpdateListenerMap.get(call.getId());
        if (listeners != null) {
            for (CallUpdateListener listener : listeners) {
                listener.onChildNumberChange();
            }
        }
    }

    /**
     * Listeners hear of the disconnect only if updateCallInMap returns true, meaning the call was
     * tracked. An untracked call is ignored.
     */
    public void onDisconnect(final Call call) {
        if (call != null) {
            boolean updated = updateCallInMap(call);
            if (updated) {
                Log.i(LOG_TAG, "onDisconnect: " + call);
                // Recorded so that needToUpdate compares the next update against this state.
                mPreviousState = call.getState();
                notifyCallUpdateListeners(call);
                notifyListenersOfDisconnect(call);
            }
        }
        // Unanswered means a callplus outgoing call that ended with a LOCAL cause. Any other
        // outcome, including a null call, clears the flag. Without either feature the flag keeps
        // its old value.
        if (InCallUIFeature.hasFeature("ims_callplus")
                || InCallUIFeature.hasFeature("ims_crane")) {
            // check unanswered flag
            if (call != null && getOutgoingCallPlusFlag()
                    && call.getDisconnectCause().getCode() == DisconnectCause.LOCAL) {
                isUnansweredCall = true;
            } else {
                isUnansweredCall = false;
            }
        }
    }

    /**
     * Finishes every call waiting in its disconnect delay right away. Removing through the
     * iterator empties the pending set first, so finishDisconnectedCall's own contains check then
     * finds nothing.
     */
    public void onErrorDialogDismissed() {
        final Iterator<Call> iterator = mPendingDisconnectCalls.iterator();
        while (iterator.hasNext()) {
            final Call call = iterator.next();
            iterator.remove();
            finishDisconnectedCall(call);
        }
    }

    /**
     * Stores the call and its replies, then calls onIncomingCall on each listener even when
     * updateCallInMap returned false. Unlike onUpdate it skips needToUpdate, so the lock state
     * does not hold it back.
     */
    public void onIncoming(Call call, List<String> textReponses) {
        boolean updated = updateCallInMap(call);
        if (updated) {
            Log.i(LOG_TAG, "onIncoming - " + call);
        }
        updateCallTextMap(call, textReponses);

        for (Listener listener : mListeners) {
            listener.onIncomingCall(call);
        }
    }

    /**
     * Fans the change out to the per-call listeners for this id only; with none registered it does
     * nothing.
     */
    public void onLastForwardedNumberChange(Call call) {
        List<CallUpdateListener> listeners = mCallUpdateListenerMap.get(call.getId());
        if (listeners != null) {
            for (CallUpdateListener listener : listeners) {
                listener.onLastForwardedNumberChange();
            }
        }
    }

    /**
     * Per-call fan-out like onLastForwardedNumberChange, passing the new session modification
     * state.
     */
    public void onSessionModificationStateChange(Call call, int sessionModificationState) {
        List<CallUpdateListener> listeners = mCallUpdateListenerMap.get(call.getId());
        if (listeners != null) {
            for (CallUpdateListener listener : listeners) {
                listener.onSessionModificationStateChange(sessionModificationState);
            }
        }
    }

    /**
     * Handles updates to the cached call information.
     */
    public void onUpdate(final Call call) {
        // mPreviousState is written only for updates that are accepted, so dropped updates never
        // change what the next comparison sees.
        if (call != null && needToUpdate(call)) {
            onUpdateCall(call);
            notifyGenericListeners();
            mPreviousState = call.getState();
        }
    }

    /**
     * Handles an upgrade to video of an existing call
     */
    public void onUpgradeToVideo(final Call call) {
        Log.d(LOG_TAG, "onUpgradeToVideo call=" + call);
        // Informs the generic listeners only; per-call listeners are not called here.
        for (Listener listener : mListeners) {
            listener.onUpgradeToVideo(call);
        }
    }

    /**
     * The per-id list stays in the map even after it becomes empty.
     */
    public void removeCallUpdateListener(String callId, CallUpdateListener listener) {
        List<CallUpdateListener> listeners = mCallUpdateListenerMap.get(callId);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void removeListener(Listener listener) {
        // null is skipped because remove on the ConcurrentHashMap-backed set throws on a null key.
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    public void setOutgoingCallPlusFlag(boolean flag) {
        mOutgoingCallPlusFlag = flag;
    }

    public void setRedialAgifCall(Boolean isAgifRedial) {
        // The Boolean is auto-unboxed, so passing null throws NullPointerException.
        isRedialAgifCall = isAgifRedial;
    }

    public void setRedialCall(Call call) {
        mRedialCall = call;
    }

    /**
     * Per-call callbacks, registered by call id through addCallUpdateListener and fired only for
     * events on that id.
     */
    public interface CallUpdateListener {

        void onCallChanged(Call call);

        void onChildNumberChange();

        void onLastForwardedNumberChange();

        void onSessionModificationStateChange(int sessionModificationState);
    }

    /**
     * Listener interface for any class that wants to be notified of changes to the call list.
     */
    public interface Listener {

        /**
         * Also called once right away from addListener, and after each accepted update or
         * disconnect timeout.
         */
        void onCallListChange(CallList callList);

        /**
         * Fired from onDisconnect after the call is stored as disconnected, while its removal
         * delay is still running.
         */
        void onDisconnect(Call call);

        /**
         * Fired from onIncoming for every incoming or waiting call added.
         */
        void onIncomingCall(Call call);

        void onUpgradeToVideo(Call call);
    }
}
