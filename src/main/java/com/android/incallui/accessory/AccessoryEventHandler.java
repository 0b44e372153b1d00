/*
 * Tracks the state of a phone cover, a head-mounted display dock, a call-forward signal and a
 * Wi-Fi display, and passes changes to registered listeners. A single lazily created instance
 * reads the cover state through the cover SDK and registers a cover state listener and a cover
 * touch listener, then registers a broadcast receiver for the other three events. Cover, HMT and
 * call-forward changes are sent to each AccessoryEventListener in list order, while the Wi-Fi
 * display state is only stored for polling. The cover getters re-run cover setup whenever no cover
 * state was read yet. tearDown unregisters everything and drops the instance so the next
 * getInstance builds a new one.
 */
package com.android.incallui.accessory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.util.AppLogging;
import com.android.incallui.util.AudioUtils;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUIAppLogging;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.PhoneDateUtils;
import com.android.incallui.wrapper.ReflectUtil;
import com.google.common.base.Preconditions;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.cover.Scover;
import com.samsung.android.sdk.cover.ScoverManager;
import com.samsung.android.sdk.cover.ScoverState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Handles SAMSUNG Accessory events.
 */
public class AccessoryEventHandler {

    /**
     * Sole instance, created on first getInstance and reset to null by tearDown.
     */
    private static AccessoryEventHandler sInstance;

    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified without
     * disturbing the loop, which walks a snapshot.
     */
    private final List<AccessoryEventListener> mListeners =
            new CopyOnWriteArrayList<AccessoryEventListener>();

    /**
     * Set or cleared by setActivity; when set, its window has had the cover mode applied.
     */
    private InCallActivity mActivity;
    /************************************
     * COVER VARIABLES
     ***********************************/
    Scover mScover;
    ScoverManager mCoverManager;
    ScoverState mCoverState;
    /**
     * True only while the cover is shut and its type passes isCoverTypeForShowing; for other types
     * it is forced back to false.
     */
    private boolean mIsClosed = false;
    /**
     * Set once the cover-open log entry has been written and cleared on each close, so one open
     * logs at most once.
     */
    private boolean mIsAppLogging = false;
    /**
     * These defaults hold until a cover state is read in initializeCover, and stay in place if
     * that read fails.
     */
    private int mCoverType = 2;
    private int mCoverColor = 1;
    private int mCoverHeight = 0;
    private int mCoverWidth = 0;
    /**
     * Built and registered in initializeCover only after a cover state was read; tearDown
     * unregisters them if present.
     */
    ScoverManager.StateListener mCoverStateListener;
    ScoverManager.NfcLedCoverTouchListener mNfcLedCoverTouchListener;
    /************************************
     * VARIABLES
     ***********************************/
    private int mWIFIDisplayState = 0;
    /**
     * State of the displayed call at the last call-time broadcast, used to decide whether an ended
     * call gets a duration text.
     */
    private int mPrevCallState = Call.State.IDLE;
    /**
     * Connect time sent in the last broadcast; starting at Long.MIN_VALUE means the first active
     * call always passes the duplicate check.
     */
    private long mPrevConnectedTime = Long.MIN_VALUE;

    public static final String ACTION_HMT_DOCK_STICKY_EVENT = "com.samsung.intent.action.HMT_DOCK_STICKY_EVENT";
    public static final String EXTRA_HMT_DOCK_STATE         = "com.samsung.intent.extra.HMT_DOCK_STATE";
    public static final int EXTRA_HMT_DOCK_STATE_UNDOCKED = 0;
    public static final int EXTRA_HMT_DOCK_STATE_DOCKED = 1;
    /**
     * Updated only by the HMT dock broadcast and read through isHmtDocked.
     */
    private boolean mIsHmtDocked = false;

    public static final String CALLFORWARD_STATE_CHANGE = "com.sec.android.sidesync.common.CALLFORWARD_STATE";
    public static final String WIFI_DISPLAY_STATE_CHANGE = "android.intent.action.WIFI_DISPLAY";

    /************************************
     * LISTENERS
     ************************************/
    public interface AccessoryEventListener {
        /** Handles a change in cover state. */
        void onCoverStateChanged(boolean isClosed);
        /** Handles a change in sidesync call forward state. */
        void onSideSyncCallForwardStateChanged(boolean started);
        /** Handles a change in hmt state. */
        void onHmtStateChanged(boolean isDocked);
    }

