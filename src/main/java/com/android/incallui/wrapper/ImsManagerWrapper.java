/*
 * Keeps one ImsManager per SIM slot and forwards IMS queries, listener registration and
 * real-time-text (RTT) requests to the slot a caller names, with slot 0 as the default.
 * getImsManager builds the single instance on first use. The constructor sizes the per-slot arrays
 * and starts connecting each slot's ImsManager, whose connection callbacks set or clear that
 * slot's flag in mIsConnected. Most forwarding methods check isIMSReady first and return null or
 * false, or do nothing, while the slot is not connected. Dialog-event listeners are handled
 * differently: they are parked in mDialogEventListeners and retried through mHandler every 100 ms
 * until the slot connects.
 */
package com.android.incallui.wrapper;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.sec.ims.DialogEvent;
import com.sec.ims.IDialogEventListener;
import com.sec.ims.IImsRegistrationListener;
import com.sec.ims.IRttEventListener;
import com.sec.ims.ImsManager;
import com.sec.ims.ImsRegistration;

import junit.framework.Assert;

public class ImsManagerWrapper {

    private static final String TAG = "ImsManagerWrapper";
    /**
     * Single shared instance, null until getImsManager first runs.
     */
    private static ImsManagerWrapper INSTANCE = null;

    // Delay to call registerDialogEventListener()
    private static final int RETRY_REGI_DIALOG_EVENT_LISTENER_DELAY = 100;

    // Msg code for registerDialogEventListener()
    private static final int RETRY_REGI_DIALOG_EVENT_LISTENER = 1001;

    private final int SLOT_COUNT;   // with the multi-SIM feature, the slot count is 2.

    /**
     * One ImsManager per slot, indexed by phoneId. An entry stays null until
     * connectService(phoneId) creates it, and is then reused for the life of this object.
     */
    private ImsManager[] mImsManagers;

    /**
     * Per-slot connection flag, written only by the ImsManager connection callbacks. isIMSReady
     * reads it to decide whether a call may go through to mImsManagers.
     */
    private boolean[] mIsConnected;

    /**
     * Dialog-event listener waiting for its slot to connect, saved while a retry message is
     * pending. It is set back to null once the listener is actually registered, or when it is
     * unregistered before that.
     */
    private IDialogEventListener[] mDialogEventListeners;

    /**
     * Built with the no-argument Handler constructor, so retry messages run on the Looper of the
     * thread that first called getImsManager.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(this, "msg.what = " + msg.what,true);

            switch (msg.what) {
                case RETRY_REGI_DIALOG_EVENT_LISTENER: {
                    // The slot number arrives as a boxed Integer in msg.obj, put there by
                    // obtainMessage in registerDialogEventListener.
                    int phoneId = (int) msg.obj;

                    // Retries with the saved listener. If the slot is still not connected,
                    // registerDialogEventListener posts another delayed message, so this repeats
                    // every 100 ms until isIMSReady turns true or unregisterDialogEventListener
                    // cancels it.
                    registerDialogEventListener(mDialogEventListeners[phoneId], phoneId);
                    break;
                }
                default:
                    break;
            }
        }
    };

    private ImsManagerWrapper() {
        Log.i(TAG, "ImsManagerWrapper",true);

        // Sizes all three per-slot arrays: 2 with the multi-SIM feature, otherwise 1, so valid
        // phoneIds run from 0 to SLOT_COUNT - 1.
        SLOT_COUNT = InCallUIFeature.hasFeature("feature_multisim") ? 2 : 1;
        // initialize arrays by slot count.
        mImsManagers = new ImsManager[SLOT_COUNT];
        mIsConnected = new boolean[SLOT_COUNT];
        mDialogEventListeners = new IDialogEventListener[SLOT_COUNT];

        // Must run after the arrays exist, because the per-slot connectService writes into
        // mImsManagers and mIsConnected.
        connectService();
    }

    /**
     *  Connects to IMS Service
     */
    private void connectService() {
        // Slot 0 is always connected, and slot 1 only with the multi-SIM feature, which matches
        // SLOT_COUNT so that index 1 exists.
        connectService(0);
        if (InCallUIFeature.hasFeature("feature_multisim")) {
            connectService(1);
        }
    }

