/*
 * Binds to a remote number-marking service and asks it whether a call's number is marked as spam,
 * then attaches the answer to the call shown on screen. doCheck starts a bind if no binder is
 * held. Once the static binder is set, it sends one query at a time, guarded by mIsSearching. The
 * listener stub stores a result through SpamCallInfo and notifies smart-call listeners on both
 * success and failure, and it unbinds after a success. Because binding is asynchronous, the first
 * doCheck on an unbound manager only starts the bind and sends no query.
 */
package com.android.incallui.operator.chn;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneNumberUtils;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallApp;
import com.android.incallui.Log;
import com.android.incallui.smartcall.SmartCallController;
import com.android.incallui.util.InCallUtils;
import com.bst.spamcall.numbermark.BinderGetNumMarkResult;
import com.bst.spamcall.numbermark.IBinderGetNumMarkListener;
import com.bst.spamcall.numbermark.IGetNumMarkService;

public class SpamCallServiceMgr {
    private static SpamCallServiceMgr sMe = null;
    private static IGetNumMarkService myService = null;
    /**
     * Static context set by init, used both for binding and for the emergency-number check.
     */
    private static Context mContext = null;
    private boolean mIsincoming = false;
    private boolean mIsSearching = false;
    private Call mCall;
    private String mNum;
    /**
     * Fixed value sent as the second argument of every GetNumberInfo query.
     */
    private static final int InCallUIMark = 10010;
    private static final String TAG = SpamCallServiceMgr.class.getSimpleName();
    
    public static SpamCallServiceMgr getInstance() {
        // Uses the application instance as the context when no instance exists yet.
        return sMe != null ? sMe : init();
    }
    
    public static SpamCallServiceMgr getInstance(Context context) {
        return sMe != null ? sMe : init(context);
    }
    
    static SpamCallServiceMgr init() {
        mContext = InCallApp.getInstance();
        synchronized (SpamCallServiceMgr.class) {
            if (sMe == null) {
                sMe = new SpamCallServiceMgr();
            } else {
                log("init() called multiple times! sInstance = " + sMe);
            }
            return sMe;
        }
    }
    
    static SpamCallServiceMgr init(Context context) {
        mContext = context;
        synchronized (SpamCallServiceMgr.class) {
            if (sMe == null) {
                sMe = new SpamCallServiceMgr();
            } else {
                log("init() called multiple times! sInstance = " + sMe);
            }
            return sMe;
        }
    }
    
    private static void log(String msg) {
        Log.d(TAG, msg);
    }
    
    public void callIntent() {
        Intent intent = new Intent("com.bst.spamcall.numbermark.IGetNumberMarkService");
        intent.setComponent(new ComponentName("com.bst.spamcall","com.bst.spamcall.numbermark.GetNumInfoService"));
        // myService stays null until onServiceConnected runs, so the doCheck that triggered this
        // bind cannot query in the same call.
        mContext.bindService(intent, checkserviceConnection, Context.BIND_AUTO_CREATE);
        log("callIntent - intent :" + intent);
    }

    public ServiceConnection checkserviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            log("checkserviceConnection - onServiceConnected ");
            myService = IGetNumMarkService.Stub.asInterface(service);          
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            log("onServiceDisconnected - ");
            myService = null;
        }

    };
    
    public boolean isServiceConnected(){
        return (myService != null) ? true : false;
    }
    
    public void doCheck(Call call,String num,boolean incoming) {
        if(myService == null) {
            callIntent();
        }
        if(call != null) {
            // A null call keeps the previously stored one, while the number and the direction are
            // replaced on every call.
            mCall = call;
        }
        mNum = num;
        mIsincoming = incoming;
        
        // Emergency numbers are never sent to the remote service.
        boolean isLocalEmergencyNumber = PhoneNumberUtils.isLocalEmergencyNumber(mContext, mNum);
        
        // While a query is in flight, another doCheck is dropped rather than queued.
        if(myService != null && !isLocalEmergencyNumber && !mIsSearching) {
            // Set before the remote call. The listener callbacks, unbind() and a failed call clear it again.
            mIsSearching = true;
            try {
                myService.GetNumberInfo(mNum, InCallUIMark, mBinderGetNumMarkListener);
            } catch (RemoteException e) {
                mIsSearching = false;
                log("occur RemoteException");
            } catch (SecurityException e) {
                mIsSearching = false;
                log("occur SecurityException");
            } catch (IllegalArgumentException e) {
                mIsSearching = false;
                log("occur IllegalArgumentException");
            }
        } else {
            log("doCheck - myService is null or Emergency call: ");
        }
    }
    
    IBinderGetNumMarkListener mBinderGetNumMarkListener = new IBinderGetNumMarkListener.Stub() {
        @Override
        public void onGetSpamNumInfoComplete(BinderGetNumMarkResult callResult)
                throws RemoteException {
            log("onGetSpamNumInfoComplete ");
            mIsSearching = false;
            // The result goes to whichever call is displayed when the answer arrives, which may
            // differ from mCall.
            Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            if(callResult != null && callToDisplay != null) {
                SpamCallInfo.setSpamCallInfo(callToDisplay, callResult);
            }
            SmartCallController.getInstance().notifyListenersOfSmartInfoQueryComplete();
            // After a success the binding is released, so the next doCheck binds again; the
            // failure path keeps the binding.
            if(SpamCallServiceMgr.getInstance().isServiceConnected()) {
                SpamCallServiceMgr.getInstance().unbind();
            }
        }
        
        @Override
        public void onGetSpamNumInfoFailure(int failReason) throws RemoteException {
            mIsSearching = false;
            log("onGetSpamNumInfoFailure");
            SmartCallController.getInstance().notifyListenersOfSmartInfoQueryComplete();
        }
    };
    
    public void unbind() {
        if(mContext == null || checkserviceConnection == null) {
            return;
        }
        try {
            log("unbind");
            mIsSearching = false;
            // Cleared by hand because unbindService does not deliver onServiceDisconnected, so
            // isServiceConnected would otherwise stay true.
            myService = null;
            mContext.unbindService(checkserviceConnection);
        } catch (IllegalArgumentException e) {
            // Thrown when the connection is not currently bound, for example on a second unbind;
            // the flags above are already cleared by then.
            log("unbind IllegalArgumentException");
        }
    }

}