    /**
     * Handles the three actions added in initializeReceiver; the HMT and call-forward branches
     * notify listeners, the Wi-Fi display branch only stores the value.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(this, "AccessoryEventHandler action: " + action);
            if (CALLFORWARD_STATE_CHANGE.contains(action)) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String fwd_state = extras.getString("STATE");
                    Log.d(this, "AccessoryEventHandler: call forward state - " + fwd_state);
                    // The same started flag goes to AudioUtils first and then to each listener.
                    AudioUtils.setCallForwardingState("STARTED".contains(fwd_state));
                    notifyListenersOfCallForwardStateChanged("STARTED".contains(fwd_state));
                }
            } else if (WIFI_DISPLAY_STATE_CHANGE.contains(action)) {
                // A missing extra reads as 0, which isWIFIDisplayOn treats as off.
                mWIFIDisplayState = intent.getIntExtra("state", 0);
                Log.d(this, "AccessoryEventHandler: wifi display state - " + mWIFIDisplayState);
            } else if (ACTION_HMT_DOCK_STICKY_EVENT.equals(action)) {
                int state = intent.getIntExtra(EXTRA_HMT_DOCK_STATE, 0);
                Log.d(this, "AccessoryEventHandler: hmt state - " + state, true);
                // Only the docked value 1 counts; 0, a missing extra or any other value means
                // undocked.
                mIsHmtDocked =
                    ( state == EXTRA_HMT_DOCK_STATE_DOCKED ) ? true : false;
                notifyListenersOfHmtStateChanged(mIsHmtDocked);
            }
        }
    };

    /**
     * Cover setup runs first; it may return early, but the receiver is still registered
     * afterwards.
     */
    private AccessoryEventHandler() {
        initializeCover();
        initializeReceiver();
    }

    /**
     * Gets an instance of the AccessoryEventHandler class.
     */
    public synchronized static AccessoryEventHandler getInstance() {
        // getInstance is synchronized, so concurrent first calls still build only one instance.
        if (sInstance == null) {
            sInstance = new AccessoryEventHandler();
        }
        return sInstance;
    }