    /**
     *  Connects to IMS Service
     */
    private void connectService(int phoneId) {
        // Assert throws AssertionFailedError when phoneId is at or above SLOT_COUNT. A phoneId of
        // -1 passes it and is then treated as no slot, a pattern repeated in each per-slot method
        // here.
        Assert.assertTrue("phoneId is wrong", phoneId < SLOT_COUNT);

        if (phoneId == -1) {
            return;
        }

        Log.i(TAG, "connectService[" + phoneId + "]",true);
        if (mImsManagers[phoneId] == null) {
            Context context = InCallApp.getInstance().getApplicationContext();
            // The anonymous listener captures phoneId, so each slot's callbacks change only that
            // slot's flag in mIsConnected.
            mImsManagers[phoneId] = new ImsManager(context, new ImsManager.ConnectionListener() {
                public void onConnected() {
                    Log.i(TAG, "onConnected[" + phoneId + "]",true);
                    mIsConnected[phoneId] = true;
                }

                public void onDisconnected() {
                    Log.i(TAG, "onDisconnected[" + phoneId + "]",true);
                    mIsConnected[phoneId] = false;
                }
            }, phoneId);
        }
        // Asks for a connection only while the flag is false. Until onConnected arrives,
        // isIMSReady reports the slot as not ready.
        if (!mIsConnected[phoneId]) {
            mImsManagers[phoneId].connectService();
        }
    }

    /**
     * Creates the instance on the first call, and that construction starts the IMS connection for
     * each slot.
     */
    public static ImsManagerWrapper getImsManager() {
        if (INSTANCE == null) {
            INSTANCE = new ImsManagerWrapper();
        }
        return INSTANCE;
    }

    public ContentValues getConfigValues(String[] keys) {
        // Overloads without a phoneId, like this one, always target slot 0.
        return getConfigValues(keys, 0);
    }

    public ContentValues getConfigValues(String[] keys, int phoneId) {
        Assert.assertTrue("phoneId is wrong", phoneId < SLOT_COUNT);

        if (phoneId == -1) {
            return null;
        }

        Log.i(TAG, "getConfigValues[" + phoneId + "]",true);
        ContentValues values = null;
        // A null result can mean the slot is not connected, or whatever ImsManager itself
        // returned.
        if (isIMSReady(phoneId)) {
            values = mImsManagers[phoneId].getConfigValues(keys);
        }
        return values;
    }

    public DialogEvent getLastDialogEvent() {
        return getLastDialogEvent(0);
    }

    public DialogEvent getLastDialogEvent(int phoneId) {
        Assert.assertTrue("phoneId is wrong", phoneId < SLOT_COUNT);

        if (phoneId == -1) {
            return null;
        }

        Log.i(TAG, "getLastDialogEvent[" + phoneId + "]",true);
        DialogEvent event = null;
        if (isIMSReady(phoneId)) {
            event = mImsManagers[phoneId].getLastDialogEvent();
        }
        return event;
    }

    public ImsRegistration[] getRegistrationInfo() {
        return getRegistrationInfo(0);
    }

    public ImsRegistration[] getRegistrationInfo(int phoneId) {
        Assert.assertTrue("phoneId is wrong", phoneId < SLOT_COUNT);

        if (phoneId == -1) {
            return null;
        }

        Log.i(TAG, "getRegistrationInfo[" + phoneId + "]",true);
        ImsRegistration[] info = null;
        if (isIMSReady(phoneId)) {
            info = mImsManagers[phoneId].getRegistrationInfo();
        }
        return info;
    }

    public ImsRegistration getRegistrationInfoByServiceType(String serviceType) {
        return getRegistrationInfoByServiceType(serviceType, 0);
    }

