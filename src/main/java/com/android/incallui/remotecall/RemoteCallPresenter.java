/*
 * Keeps remote-call state in sync between a call-data manager, the shared RemoteCallList and the
 * UI, as a lazily created singleton. init() registers with the manager and the list, checks that
 * at least one adapter is not idle, then starts either a full-screen activity or a popup service
 * and a status-bar notifier. Adapter updates flow from onNotifyRemoteCallStateChanged into
 * RemoteCallList, which calls back onCallListChange to fan out to registered RemoteCallListeners.
 * onCallEnded notifies listeners and then clear() tears everything down, so init() must run again
 * before data flows. A main-thread Handler can replay scripted dialog sequences through the same
 * update path for self-testing.
 */
package com.android.incallui.remotecall;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.android.incallui.InCallApp;
import com.android.incallui.remotecall.data.IRemoteCallAdapter;
import com.android.incallui.remotecall.data.IRemoteCallManager;
import com.android.incallui.remotecall.data.MultiEndDataIms6Wrapper;
import com.android.incallui.remotecall.remotecall.RemoteCall;
import com.android.incallui.remotecall.remotecall.RemoteCallList;
import com.android.incallui.remotecall.utils.Log;
import com.android.incallui.remotecall.utils.RemoteCallUtils;
import com.android.incallui.wrapper.ImsManagerWrapper;
import com.sec.ims.Dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteCallPresenter implements IRemoteCallManager.Listener,
        RemoteCallList.Listener {
    static final String LOG_TAG = "RemoteCallPresenter";

    /**
     * State codes double as Message.what values for the self-test handler and as the state slot of
     * test dialogs; scripted scenarios use 10 to 16, outside this range.
     */
    public static final int STATE_RINGING = 0;
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_DISCONNECTED = 2;
    public static final int STATE_REJECTED = 3;
    public static final int STATE_DIALING = 4;
    public static final int STATE_CONNECTED_HOLD = 5;

    /**
     * Values placed in the call-state slot of test dialogs.
     */
    public static final int CALL_STATE_INVALID = 0;
    public static final int CALL_STATE_ACTIVE = 1;
    public static final int CALL_STATE_HOLD = 2;

    private static final String ADD_CALL_MODE_KEY = "add_call_mode";

    /**
     * Created on first getInstance() and never reset, so it outlives clear().
     */
    static RemoteCallPresenter sInstance;

    IRemoteCallManager mRemoteCallManager = null;

    RemoteCallStatusBarNotifier mRemoteCallStatusBarNotifier;
    private Context mContext;

    /**
     * Copy-on-write lets a listener add or remove listeners while a notification loop iterates,
     * without a ConcurrentModificationException.
     */
    private final List<RemoteCallListener> mRemoteCallListeners = new CopyOnWriteArrayList<RemoteCallListener>();

    /**
     * RemoteCall status change event listener.
     */
    public interface RemoteCallListener {
        public void onRemoteCallEnded();
        public void onRemoteCallAdded();
        public void onRemoteCallRemoved();
        public void onRemoteCallStateChanged(RemoteCallList remoteCallList);
    }

    public static synchronized RemoteCallPresenter getInstance() {
        if (sInstance == null ) {
            sInstance = new RemoteCallPresenter();
        }

        return sInstance;
    }

    /**
     * Number used as the identity of test dialogs; it must be set before test messages are
     * handled, or the dialogs carry null.
     */
    private String selfTestNumber = null;

    /**
     * Set by startSelfTest and cleared only when a STATE_DISCONNECTED test message is handled.
     */
    boolean isSelfTestStart = false;

    RemoteCallPresenter() {
        Log.i(LOG_TAG, "RemoteCallPresenter created", true);
    }

    /**
     * The notification is cancelled first, while a context is still available;
     * forceCancelStatusBarRemoteCall falls back to the application context if needed.
     */
    private void clear() {
        Log.i(LOG_TAG, "clear()...", true);

        forceCancelStatusBarRemoteCall();

        if (mRemoteCallManager != null) {
            mRemoteCallManager.removeListener(this);
            // Nulling the manager is what requestPulling checks to detect that init() ended in
            // clear().
            mRemoteCallManager.clear();
            mRemoteCallManager = null;
        }
        RemoteCallList.getInstance().removeListener(this);
        RemoteCallList.getInstance().clear();

        mContext = null;

        // Dropping every listener, including the status bar notifier, means any later update
        // reaches nobody until startUI registers a new one.
        clearListener();
    }

    /**
     * Returns true if any adapter reports a telephony state other than CALL_STATE_IDLE, e.g.
     * adapters [IDLE, OFFHOOK] give true. A null or empty list gives false. Requires
     * mRemoteCallManager to be non-null.
     */
    private boolean isRemoteCallDataValid() {

        boolean isValidData = false;

        if (mRemoteCallManager.getRemoteCallAdapterList() == null
                || mRemoteCallManager.getRemoteCallAdapterList().size() == 0) {
            Log.i(LOG_TAG, "checkDataValidation - RemoteCallAdapterList = null or size 0");
        } else {
            for (IRemoteCallAdapter adapter : mRemoteCallManager.getRemoteCallAdapterList()) {
                if (adapter.getTelephonyState() == TelephonyManager.CALL_STATE_IDLE) {
                    Log.i(LOG_TAG, "checkDataValidation - remotecall state is CALL_STATE_IDLE");
                } else {
                    isValidData = true;
                }
            }
        }
        return isValidData;
    }

    private void startUI() {
        Log.i(LOG_TAG, "startUI()...", true);
        Intent intent = new Intent();
        // The application context is not an Activity, so starting an activity from it requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (RemoteCallUtils.needToShowAsFullScreen()) {
            intent.setClass(mContext, RemoteCallActivity.class);
            mContext.startActivity(intent);
        } else {
            intent.setClass(mContext, RemoteCallPopupService.class);
            mContext.startService(intent);
        }

        // A fresh notifier is created and registered on each call, so it receives the state push
        // below.
        mRemoteCallStatusBarNotifier = new RemoteCallStatusBarNotifier(mContext);
        addListener(mRemoteCallStatusBarNotifier);

        // In test mode the current manager data is not pushed; the self-test handler supplies the
        // data instead.
        if (RemoteCallIntentService.isTest() == false) {
            onNotifyRemoteCallStateChanged(mRemoteCallManager.getRemoteCallAdapterList());
        }

    }

    public void addListener(RemoteCallListener listener) {
        Log.d(LOG_TAG, "addListener ", true);

        mRemoteCallListeners.add(listener);
    }

    /**
     * Lazily fills mContext and the notifier, so it works before init() and after clear().
     */
    public void forceCancelStatusBarRemoteCall() {
        Log.i(LOG_TAG, "forceCancelStatusBarRemoteCall()...", true);

        if(mContext == null){
            mContext = InCallApp.getInstance().getApplicationContext();
        }

        if (mRemoteCallStatusBarNotifier == null) {
            mRemoteCallStatusBarNotifier = new RemoteCallStatusBarNotifier(mContext);
        }
        mRemoteCallStatusBarNotifier.forceCancelRemoteCall();
    }

    public String getSelfTestNumber() {
        return selfTestNumber;
    }

    public void init() {
        Log.i(LOG_TAG, "init()...", true);

        // The listener is registered before init() so updates raised during manager setup are
        // delivered here.
        mRemoteCallManager = MultiEndCallManagerIms6.getInstance();
        mRemoteCallManager.addListener(this);
        mRemoteCallManager.init();
        RemoteCallList.getInstance().addListener(this);

        // mContext must be set before startUI, which uses it to launch the UI and build the
        // notifier.
        mContext = InCallApp.getInstance().getApplicationContext();

        // With no non-idle adapter the call has already ended, so everything is torn down instead
        // of showing UI. Test mode skips this check because its data arrives later through the
        // handler.
        if (!isRemoteCallDataValid() && !RemoteCallIntentService.isTest()) {
            Log.i(LOG_TAG, "if there is empty data in ims manager when start remotecall, this means that call is already disconnected");
            Log.i(LOG_TAG, "don't need to show gui");
            clear();
        } else {

            /* start UI */
            startUI();
        }
    }

    public boolean isSelfTestStart() {
        return isSelfTestStart;
    }

    /**
     * Opens the dialer in add-call mode. Nothing happens if mContext is null, i.e. before init()
     * or after clear().
     */
    public void launchDialer() {
        final Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialIntent.putExtra(ADD_CALL_MODE_KEY, true);

        try {
            Log.d(this, "Sending the add Call intent");
            if (mContext != null) {
                mContext.startActivity(dialIntent);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(this, "Activity for adding calls isn't found.", e);
        }
    }

    @Override
    public void onCallEnded() {
        // Listeners are told first because clear() below empties the listener list; reversing the
        // order would drop the notification.
        for (RemoteCallListener listener : mRemoteCallListeners) {
            listener.onRemoteCallEnded();
        }
        clear();
    }

    @Override
    public void onCallListChange(RemoteCallList remoteCallList) {
        for (RemoteCallListener listener : mRemoteCallListeners) {
            listener.onRemoteCallStateChanged(remoteCallList);
        }
    }

    @Override
    public void onNotifyRemoteCallStateChanged(ArrayList<IRemoteCallAdapter> remoteCallAdapterList) {
        Log.d(LOG_TAG, "onMultiEndStateChanged", true);

        // A null list is only logged; it is still forwarded to RemoteCallList.
        if (remoteCallAdapterList == null) {
            Log.d(LOG_TAG, "onMultiEndStateChanged remoteCallAdapterManager == null", true);
        }

        RemoteCallList.getInstance().receiveRemoteCallData(remoteCallAdapterList);
    }

    public void removeListener(RemoteCallListener listener) {
        Log.d(LOG_TAG, "removeListener ", true);

        if (listener != null) {
            mRemoteCallListeners.remove(listener);
        }
    }

    /**
     * Returns true only when a primary call exists and reports pull available, in which case the
     * manager is asked to pull it. With no primary call but a last dialog event on record, init()
     * is rerun to rebuild state from the manager.
     */
    public boolean requestPulling() {
        Log.d(LOG_TAG, "requestPulling", true);

        RemoteCall call = RemoteCallList.getInstance().getPrimaryCall();
        if (call == null) {
            Log.d(LOG_TAG, "requestPulling, RemoteCall is null", true);

            if (ImsManagerWrapper.getImsManager().getLastDialogEvent() == null) {
                return false;
            }

            init();

            // init() may have ended in clear(), which nulls the manager.
            if (this.mRemoteCallManager == null) {
                Log.d(LOG_TAG, "requestPulling, mRemoteCallManager is null", true);
                return false;
            }

            // The manager's data is refreshed and fed into RemoteCallList synchronously, so the
            // primary call can be read again right away.
            mRemoteCallManager.onNotifyRemoteCallStateChanged(mRemoteCallManager
                    .getRemoteCallAdapterList());

            RemoteCallList.getInstance().receiveRemoteCallData(
                    mRemoteCallManager.getRemoteCallAdapterList());

            call = RemoteCallList.getInstance().getPrimaryCall();

            if (call == null) {
                Log.d(LOG_TAG, "requestPulling, call is null again", true);
                // A stale notification may remain from an earlier notifier, so a new one is built
                // just to cancel the fixed notification ID.
                mRemoteCallStatusBarNotifier = new RemoteCallStatusBarNotifier(mContext);

                mRemoteCallStatusBarNotifier.forceCancelRemoteCall();
                return false;
            }
        }

        boolean ret = true;
        // When a primary call existed at entry, this path relies on mRemoteCallManager being
        // non-null.
        if (!call.isPullAvailable()) {
            Log.d(LOG_TAG, "requestPulling, isPullAvailable() is false", true);
            ret = false;
        } else {
            mRemoteCallManager.requestCallPulling(call);
        }

        return ret;
    }

    public void setSelfTest(String phoneNumber, int testCase) {

        this.selfTestNumber = phoneNumber;

        startSelfTest(testCase);

    }

    private void clearListener() {
        if (mRemoteCallListeners != null) {
            mRemoteCallListeners.clear();
        }
    }

    /**
     * testCase -1 runs a scripted sequence: message 10 at once, then 11 to 16 at 4000 ms steps, so
     * 16 arrives after 24000 ms. Any other value is handled once as a single message.
     */
    public void startSelfTest(int testCase) {

        isSelfTestStart = true;

        if (testCase == -1) {
            mHandler.sendEmptyMessage(10);
            mHandler.sendEmptyMessageDelayed(11, 4000L);
            mHandler.sendEmptyMessageDelayed(12, 8000L);
            mHandler.sendEmptyMessageDelayed(13, 12000L);
            mHandler.sendEmptyMessageDelayed(14, 16000L);
            mHandler.sendEmptyMessageDelayed(15, 20000L);
            mHandler.sendEmptyMessageDelayed(16, 24000L);
        } else {
            mHandler.sendEmptyMessage(testCase);
        }
    }

    /**
     * Bound to the main looper, so test updates are handled on the main thread like UI work. Each
     * message builds a dialog list, wraps each dialog in MultiEndDataIms6Wrapper and feeds the
     * result through onNotifyRemoteCallStateChanged.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            Log.d(LOG_TAG, "-------------test message what = "
                    + message.what + " -------------", true);

            ArrayList<Dialog> dialogList = new ArrayList<Dialog>();

            switch (message.what) {
                case STATE_RINGING:
                case STATE_CONNECTED:
                case STATE_REJECTED:
                case STATE_DIALING: {
                    int state = message.what;
                    // Of the four grouped states, only STATE_REJECTED yields CALL_STATE_INVALID;
                    // the other three yield CALL_STATE_ACTIVE.
                    int callState = state == STATE_DISCONNECTED || state == STATE_REJECTED ?
                                          CALL_STATE_INVALID : CALL_STATE_ACTIVE;

                    Log.d(LOG_TAG, "remotecall handleMessage state = " + state
                            + " -callstate : " + callState, true);

                    Dialog dialog = new Dialog(selfTestNumber, selfTestNumber,
                            "callID", "localtage", "remotetag", selfTestNumber,
                            selfTestNumber, selfTestNumber, selfTestNumber, selfTestNumber,
                            state, 0, 0, callState, 0, 0, false, false);

                    dialogList.add(dialog);
                }
                    break;
                case STATE_DISCONNECTED:
                    // No dialog is added, so an empty list is sent, which presents as no remaining
                    // call.
                    isSelfTestStart = false;
                    break;
                case STATE_CONNECTED_HOLD: {
                    // Same layout as above with STATE_CONNECTED in the state slot and
                    // CALL_STATE_HOLD in the call-state slot.
                    Dialog dialog = new Dialog(selfTestNumber, selfTestNumber,
                            "callID", "localtage", "remotetag", selfTestNumber,
                            selfTestNumber, selfTestNumber, selfTestNumber, selfTestNumber,
                            1, 0, 0, 2, 0, 0, false, false);

                    dialogList.add(dialog);
                }
                    break;
                case 10: {
                    Dialog dialog = new Dialog(selfTestNumber, selfTestNumber,
                            "callID", "localtage", "remotetag", selfTestNumber,
                            selfTestNumber, selfTestNumber, selfTestNumber, selfTestNumber,
                            1, 0, 0, 1, 0, 0, false, false);

                    dialogList.add(dialog);
                }
                    break;
                case 11: {
                    Dialog dialog = new Dialog(selfTestNumber, selfTestNumber,
                            "callID", "localtage", "remotetag", selfTestNumber,
                            selfTestNumber, selfTestNumber, selfTestNumber, selfTestNumber,
                            2, 0, 0, 2, 0, 0, false, false);

                    dialogList.add(dialog);
                }
                    break;
                case 12: {
                    Dialog dialog = new Dialog(selfTestNumber, selfTestNumber,
                            "callID", "localtage", "remotetag", selfTestNumber,
                            selfTestNumber, selfTestNumber, selfTestNumber, selfTestNumber,
                            1, 0, 0, 1, 0, 0, false, false);

                    dialogList.add(dialog);
                }
                    break;
                case 13: {
                    Dialog dialog = new Dialog(selfTestNumber, selfTestNumber,
                            "callID", "localtage", "remotetag", selfTestNumber,
                            selfTestNumber, selfTestNumber, selfTestNumber, selfTestNumber,
                            1, 0, 0, 1, 0, 0, false, false);

                    dialogList.add(dialog);

                    // A second dialog under a fixed number, giving two concurrent remote calls in
                    // one update.
                    dialog = new Dialog("01012341234", "01012341234",
                            "callID", "localtage", "remotetag", "01012341234",
                            "01012341234", "01012341234", "01012341234", "01012341234",
                            2, 0, 0, 2, 0, 0, false, false);

                    dialogList.add(dialog);
                }
                    break;
                case 14: {
                    Dialog dialog = new Dialog("01012341234", "01012341234",
                            "callID", "localtage", "remotetag", "01012341234",
                            "01012341234", "01012341234", "01012341234", "01012341234",
                            1, 0, 0, 1, 0, 0, false, false);

                    dialogList.add(dialog);
                }
                    break;
                case 15: {
                    Dialog dialog = new Dialog("01099999999", "01099999999",
                            "callID", "localtage", "remotetag", "01099999999",
                            "01099999999", "01099999999", "01099999999", "01012341234",
                            1, 0, 0, 1, 0, 0, false, false);

                    dialogList.add(dialog);

                    dialog = new Dialog("01012341234", "01012341234",
                            "callID", "localtage", "remotetag", "01012341234",
                            "01012341234", "01012341234", "01012341234", "01012341234",
                            2, 0, 0, 2, 0, 0, false, false);

                    dialogList.add(dialog);
                }
                    break;
                // Unknown codes, including 16 at the end of the scripted run, send an empty list.
                default:
                    break;
            }

            ArrayList<IRemoteCallAdapter> remoteCallList = new ArrayList<IRemoteCallAdapter>();

            for (Dialog dialog : dialogList) {
                remoteCallList.add(new MultiEndDataIms6Wrapper(dialog));
            }

            onNotifyRemoteCallStateChanged(remoteCallList);
        }
    };
}