    /**
     * Any failure to initialize the SDK returns before a manager exists, leaving mCoverManager and
     * mCoverState null so later getters retry this method.
     */
    private void initializeCover() {
        Log.d(this, "initializeCover", true);
        final Context context = InCallApp.getInstance().getApplicationContext();
        mScover = new Scover();
        try {
            mScover.initialize(context);
        } catch (IllegalArgumentException e) {
            Log.d(this, "initializeCover: IllegalArgumentException", true);
            return;
        } catch (SsdkUnsupportedException e) {
            Log.d(this, "initializeCover: SsdkUnsupportedException", true);
            return;
        } catch (Exception e) {
            Log.d(this, "initializeCover: Exception - " + e, true);
            return;
        }
            // Runs only after SDK initialization succeeded.
            mCoverManager = new ScoverManager(context);
            if (mCoverManager != null) {
                mCoverState = mCoverManager.getCoverState();
                if (mCoverState != null) {
                    mCoverType = mCoverState.getType();
                    mCoverColor = mCoverState.getColor();
                    mCoverHeight = mCoverState.getWindowHeight();
                    mCoverWidth = mCoverState.getWindowWidth();
                    // A switch state of true means open, so closed is its negation.
                    mIsClosed = !mCoverState.getSwitchState();
                    // This check uses the raw closed value on purpose: type 7 fails
                    // isCoverTypeForShowing, so after the masking below mIsClosed would already be
                    // false.
                    if (mIsClosed && mCoverType == 7) {
                        notifyCallTimeForLedCover();
                    }
                    // Example: a shut cover of type 8 stays closed, a shut cover of type 7 becomes
                    // false here.
                    mIsClosed = mIsClosed && isCoverTypeForShowing(mCoverType);
                    Log.d(this, "initializeCover: mIsClosed - " + mIsClosed
                            + ", mCoverType - "+ mCoverType + ", mCoverColor - "+ mCoverColor, true);
                    // Called by the cover service on every cover change; it refreshes all cached
                    // fields before deciding whether listeners hear about it.
                    mCoverStateListener = new ScoverManager.StateListener() {
                        /*
                         * This callback is called when the internal state of the cover has been changed.
                         */
                        @Override
                        public void onCoverStateChanged(ScoverState state) {
                            // A null state is ignored, so the cached fields keep their last
                            // values.
                            if (state == null) {
                                Log.d(this, "onCoverStateChanged: ScoverState is null", true);
                                return;
                            }
                            mCoverType = state.getType();
                            mCoverState = state;
                            mCoverColor = state.getColor();
                            mCoverHeight = state.getWindowHeight();
                            mCoverWidth = state.getWindowWidth();
                            mIsClosed = !state.getSwitchState();
                            // Closing clears the logging flag; the first open afterwards writes
                            // one open log entry.
                            if (mIsClosed == true) {
                                mIsAppLogging = false;
                            } else if (!mIsAppLogging) {
                                setCoverOpenAppLogging();
                            }
                            // Cover types that are not shown never reach listeners; a closing type
                            // 7 cover only triggers the call-time broadcast.
                            if (!isCoverTypeForShowing(mCoverType)) {
                                Log.d(this, "onCoverStateChanged: " + mCoverType, true);
                                if (mIsClosed == true && mCoverType == 7) {
                                    notifyCallTimeForLedCover();
                                }
                               mIsClosed = false;
                            } else if (InCallPresenter.getInstance().getInCallState()
                                    != InCallPresenter.InCallState.NO_CALLS) {
                                Call call = InCallUtils.getCallToDisplay(
                                        CallList.getInstance(), null, false);
                                // With a call in progress but none to display, a close is
                                // swallowed, while an open is still passed on.
                                if (mIsClosed && call == null) {
                                    return;
                                }
                                Log.i(this, "onCoverStateChanged " + state +
                                        " isClosed : " + mIsClosed, true);
                                // Listeners are told only when the type is shown and the in-call
                                // state is not NO_CALLS.
                                notifyListenersOfCoverStateChanged(mIsClosed);
                            }
                        }
                    };
                    // Touch events from the cover act only when the call to display is still
                    // ringing; otherwise they are ignored.
                    mNfcLedCoverTouchListener = new ScoverManager.NfcLedCoverTouchListener() {

                        @Override
                        public void onCoverTouchAccept() {
                            Call incomingCall = InCallUtils.getCallToDisplay(
                                    CallList.getInstance(), null, false);
                            if (incomingCall != null && incomingCall.getState() == Call.State.INCOMING) {
                                Log.d(this, "mNfcLedCoverTouchListener: onCoverTouchAccept", true);
                                // The call-time broadcast follows the answer at once so the cover
                                // can show the timer.
                                TelecomAdapter.getInstance().answerCall(incomingCall.getId(), 0);

                                notifyCallTimeForLedCover();

                                AppLogging.insertLog(InCallApp.getInstance().getApplicationContext(),
                                "com.android.incallui", "ICAB");
                            }
                        }

                        @Override
                        public void onCoverTouchReject() {
                            Call incomingCall = InCallUtils.getCallToDisplay(
                                    CallList.getInstance(), null, false);
                            if (incomingCall != null && incomingCall.getState() == Call.State.INCOMING) {
                                Log.d(this, "mNfcLedCoverTouchListener: onCoverTouchReject", true);
                                // Rejects the ringing call by its id; no call-time broadcast is
                                // sent for a reject.
                                TelecomAdapter.getInstance().rejectCall(incomingCall.getId(),
                                        false, null);

                                AppLogging.insertLog(InCallApp.getInstance().getApplicationContext(),
                                "com.android.incallui", "ICRB");
                            }
                        }
                    };

                    if (mCoverManager != null && mCoverStateListener != null) {
                        mCoverManager.registerListener(mCoverStateListener);
                    }

                    if (mCoverManager != null && mNfcLedCoverTouchListener != null) {
                        try {
                            // If NFC touch is unsupported the exception is dropped, so only the
                            // state listener stays registered.
                            mCoverManager.registerNfcTouchListener(0, mNfcLedCoverTouchListener);
                        } catch (SsdkUnsupportedException e) {
                        }
                    }

                } else {
                    Log.d(this, "initializeCover: mCoverState is null", true);
                }
            } else {
                Log.d(this, "initializeCover: mCoverManager is null", true);
            }
    }