    public ImsRegistration getRegistrationInfoByServiceType(String serviceType, int phoneId) {
        Assert.assertTrue("phoneId is wrong", phoneId < SLOT_COUNT);

        if (phoneId == -1) {
            return null;
        }

        Log.i(TAG, "getRegistrationInfo[" + phoneId + "]",true);
        ImsRegistration info = null;
        if (isIMSReady(phoneId)) {
            info = mImsManagers[phoneId].getRegistrationInfoByServiceType(serviceType);
        }
        return info;
    }

    /**
     * Reads slot 0 without the isIMSReady gate used elsewhere, so it relies on mImsManagers[0]
     * having been created by the constructor. The value is fetched twice: once for the log and
     * once to return.
     */
    public int getRttMode() {
        // RTT mode is read from phone 0 only.
            Log.i(TAG, "getRttMode : " + mImsManagers[0].getRttMode(), true);
            return mImsManagers[0].getRttMode();
    }

    public boolean isForbidden() {
        return isForbidden(0);
    }

    public boolean isForbidden(int phoneId) {
        Assert.assertTrue("phoneId is wrong", phoneId < SLOT_COUNT);

        if (phoneId == -1) {
            return false;
        }

        // Stays false when the slot is not connected, so a slot that is not ready reads as not
        // forbidden.
        boolean result = false;
        if (isIMSReady(phoneId)) {
            result = mImsManagers[phoneId].isForbidden();
        }
        Log.i(TAG, "isForbidden[" + phoneId + "]" + ": " + result, true);
        return result;
    }

    public boolean isIMSReady() {
        return isIMSReady(0);
    }

    /**
     * True only when the slot's ImsManager exists and its onConnected callback has fired with no
     * later onDisconnected. A phoneId of -1 yields false.
     */
    public boolean isIMSReady(int phoneId) {
        Assert.assertTrue("phoneId is wrong", phoneId < SLOT_COUNT);

        boolean result = false;
        if (phoneId == -1) {
            return result;
        }

        if (mImsManagers[phoneId] == null) {
            Log.i(TAG, "ImsManager[" + phoneId + "] is null",true);
        } else if (!mIsConnected[phoneId]) {
            Log.i(TAG, "ImsManager[" + phoneId + "] isn't connected yet",true);
        } else {
            result = true;
        }
        return result;
    }

    public boolean isRegisteredEpdg() {
        return isRegisteredEpdg(0);
    }

    public boolean isRegisteredEpdg(int phoneId) {
        Assert.assertTrue("phoneId is wrong", phoneId < SLOT_COUNT);

        if (phoneId == -1) {
            return false;
        }

        boolean result = false;
        // Scans the registrations and stops at the first one that has ePDG status set and whose
        // profile lacks emergency support. For example, a list holding only an emergency ePDG
        // registration gives false.
        if (isIMSReady(phoneId) && mImsManagers[phoneId].getRegistrationInfo() != null) {
            // A null registration or profile raises NullPointerException, which is swallowed. The
            // loop breaks right after setting true, so this path always leaves result false.
            try {
                for (ImsRegistration regInfo : mImsManagers[phoneId].getRegistrationInfo()) {
                    if (regInfo.getEpdgStatus()
                                && !regInfo.getImsProfile().hasEmergencySupport()) {
                        result = true;
                        break;
                    }
                }
            } catch (NullPointerException npe) {
            }
        }
        Log.d(TAG, "isRegisteredEpdg[" + phoneId + "]" + ": " + result, true);
        return result;
    }

    public boolean isRttCall(int sessionId) {
        return isRttCall(sessionId, 0);
    }

    public boolean isRttCall(int sessionId, int phoneId) {
        Assert.assertTrue("phoneId is wrong", phoneId < SLOT_COUNT);

        if (phoneId == -1) {
            return false;
        }

        boolean result = false;
        if (isIMSReady(phoneId)) {
            result = mImsManagers[phoneId].isRttCall(sessionId);
        }
        Log.i(TAG, "isRttCall[" + phoneId + "]" + ": " + result + ", sessionId: " + sessionId, true);
        return result;
    }

    public boolean isServiceAvailable(String serviceName) {
        return isServiceAvailable(serviceName, 0);
    }

