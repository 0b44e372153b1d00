/*
 * Caches the most recent IMS dialog event and exposes its dialogs as a list of remote call
 * adapters. A single instance comes from getInstance. init registers an IDialogEventListener with
 * the IMS manager and seeds the cache from the manager's last event, and clear unregisters it and
 * drops both the listeners and the cache. Each incoming dialog event replaces the cache and is
 * wrapped into a fresh adapter list, which is pushed to every registered Listener. Call pulling is
 * handed to the IMS manager's transferCall.
 */
package com.android.incallui.remotecall;

import android.content.Context;

import com.android.incallui.InCallApp;
import com.android.incallui.remotecall.data.IRemoteCallAdapter;
import com.android.incallui.remotecall.data.IRemoteCallManager;
import com.android.incallui.remotecall.data.MultiEndDataIms6Wrapper;
import com.android.incallui.remotecall.remotecall.RemoteCall;
import com.android.incallui.remotecall.utils.Log;
import com.android.incallui.wrapper.ImsManagerWrapper;
import com.sec.ims.Dialog;
import com.sec.ims.DialogEvent;
import com.sec.ims.IDialogEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class MultiEndCallManagerIms6 implements IRemoteCallManager {
    private final static String TAG = "MultiEndCallManagerIms6";

    private static MultiEndCallManagerIms6 sInstance = null;

    private Context mContext;

    DialogEvent mDialogEvent = null;

    /**
     * A concurrent set lets listeners be added or removed while onNotifyRemoteCallStateChanged is
     * iterating, which can happen from the binder callback, without a
     * ConcurrentModificationException.
     */
    private final Set<Listener> mListeners = Collections.newSetFromMap(new ConcurrentHashMap<Listener, Boolean>(8, 0.9f, 1));

    /**
     * This field is set only inside the dialog loop of onDialogEvent. An event with an empty
     * dialog list therefore keeps the previous value, and the field stays null until an event
     * carrying at least one dialog arrives.
     */
    private String msisdn;

    MultiEndCallManagerIms6() {
    }

    private DialogEvent getDialogEvent() {
        mDialogEvent = ImsManagerWrapper.getImsManager().getLastDialogEvent();
        Log.d(TAG, "getDialogEvent : " + mDialogEvent);
        return mDialogEvent;
    }

    public static MultiEndCallManagerIms6 getInstance() {
        // The instance is created on first use, but the constructor does nothing, so init must
        // still be called before dialog events are received.
        if (sInstance == null) {
            sInstance = new MultiEndCallManagerIms6();
        }
        return sInstance;
    }

    private void registerDialogEventListener() {
        ImsManagerWrapper.getImsManager().registerDialogEventListener(mImsDialogEventListener);
        mDialogEvent = ImsManagerWrapper.getImsManager().getLastDialogEvent();
        Log.d(TAG, "init mDialogEvent : " + mDialogEvent);
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void clear() {
        Log.i(TAG, "clear()...", true);
        mContext = null;
        unregisterDialogEventListener();
        if (mListeners != null) {
            mListeners.clear();
        }
        mDialogEvent = null;
    }

    public String getMSISDN() {
        return msisdn;
    }

    @Override
    public ArrayList<IRemoteCallAdapter> getRemoteCallAdapterList() {
        ArrayList<IRemoteCallAdapter> multiEndDataList = new ArrayList<IRemoteCallAdapter>();

        // When nothing is cached, such as after clear, the IMS manager is asked for its last
        // event. If there is still none, an empty list is returned rather than null.
        if (mDialogEvent == null) {
            mDialogEvent = getDialogEvent();
            if (mDialogEvent == null) {
                return multiEndDataList;
            }
        }

        // Null dialogs are skipped, so the adapter list can be shorter than the event's dialog
        // list.
        for (Dialog dialog : (List<Dialog>) (List) mDialogEvent.getDialogList()) {
            if (dialog != null) {
                IRemoteCallAdapter multiEndData = new MultiEndDataIms6Wrapper(dialog);
                multiEndDataList.add(multiEndData);
            }
        }
        return multiEndDataList;
    }

    IDialogEventListener mImsDialogEventListener = new IDialogEventListener.Stub() {
        @Override
        public void onDialogEvent(DialogEvent dialogevent) {
            Log.d(this, "onDialogEvent(): " + dialogevent);

            List<Dialog> dialogList = (List<Dialog>) (List) dialogevent.getDialogList();
            for (Dialog dialog : dialogList) {
                int state = dialog.getState();
                int isDirection = dialog.getDirection();
                String dialogId = dialog.getDeviceId();
                String callId = dialog.getSipCallId();
                msisdn = dialogevent.getMsisdn();
                String sipCallId = dialog.getSipCallId();

                Log.d(TAG, "onDialogEvent() state : " + state + ", direction : " + isDirection
                  + ", deviceId : " + dialogId + ", callId : " + callId + ", msisdn : " + msisdn
                  + ", sipCallId : " + sipCallId);
            }
            // The cache is replaced before the list is built, so getRemoteCallAdapterList wraps
            // this event instead of the previous one.
            mDialogEvent = dialogevent;
            onNotifyRemoteCallStateChanged(getRemoteCallAdapterList());
        }
    };

    @Override
    public void init() {
        Log.i(TAG, "init()...", true);
        mContext = InCallApp.getInstance().getApplicationContext();
        registerDialogEventListener();
    }

    @Override
    public void onNotifyRemoteCallStateChanged(ArrayList<IRemoteCallAdapter> multiEndDataList) {
        Log.d(TAG, "onNotifyMultiStateChanged : " + (mDialogEvent == null ? "null" : "not null"));
        // Every listener receives the same list instance, so a change made by one listener is seen
        // by the listeners after it.
        for (Listener listener : mListeners) {
            listener.onNotifyRemoteCallStateChanged(multiEndDataList);
        }
    }

    @Override
    public void removeListener(Listener listener) {
        if (listener != null){
            mListeners.remove(listener);
        }
    }
    @Override
    public void requestCallPulling(RemoteCall remoteCall) {
        requestCallPulling(remoteCall.getNumber(), remoteCall.getDialogID());
    }

    public void requestCallPulling(String msisdn, String dialogId) {
        Log.i(this, "requestCallPulling for multiend msisdn : " + msisdn + ", dialogId : " + dialogId);
        // msisdn here is the parameter, which hides the field of the same name; the value cached
        // from dialog events is not used.
        ImsManagerWrapper.getImsManager().transferCall(msisdn, dialogId);
    }

    public void unregisterDialogEventListener() {
        Log.d(this, "ims service : unregisterDialogEventListener");
        // This removes the same listener object that registerDialogEventListener added, because
        // both calls use the single mImsDialogEventListener field.
        ImsManagerWrapper.getImsManager().unregisterDialogEventListener(mImsDialogEventListener);
    }
}