    public boolean isClearCoverClosed() {
        // Type 8 is the one cover type this check treats as clear.
        boolean isClearCoverPresent =
                (getCoverType() == 8) ? true : false;
        return isCoverClosed() && isClearCoverPresent;
    }

    public boolean isCoverClosed() {
        // Each getter re-runs the full cover setup while no state has been read, which builds a
        // new SDK object and manager every time.
        if (mCoverState == null) {
            initializeCover();
        }
        boolean isCoverClosed =
                (mIsClosed && isCoverTypeForShowing(mCoverType)) ? true : false;
        Log.d(this, "isCoverClosed = " + isCoverClosed, true);
        return isCoverClosed;
    }

    public boolean isCoverTypeForShowing(int coverType) {

        final int CUSTOM_COVER_TYPE = 100;
        // Types 0, 7 and 100 return false; any other type, such as 1 or 8, returns true.
        return !((coverType == 0)
                || (coverType == CUSTOM_COVER_TYPE) || coverType == 7);
    }

    public int getCoverType() {
        if (mCoverState == null) {
            initializeCover();
        }
        return mCoverType;
    }

    public ScoverState getScoverState() {
        if (mCoverState == null) {
            initializeCover();
        }
        return mCoverState;
    }

    public int getCoverColor() {
        if (mCoverState == null) {
            initializeCover();
        }
        return mCoverColor;
    }

    public int getCoverHeight() {
        if (mCoverState == null) {
            initializeCover();
        }
        return mCoverHeight;
    }

    public int getCoverWidth() {
        if (mCoverState == null) {
            initializeCover();
        }
        return mCoverWidth;
    }

    /**
     * Unlike the other getters, this retries only when no manager exists, so a manager without a
     * state is returned as is.
     */
    public ScoverManager getScoverManager() {
        if (mCoverManager == null) {
            initializeCover();
        }
        return mCoverManager;
    }

    public int getClearCoverColor() {
        int cover_color = getCoverColor();
        // The returned value is always this color resource; the cover color read above only
        // appears in the log line.
        int coverBgColor = InCallApp.getInstance().getApplicationContext().getResources()
                .getColor(R.color.sec_clear_cover_wallpaper_black);
        Log.d(this, "getClearCoverColor, coverColor = " + cover_color + ", coverBgColor = " + coverBgColor, true);
        return coverBgColor;
    }

    /***********************
     * WIFI DISPLAY METHODS
     **********************/
    public boolean isWIFIDisplayOn() {
        // True only for the stored value 1; any other value counts as off.
        return (mWIFIDisplayState == 1);
    }

    /***********************
     * HMT METHODS
     **********************/
    public boolean isHmtDocked() {
        return mIsHmtDocked;
    }