    public boolean isServiceAvailable(String serviceName, int phoneId) {
        Assert.assertTrue("phoneId is wrong", phoneId < SLOT_COUNT);

        if (phoneId == -1) {
            return false;
        }

        boolean result = false;
        if (isIMSReady(phoneId)) {
            result = mImsManagers[phoneId].isServiceAvailable(serviceName);
        }
        Log.i(TAG, "isServiceAvailable[" + phoneId + "]" + ": " + serviceName + " - " + result,true);
        return result;
    }

    public void registerDialogEventListener(IDialogEventListener listener) {
        registerDialogEventListener(listener, 0);
    }

    public void registerDialogEventListener(IDialogEventListener listener, int phoneId) {
        Assert.assertTrue("phoneId is wrong", phoneId < SLOT_COUNT);

        if (phoneId == -1) {
            return;
        }

        Log.i(TAG, "registerDialogEventListener[" + phoneId + "]",true);
        if (isIMSReady(phoneId)) {
            mImsManagers[phoneId].registerDialogEventListener(listener);

            // clear saved listener. because a listener register or unregister by normal way.
            mDialogEventListeners[phoneId] = null;
        } else {
            /*
             * If IMSManager is not ready, Waiting for a while
             * If hasMessage(), Skip adding a message
             */
            if (mHandler != null && !mHandler.hasMessages(RETRY_REGI_DIALOG_EVENT_LISTENER, phoneId)) {
                // Only the first call made while a retry is pending stores its listener; a second
                // registration in that window is dropped, and the retry registers the first one.
                // hasMessages compares obj by identity, and the boxed phoneId matches because
                // small Integer values are shared.
                Log.d(this, "sendEmptyMessage for registerDialogEventListener");
                Message msg = mHandler.obtainMessage(RETRY_REGI_DIALOG_EVENT_LISTENER, phoneId);

                // It save listener temporarily for retryRegister.
                mDialogEventListeners[phoneId] = listener;

                mHandler.sendMessageDelayed(msg, RETRY_REGI_DIALOG_EVENT_LISTENER_DELAY);
            }
        }
    }

    public void registerImsRegistrationListener(IImsRegistrationListener listener) {
        registerImsRegistrationListener(listener, 0);
    }

    public void registerImsRegistrationListener(IImsRegistrationListener listener, int phoneId) {
        Assert.assertTrue("phoneId is wrong", phoneId < SLOT_COUNT);

        if (phoneId == -1) {
            return;
        }

        Log.i(TAG, "registerImsRegistrationListener[" + phoneId + "]",true);
        if (isIMSReady(phoneId)) {
            mImsManagers[phoneId].registerImsRegistrationListener(listener);
        }
    }

    public void registerRttEventListener(IRttEventListener listener) {
        registerRttEventListener(listener, 0);
    }

    public void registerRttEventListener(IRttEventListener listener, int phoneId) {
        Assert.assertTrue("phoneId is wrong", phoneId < SLOT_COUNT);

        if (phoneId == -1) {
            return;
        }

        Log.i(TAG, "registerRttEventListener[" + phoneId + "]",true);
        if (isIMSReady(phoneId)) {
            mImsManagers[phoneId].registerRttEventListener(listener);
        }
    }

    public void sendRttMessage(String msg) {
        sendRttMessage(msg, 0);
    }

    public void sendRttMessage(String msg, int phoneId) {
        Assert.assertTrue("phoneId is wrong", phoneId < SLOT_COUNT);

        if (phoneId == -1) {
            return;
        }

        Log.i(TAG, "sendRttMessage[" + phoneId + "]",true);
        if (isIMSReady(phoneId)) {
            mImsManagers[phoneId].sendRttMessage(msg);
        }
    }

    public void sendRttSessionModifyRequest(int action, boolean upgrade) {
        sendRttSessionModifyRequest(action, upgrade, 0);
    }

