/*
 * Keeps the singleton table of remote calls keyed by dialog ID and turns each incoming adapter
 * list into adds, updates and disconnections. receiveRemoteCallData creates a RemoteCall for
 * unknown IDs, which adds itself through onCallAdded, and calls checkUpdate for known ones. IDs
 * missing from the list are marked DISCONNECTED, and each such call gets a delayed main-thread
 * message that later sets it IDLE and removes it. Removing the last call ends the session,
 * clearing the table, pending messages and listeners. Listeners receive onCallListChange after
 * each change and onCallEnded when the session ends.
 */
package com.android.incallui.remotecall.remotecall;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.incallui.InCallApp;
import com.android.incallui.remotecall.contact.RemoteContactInfoCache;
import com.android.incallui.remotecall.data.IRemoteCallAdapter;
import com.android.incallui.remotecall.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteCallList {

    private static final String TAG = "RemoteCallList";

    private static RemoteCallList sInstance = new RemoteCallList();

    private static final int EVENT_DISCONNECTED_TIMEOUT = 1;
    /**
     * Delay of 3.5 s during which a disconnected call stays in the table and can still be returned
     * by getDisconnectedCall and getPrimaryCall.
     */
    private static final int DISCONNECTED_CALL_SAMSUNG_TIMEOUT_MS = 3500;

    /* key:DialogID, value:RemoteCall object */
    private final ConcurrentHashMap<String, RemoteCall> mCallById = new ConcurrentHashMap<String, RemoteCall>();

    /**
     * Concurrent set, so listeners can be added or removed while notifyListeners is iterating
     * without a ConcurrentModificationException.
     */
    private final Set<Listener> mListeners = Collections.newSetFromMap(
            new ConcurrentHashMap<Listener, Boolean>(8, 0.9f, 1));
    /**
     * Bound to the main looper, so timeout handling and the removal it triggers run on the main
     * thread whichever thread scheduled them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_DISCONNECTED_TIMEOUT:
                    Log.d(TAG, "EVENT_DISCONNECTED_TIMEOUT ", msg.obj);
                    finishDisconnectedCall((RemoteCall) msg.obj);
                    break;

                default:
                    Log.w(TAG, "Message not expected: " + msg.what);
                    break;
            }
        }
    };

    public static interface Listener {
        public void onCallEnded();

        public void onCallListChange(RemoteCallList callList);
    }

    public static RemoteCallList getInstance() {
        return sInstance;
    }

    private RemoteCallList() {
    }

    /**
     * Each call gets its own delayed message carrying the call as obj. Listeners are not notified
     * here; onDisconnect does that afterwards.
     */
    private void changeStatetoDisconnected(RemoteCall call) {
        Log.d(TAG, "changeStatetoDisconnected call = " + call.toString());
        call.setState(RemoteCall.State.DISCONNECTED);
        Message msg = mHandler.obtainMessage(EVENT_DISCONNECTED_TIMEOUT, call);
        mHandler.sendMessageDelayed(msg, DISCONNECTED_CALL_SAMSUNG_TIMEOUT_MS);
    }

    /**
     * Any stored ID absent from the latest list counts as ended. Calls already DISCONNECTED are
     * skipped so a second timeout is not scheduled for them. Example: stored IDs A and B with
     * incoming list [A] marks only B.
     */
    private void checkDisconnectedCall(ArrayList<String> dialognIDList) {
        for (String key : mCallById.keySet()) {
            if (!dialognIDList.contains(key)) {
                RemoteCall call = mCallById.get(key);
                if (call.getState() != RemoteCall.State.DISCONNECTED) {
                    changeStatetoDisconnected(call);
                }
            }
        }
    }

    private void clearListeners() {
        Log.i(TAG, "clearListeners()...");

        if (mListeners != null) {
            mListeners.clear();
        }
    }

    private void dumpCallList() {
        Log.i(TAG, "dumpCallList()...");
        final Collection<RemoteCall> callsCollection = mCallById.values();

        Iterator<RemoteCall> itr = callsCollection.iterator();
        while (itr.hasNext()) {
            RemoteCall tmp = itr.next();
            Log.i(TAG, "dialogID = " + tmp.getDialogID() + ", "
                    + "state = " + RemoteCall.State.toString(tmp.getState()));
            Log.d(TAG, "[ " + tmp.toString() + " ]");
        }
    }

    /**
     * Runs when the timeout fires. Setting IDLE before removal means the call no longer matches
     * DISCONNECTED, and removing the last call finishes the whole session.
     */
    private void finishDisconnectedCall(RemoteCall call) {
        Log.d(TAG, "finishDisconnectedCall call =" + call.toString());
        call.setState(RemoteCall.State.IDLE);
        onCallRemoved(call);
    }

    /**
     * Listeners must receive onCallEnded before they are cleared, so this order has to hold. The
     * table is already empty when they are called.
     */
    private void finishRemoteCall() {
        Log.i(TAG, "finishRemoteCall...", true);
        clearCallList();
        notifyRemoteCallEnded();
        clearDisconnectedTimeoutEvent();
        clearListeners();
    }

    private int getCallCountWithState(final int state) {
        int count = 0;
        final Collection<RemoteCall> callsCollection = mCallById.values();

        Iterator<RemoteCall> itr = callsCollection.iterator();
        while (itr.hasNext()) {
            RemoteCall tmp = itr.next();
            if (tmp.getState() == state) {
                count++;
            }
        }
        return count;
    }

    /**
     * Priority is the first ACTIVE call, then the first ONHOLD call, then, unless skipDisconnected
     * is set, the first DISCONNECTED call. A candidate equal to ignore passes to the next tier.
     * Example: with one ACTIVE and one ONHOLD call and ignore set to the ACTIVE one, the result is
     * the ONHOLD call.
     */
    private RemoteCall getCallToDisplay(RemoteCall ignore, boolean skipDisconnected) {
        RemoteCall retval = null;

        retval = getActiveCall();
        if (null == retval || retval == ignore) {
            retval = getHoldCall();
            if (null == retval || ignore == retval) {
                if (skipDisconnected) {
                    retval = null;
                } else {
                    retval = getDisconnectedCall();
                    if (null != retval && ignore == retval) {
                        retval = null;
                    }
                }
            }
        }
        return retval;
    }

    /**
     * Returns the match at zero-based index position among calls in the given state, or null if
     * fewer match. Order follows ConcurrentHashMap iteration, which is unspecified rather than
     * insertion order. Example: position 1 skips the first match and returns the second.
     */
    private RemoteCall getCallWithState(final int state, int position) {
        int count = 0;
        final Collection<RemoteCall> callsCollection = mCallById.values();

        Iterator<RemoteCall> itr = callsCollection.iterator();

        while (itr.hasNext()) {
            RemoteCall tmp = itr.next();
            if (tmp.getState() == state) {
                if (count >= position) {
                    return tmp;
                } else {
                    count++;
                }
            }
        }
        return null;
    }

    /**
     * The whole table is logged after every notification.
     */
    private void notifyListeners() {
        for (Listener listener : mListeners) {
            listener.onCallListChange(this);
        }
        dumpCallList();
    }

    private void notifyRemoteCallEnded() {
        for (Listener listener : mListeners) {
            listener.onCallEnded();
        }
    }

    /**
     * Used when the incoming list is null, empty or all nulls. Every stored call not yet
     * DISCONNECTED is marked and scheduled for removal, then listeners are notified once.
     */
    private void onDisconnect() {
        Log.d(TAG, "onDisconnect()...");
        for (RemoteCall key : mCallById.values()) {
            if (key.getState() != RemoteCall.State.DISCONNECTED) {
                changeStatetoDisconnected(key);
            }
        }
        notifyListeners();
    }

    public void addListener(Listener listener) {
        Log.d(TAG, "addListener()...");
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Unlike finishRemoteCall, this does not send onCallEnded to listeners.
     */
    public void clear() {
        clearCallList();
        clearDisconnectedTimeoutEvent();
        clearListeners();
    }

    public void clearCallList() {
        Log.i(TAG, "clearCallList()...");
        if (mCallById != null) {
            mCallById.clear();
        }
    }

    /**
     * Removes the pending timeouts of all calls at once, not only one call's.
     */
    public void clearDisconnectedTimeoutEvent() {
        if (mHandler.hasMessages(EVENT_DISCONNECTED_TIMEOUT)) {
            Log.d(this, "clearDisconnectedTimeoutEvent");
            mHandler.removeMessages(EVENT_DISCONNECTED_TIMEOUT);
        }
    }

    public RemoteCall getActiveCall() {
        return getCallWithState(RemoteCall.State.ACTIVE, 0);
    }

    public RemoteCall getBackgroundCall() {
        return getFirstCallWithState(RemoteCall.State.ONHOLD);
    }

    public RemoteCall getCallById(String dialogId) {
        return mCallById.get(dialogId);
    }

    public int getCallCounts() {
        return mCallById.size();
    }

    public RemoteCall getDisconnectedCall() {
        return getCallWithState(RemoteCall.State.DISCONNECTED, 0);
    }

    public RemoteCall getFirstCallWithState(int state) {
        return getCallWithState(state, 0);
    }

    public RemoteCall getHoldCall() {
        return getCallWithState(RemoteCall.State.ONHOLD, 0);
    }

    public int getHoldCallCount() {
        return getCallCountWithState(RemoteCall.State.ONHOLD);
    }

    public RemoteCall getIncomingCall() {
        RemoteCall call = getFirstCallWithState(4);
        if (call == null) {
            call = getFirstCallWithState(5);
        }
        return call;
    }

    public RemoteCall getOutgoingCall() {
        RemoteCall call = getFirstCallWithState(6);
        if (call == null) {
            call = getFirstCallWithState(7);
        }

        return call;
    }

    public RemoteCall getPendingOutgoingCall() {
        return getFirstCallWithState(13);
    }

    /**
     * Primary is the first ACTIVE call, else the first ONHOLD call, else the first DISCONNECTED
     * call.
     */
    public RemoteCall getPrimaryCall() {
        return getCallToDisplay(null, false);
    }

    public RemoteCall getSecondBackgroundCall() {
        return getCallWithState(8, 1);
    }

    /**
     * Excludes the primary and never returns a DISCONNECTED call. With one ACTIVE and one ONHOLD
     * call it returns the ONHOLD call; with a single call it returns null.
     */
    public RemoteCall getSecondaryCall() {
        return getCallToDisplay(getPrimaryCall(), true);
    }

    /**
     * True when the first ACTIVE call, the first ONHOLD call, or the second call in state 8
     * carries the CONFERENCE display name.
     */
    public boolean hasConferenceCall() {
        boolean hasConference = false;
        boolean hasActiveConference = false;
        boolean hasHoldConference = false;
        boolean hasForwardConference = false;

        if (getActiveCall() != null) {
            hasActiveConference = getActiveCall().isConferenceCall();
        }
        if (getBackgroundCall() != null) {
            hasHoldConference = getBackgroundCall().isConferenceCall();
        }
        if (getSecondBackgroundCall() != null) {
            hasForwardConference = getSecondBackgroundCall().isConferenceCall();
        }

        hasConference = hasActiveConference | hasHoldConference | hasForwardConference;

        Log.d(this, "remotecall hasConferenceCall: " + hasConference);

        return hasConference;
    }

    /**
     * True only when an ACTIVE or ONHOLD call exists; DISCONNECTED calls do not count.
     */
    public boolean hasLiveCallToDisplay() {
        return null != getCallToDisplay(null, true);
    }

    /**
     * A null list, an empty list or a list of only nulls counts as disconnection; the first
     * non-null entry returns false.
     */
    public boolean isDisconnect(ArrayList<IRemoteCallAdapter> remoteCallAdapterList) {
        if (remoteCallAdapterList == null || remoteCallAdapterList.size() == 0) {
            Log.i(TAG, "remoteCallAdapterList == null or size == 0", true);
            return true;
        }
        for (IRemoteCallAdapter remoteCalls : remoteCallAdapterList) {
            if (remoteCalls != null) {
                Log.d(TAG, "IRemoteCallAdapter = " + remoteCalls.getDialogID(), true);
                return false;
            }
        }
        return true;
    }

    /**
     * True when at least two of these exist: an ACTIVE call, an ONHOLD call, a second call in
     * state 8. Example: one ACTIVE plus one ONHOLD gives true, while two ONHOLD calls alone give
     * false.
     */
    public boolean isMultipartyCall() {
        boolean isMPTY = false;
        boolean isAcitveNBlack = false;
        boolean isBlackNForward = false;
        boolean isForwardNActive = false;
        boolean hasActiveCall = (getInstance().getActiveCall() != null);
        boolean hasBackgroundCall = (getInstance().getBackgroundCall() != null);
        boolean hasSecondBackgroundCall = (getInstance().getSecondBackgroundCall() != null);

        isAcitveNBlack = hasActiveCall && hasBackgroundCall;
        isBlackNForward = hasBackgroundCall && hasSecondBackgroundCall;
        isForwardNActive = hasActiveCall && hasSecondBackgroundCall;

        isMPTY = isAcitveNBlack | isBlackNForward | isForwardNActive;

        Log.d(this, "isMultipartyCall: " + isMPTY);

        return isMPTY;
    }

    /**
     * Only live calls are stored, and each stored call gets a contact query posted to the main
     * thread. Listeners are notified for any non-null call, whether it was stored or not.
     */
    public void onCallAdded(final RemoteCall remoteCall) {
        if (remoteCall != null) {
            Log.i(TAG, "onCallAdded");
            if (remoteCall.isLive()) {
                mCallById.put(remoteCall.getDialogID(), remoteCall);
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        RemoteContactInfoCache.getInstance(InCallApp.getInstance().getApplicationContext()).startQuery(remoteCall);
                    }

                });
            }
            notifyListeners();
        }
    }

    public void onCallRemoved(RemoteCall call) {
        if (call != null) {
            onCallRemoved(call.getDialogID());
        }
    }

    /**
     * Removing an absent key still runs the count check. When the table becomes empty,
     * finishRemoteCall ends the session and drops all listeners; otherwise listeners get
     * onCallListChange.
     */
    public void onCallRemoved(String key) {
        if (key != null) {
            Log.i(TAG, "onCallRemoved, key = " + key);
            mCallById.remove(key);
            if (getCallCounts() == 0) {
                finishRemoteCall();
            } else {
                notifyListeners();
            }
        }
    }

    /**
     * A call turning ACTIVE cancels every pending disconnect timeout, not only its own.
     */
    public void onCallUpdated(RemoteCall call) {
        if (call != null) {
            Log.d(TAG, "onCallUpdated: " + call);
            if (call.getState() == RemoteCall.State.ACTIVE) {
                if (mHandler.hasMessages(EVENT_DISCONNECTED_TIMEOUT)) {
                    clearDisconnectedTimeoutEvent();
                }
            }
            notifyListeners();
        }
    }

    /**
     * Entry point for each new adapter list. Null entries are skipped, and the dialog IDs seen are
     * collected so that stored calls missing from this list can be marked DISCONNECTED afterwards.
     */
    public void receiveRemoteCallData(ArrayList<IRemoteCallAdapter> remoteCallDataList) {
        Log.d(TAG, "receiveRemoteCallsDatafromIMS()...");
        if (isDisconnect(remoteCallDataList)) {
            Log.i(TAG, "call is disconnected", true);
            onDisconnect();
        } else {
            ArrayList<String> dialognIDList = new ArrayList<String>();

            for (IRemoteCallAdapter remoteCalls : remoteCallDataList) {
                if (remoteCalls == null) {
                    continue;
                }
                dialognIDList.add(remoteCalls.getDialogID());
                String dialogID = remoteCalls.getDialogID();
                Log.d(TAG, "dialogID()" + dialogID);
                // Calls that were not live when first seen were never stored, so they are
                // constructed again, with listeners notified, on every list until they become
                // live.
                if (!mCallById.keySet().contains(dialogID)) {
                    new RemoteCall(remoteCalls);
                } else {
                    RemoteCall call = mCallById.get(dialogID);
                    call.checkUpdate(remoteCalls);
                }
            }
            checkDisconnectedCall(dialognIDList);
        }
    }

    public void removeListener(Listener listener) {
        Log.d(TAG, "removeListener()...");
        if (listener != null) {
            mListeners.remove(listener);
        }
    }
}