    /*****************************
     * OTHER METHODS
     ***************************/
    public void tearDown() {
        // Listeners are cleared first so no event reaches them while the cover and broadcast
        // sources are being unregistered.
        mListeners.clear();

        if (mCoverManager != null && mCoverStateListener != null) {
            mCoverManager.unregisterListener(mCoverStateListener);
        }

        if (mCoverManager != null && mNfcLedCoverTouchListener != null) {
            try {
                mCoverManager.unregisterNfcTouchListener(mNfcLedCoverTouchListener);
            } catch (SsdkUnsupportedException e) {
            }
        }

        if (mReceiver != null) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is logged and ignored.
            try {
                InCallApp.getInstance().unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                Log.d(this, "tearDown() : IllegalArgumentException");
            }
        }
        // Dropping the instance makes the next getInstance run the full cover and receiver setup
        // again.
        sInstance = null;
    }

    private void initializeReceiver() {
        Log.i(this, "initializeReceiver", true);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CALLFORWARD_STATE_CHANGE);
        intentFilter.addAction(WIFI_DISPLAY_STATE_CHANGE);
        intentFilter.addAction(ACTION_HMT_DOCK_STICKY_EVENT);
        // The receiver is registered on the application object, matching the unregister call in
        // tearDown.
        InCallApp.getInstance().registerReceiver(mReceiver,intentFilter);

        final DisplayManager dm = (DisplayManager)InCallApp.getInstance().getApplicationContext()
                .getSystemService(Context.DISPLAY_SERVICE);
        // The DisplayManager status method is looked up by name through reflection, so the initial
        // state is read only where that method exists.
        Object wifiDisplayStatus = ReflectUtil.invoke(dm,
                ReflectUtil.getMethod(DisplayManager.class, "semGetWifiDisplayStatus"));
        if(wifiDisplayStatus!=null){
            // Seeds the state before any broadcast arrives: an active display state of 0 stores 0,
            // any other result stores 1.
            mWIFIDisplayState = (Integer.valueOf(0).equals(ReflectUtil.invoke(wifiDisplayStatus,
                    ReflectUtil.getMethod(wifiDisplayStatus.getClass(), "getActiveDisplayState"))))
                    ? 0:1;
            Log.i(this, "initializeReceiver: mWIFIDisplayState - " + mWIFIDisplayState, true);
        }
    }

    private void notifyListenersOfCallForwardStateChanged(boolean started) {
        // Each notify method walks listeners in list order, so those added by addListenerToFirst
        // hear first.
        for (AccessoryEventListener listener : mListeners) {
            listener.onSideSyncCallForwardStateChanged(started);
        }
    }

    /**
     * Adds an accessory event listener.
     */
    public void addListener(AccessoryEventListener listener) {
        Preconditions.checkNotNull(listener);
        // A listener already present is not added again, so no listener is notified twice for one
        // event.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Adds an accessory event listener to the top of the queue.
     */
    public void addListenerToFirst(AccessoryEventListener listener) {
        Preconditions.checkNotNull(listener);
        if (!mListeners.contains(listener)) {
            // Puts the new listener at index 0, ahead of all listeners added earlier.
            mListeners.add(0, listener);
        }
    }

    /**
     * Removes an accessory event listener.
     */
    public void removeListener(AccessoryEventListener listener) {
        Preconditions.checkNotNull(listener);
        // Removing a listener that was never added leaves the list unchanged.
        mListeners.remove(listener);
    }

    private void notifyListenersOfCoverStateChanged(boolean isClosed) {
        for (AccessoryEventListener listener : mListeners) {
            listener.onCoverStateChanged(isClosed);
        }
    }

    private void notifyListenersOfHmtStateChanged(boolean isDocked) {
        for (AccessoryEventListener listener : mListeners) {
            listener.onHmtStateChanged(isDocked);
        }
    }

    private void setCoverOpenAppLogging() {
        String appID = null;
        // Marks the current open as logged so the cover listener does not log again until the next
        // close.
        if (!mIsAppLogging) {
            mIsAppLogging = true;
        }
        boolean isVideoCall = false;
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        if (call != null) {
            isVideoCall = CallTypeUtils.isVideoCall(call);
            // For a ringing call, cover type 1 picks one id pair and types 7 or 8 pick another;
            // other types log nothing.
            if (Call.State.isIncoming(call.getState())) {
                if (getInstance().getCoverType() == 1) {
                    appID = isVideoCall ? "SIVT" : "SIVO";
                } else if (getInstance().getCoverType() == 8
                        || getInstance().getCoverType() == 7) {
                    appID = isVideoCall ? "OIVT" : "OIVO";
                }
            } else if (call.getState() == Call.State.ACTIVE ||
                    call.getState() == Call.State.ONHOLD) {
                // Active and held calls share one id pair, split by video or voice like the
                // incoming case.
                appID = isVideoCall ? "CDVT" : "CDVO";
            }
            // No entry is written when no call is displayed or the state and cover type match no
            // branch.
            if (appID != null) {
                InCallUIAppLogging.insertLog(InCallApp.getInstance().getApplicationContext(),
                appID, "Open cover");
            }
        }
    }

    public void setActivity(InCallActivity activity) {
        // A null activity clears the field and skips the window update.
        if (activity == null) {
            Log.d(this,"Activity is null");
            mActivity = null;
            return;
        }
        // Without a manager the method returns before storing the activity, so mActivity keeps its
        // old value.
        if ( AccessoryEventHandler.getInstance().getScoverManager() == null ) {
            Log.d(this,"getScoverManager is null");
            return;
        }
        mActivity = activity;
        ScoverState violet_cover_state=
                AccessoryEventHandler.getInstance().getScoverManager().getCoverState();
        boolean coverAttached = false;
        if (violet_cover_state!=null && violet_cover_state.attached) {
            coverAttached = true;
        }
        // The window gets mode 1 when the cover reports itself attached and 0 when it is detached
        // or no state is available.
        AccessoryEventHandler.getInstance().getScoverManager().setCoverModeToWindow(
                mActivity.getWindow(), coverAttached ? 1 : 0 );
    }

    public void notifyCallTimeForLedCover() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(),
                null, false);
        // Nothing is sent when no call is displayed or the list reports an incoming call that was
        // missed or rejected.
        if (call != null &&
             !CallList.getInstance().isIncomingMissedCall() &&
             !CallList.getInstance().isIncomingRejectedCall()) {
            Log.d(this, "notifyCallTimeForLedCover... ", true);
            int vtCallState = call.getState();
            if (vtCallState == Call.State.ACTIVE ||
                    vtCallState == Call.State.DISCONNECTING ||
                    vtCallState == Call.State.DISCONNECTED) {
                // Only active, disconnecting and disconnected calls are reported; other states
                // send nothing and leave the stored previous values untouched.
                long connectTime = call.getConnectTimeMillis();
                // With the feature on and the displayed call of phone type 2, the timer starts
                // from the earliest call's connect time instead of this call's.
                if (InCallUIFeature.hasFeature("ctc_call_time_duration")) {
                    Call cdmaCall = CallList.getInstance().getCdmaEarliestCallForTime();
                    final int PHONE_TYPE_CDMA = 2;

                    if ( cdmaCall != null && call.getPhoneType() == PHONE_TYPE_CDMA ) {
                        connectTime = cdmaCall.getConnectTimeMillis();
                    }
                }
                // A repeat for the same active call with an unchanged connect time is skipped so
                // the cover timer is not reset.
                if (vtCallState == Call.State.ACTIVE &&
                        mPrevConnectedTime == connectTime) {
                    Log.d(this, "notifyCallTimeForLedCover mPrevConnectedTime == connectedTime", true);
                    return;
                }
                // Example: connected at wall time 1,000,000 and now 1,090,000 gives 90,000 ms;
                // with elapsedRealtime at 500,000 the second value is 410,000, the
                // elapsed-realtime moment the call connected.
                long callDuration = System.currentTimeMillis() - connectTime;
                long calldurationmillis = SystemClock.elapsedRealtime() - callDuration;
                Log.d(this, "notifyCallTimeForLedCover: callDuration = " + callDuration, true);
                String callTimeElapsed = null;
                Intent intent = new Intent("com.sec.android.phone.action.ACTION_CALL_TIME");
                if (vtCallState == Call.State.ACTIVE) {
                    intent.putExtra("connectedTime", connectTime);
                    intent.putExtra("calldurationmillis", calldurationmillis);
                } else {
                    // Ended calls get a formatted duration in whole seconds instead of timestamps,
                    // with connectedTime set to -1.
                    callTimeElapsed = PhoneDateUtils.formatElapsedTime(callDuration / 1000);
                    Log.d(this, "notifyCallTimeForLedCover: callTimeElapsed = " + callTimeElapsed, true);
                    intent.putExtra("connectedTime", -1);
                    Log.d(this, "notifyCallTimeForLedCover prevCallState = "
                            + Call.State.toString(mPrevCallState) + ", state = "
                            + Call.State.toString(vtCallState), true);
                    // The duration text is sent only when the previous broadcast saw the call
                    // active; otherwise the extra is left blank.
                    if (mPrevCallState == Call.State.ACTIVE) {
                        intent.putExtra("calldurationmillis", callTimeElapsed);
                    } else {
                        intent.putExtra("calldurationmillis", ("") );
                    }
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                InCallApp.getInstance().getApplicationContext().sendBroadcast(intent);
                Log.d(this, "notifyCallTimeForLedCover: send broadcast done.", true);
                // Both values are saved only after a broadcast is sent, so later calls compare
                // against the last reported call.
                mPrevConnectedTime = connectTime;
                mPrevCallState = vtCallState;
            }
        }
    }
}