    public void sendRttSessionModifyRequest(int action, boolean upgrade, int phoneId) {
        Assert.assertTrue("phoneId is wrong", phoneId < SLOT_COUNT);

        if (phoneId == -1) {
            return;
        }

        Log.i(TAG, "sendRttSessionModifyRequest[" + phoneId + "]",true);
        if (isIMSReady(phoneId)) {
            mImsManagers[phoneId].sendRttSessionModifyRequest(action, upgrade);
        }
    }

    public void sendRttSessionModifyResponse(int action, boolean response) {
        sendRttSessionModifyResponse(action, response, 0);
    }

    public void sendRttSessionModifyResponse(int action, boolean response, int phoneId) {
        Assert.assertTrue("phoneId is wrong", phoneId < SLOT_COUNT);

        if (phoneId == -1) {
            return;
        }

        Log.i(TAG, "sendRttSessionModifyResponse[" + phoneId + "]",true);
        if (isIMSReady(phoneId)) {
            mImsManagers[phoneId].sendRttSessionModifyResponse(action, response);
        }
    }

    public void setRttMode(int on) {
        setRttMode(on, 0);
    }

    public void setRttMode(int on, int phoneId) {
        Assert.assertTrue("phoneId is wrong", phoneId < SLOT_COUNT);

        if (phoneId == -1) {
            return;
        }

        Log.d(TAG, "setRttMode[" + phoneId + "]" + ": " + on ,true);
        if (isIMSReady(phoneId)) {
            mImsManagers[phoneId].setRttMode(on);
        }
    }

    public void transferCall(String number, String newNumber) {
        transferCall(number, newNumber, 0);
    }

    public void transferCall(String number, String newNumber, int phoneId) {
        Assert.assertTrue("phoneId is wrong", phoneId < SLOT_COUNT);

        if (phoneId == -1) {
            return;
        }

        Log.i(TAG, "transferCall[" + phoneId + "]",true);
        if (isIMSReady(phoneId)) {
            mImsManagers[phoneId].transferCall(number, newNumber);
        }
    }

    public void unregisterDialogEventListener(IDialogEventListener listener) {
        unregisterDialogEventListener(listener, 0);
    }

    public void unregisterDialogEventListener(IDialogEventListener listener, int phoneId) {
        Assert.assertTrue("phoneId is wrong", phoneId < SLOT_COUNT);

        if (phoneId == -1) {
            return;
        }

        Log.i(TAG, "unregisterDialogEventListener[" + phoneId + "]",true);
        // Cancels the pending retry only when it holds this same listener, compared by reference.
        // Unregistering a different listener leaves the parked one in place.
        if (mDialogEventListeners[phoneId] == listener) {
            mHandler.removeMessages(RETRY_REGI_DIALOG_EVENT_LISTENER, phoneId);
            mDialogEventListeners[phoneId] = null;
        }
        // Also unregisters from ImsManager when the slot is connected, which covers listeners
        // registered directly or by a completed retry.
        if (isIMSReady(phoneId)) {
            mImsManagers[phoneId].unregisterDialogEventListener(listener);
        }
    }

    public void unregisterImsRegistrationListener(IImsRegistrationListener listener) {
        unregisterImsRegistrationListener(listener, 0);
    }

    public void unregisterImsRegistrationListener(IImsRegistrationListener listener,
            int phoneId) {
        Assert.assertTrue("phoneId is wrong", phoneId < SLOT_COUNT);

        if (phoneId == -1) {
            return;
        }

        Log.i(TAG, "unregisterImsRegistrationListener[" + phoneId + "]",true);
        if (isIMSReady(phoneId)) {
            mImsManagers[phoneId].unregisterImsRegistrationListener(listener);
        }
    }

    public void unregisterRttEventListener(IRttEventListener listener) {
        unregisterRttEventListener(listener, 0);
    }

    public void unregisterRttEventListener(IRttEventListener listener, int phoneId) {
        Assert.assertTrue("phoneId is wrong", phoneId < SLOT_COUNT);

        if (phoneId == -1) {
            return;
        }

        Log.i(TAG, "unregisterRttEventListener[" + phoneId + "]",true);
        if (isIMSReady(phoneId)) {
            mImsManagers[phoneId].unregisterRttEventListener(listener);
        }
    }
}
