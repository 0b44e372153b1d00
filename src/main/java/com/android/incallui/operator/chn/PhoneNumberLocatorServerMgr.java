/*
 * Keeps one process-wide binding to a remote phone-number location service and looks up location
 * text for a number through it. Callers take the single instance and supply a context through
 * setContext or bindService. They may also register listeners, which are told when the bind
 * completes. The connection callback stores the binder in a static field and sets mIsConnected,
 * and a disconnect clears both and drops every listener. getPhoneNumberLocator binds on demand and
 * returns an empty string while the service is not connected or when the remote call throws.
 */
package com.android.incallui.operator.chn;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.util.Log;

import com.meltabex.phonenumberlocatorservice.location.IPhoneNumberLocatorService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PhoneNumberLocatorServerMgr {

    private static final String LOG_TAG = PhoneNumberLocatorServerMgr.class.getSimpleName();
    /**
     * Timing logs in getPhoneNumberLocator are produced only on builds whose type is eng.
     */
    private static final boolean DBG = "eng".equals(Build.TYPE);
    
    private static PhoneNumberLocatorServerMgr mInstance = null;
    /**
     * Static, so the binder is shared across the process; it is set by the connection callback and
     * cleared on disconnect, on a dead remote object, or when unbinding throws.
     */
    private static IPhoneNumberLocatorService myService = null;
    
    private static final String BIND_ACTION = "com.meltabex.phonenumberlocatorservice.location.IPhoneNumberLocatorService";
    private static final String PACKAGE_NAME = "com.meltabex.phonenumberlocatorservice";
    private static final String SERVICE_CLASS = "com.meltabex.phonenumberlocatorservice.location.PhoneNumberLocatorService";
    
    private Context mContext = null;
    /**
     * mIsBound is set as soon as bindService returns, while mIsConnected is set only once the
     * connection callback has run.
     */
    private boolean mIsConnected = false;
    private boolean mIsBound = false;
    
    /**
     * Copy-on-write, so the connection callback can iterate while other code adds or removes
     * listeners without a concurrent-modification error.
     */
    private final List<IBindServerListener> mListeners = new CopyOnWriteArrayList<IBindServerListener>();

    public interface IBindServerListener{
        void onServiceConnected();
    }
    
    private ServiceConnection checkserviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            log("checkserviceConnection - onServiceConnected ");
            myService = IPhoneNumberLocatorService.Stub.asInterface(service);
            
            mIsConnected = true;
            // Listeners stay registered after being notified, so a later reconnect notifies them
            // again unless they were removed or a disconnect cleared the list.
            for (IBindServerListener l : mListeners) {
                l.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            log("onServiceDisconnected - ");
            myService = null;
            mIsConnected = false;
            // After a disconnect, callers must register again to hear about the next bind.
            mListeners.clear();
        }
    };

    private PhoneNumberLocatorServerMgr() {
    }

    public static PhoneNumberLocatorServerMgr getInstance() {
        // The unlocked check is a fast path; init repeats it under the class lock so that only one
        // instance is created.
        if(mInstance == null){
            init();
         }
        return mInstance;
    }

    private static PhoneNumberLocatorServerMgr init() {
        synchronized (PhoneNumberLocatorServerMgr.class) {
            if (mInstance == null) {
                mInstance = new PhoneNumberLocatorServerMgr();
            }
            return mInstance;
        }
    }
    private static void log(String s) {
        Log.d(LOG_TAG, s);
    }
    
    public boolean isServiceConnected(){
        // Both conditions are needed: the binder becomes null after a DeadObjectException while
        // mIsConnected is still true.
        return (mIsConnected && myService != null) ? true : false;
    }

    public void setContext(Context context) {
        mContext = context;
    }
    
    public void addBindServiceListener(IBindServerListener listener) {
        if (listener == null)
            return;
        // Duplicates are ignored, so a listener is notified at most once per connection.
        if (mListeners.contains(listener))
            return;
        mListeners.add(listener);
    }
    
    public void removeBindServiceListener(IBindServerListener listener) {
        if (listener == null)
            return;
        if (!mListeners.contains(listener))
            return;
        mListeners.remove(listener);
    }
    
    public void bindService(Context context) {
        // A null argument keeps the stored context, so bindService(null) reuses the context from
        // setContext or from an earlier bind.
        if(context != null){
            mContext = context;
        }
        if(mContext == null){
            log("bindService, mContext is null!!!");
            return;
        }
        log("bind - intent start");
        Intent intent = null;
        try {
            intent = new Intent(BIND_ACTION);
            intent.setComponent(new ComponentName(PACKAGE_NAME, SERVICE_CLASS));
            mContext.bindService(intent, checkserviceConnection, Context.BIND_AUTO_CREATE);
            // Records that a bind was requested, so that unbind will release it.
            mIsBound = true;
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Caught Exception:" + ex);
        }
        log("bind - intent :" + intent);
    }
    
    public void unbind() {
        // Unbinds any bind that was started, whether or not onServiceConnected has run yet.
        if(mContext == null || checkserviceConnection == null || !mIsBound) {
            return;
        }
        log("unbind");
        try {
            mContext.unbindService(checkserviceConnection);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Caught Exception:" + ex);
            // After a successful unbind the binder field stays set, but isServiceConnected still
            // reports false because mIsConnected is cleared below.
            myService = null;
        }
        mIsConnected = false;
        mIsBound = false;
    }
    
    public boolean checkAndBindService(){
        if(!isServiceConnected()){
            // Binding is asynchronous, so this recheck usually still fails and the caller gets
            // false; a later call succeeds once onServiceConnected has run.
            bindService(mContext);
            if(!isServiceConnected()){
                return false;
            }
        }
        return true;
    }
    
    public String getPhoneNumberLocator(String phoneNumber){
        String locationFromService = "";
        long startTime = 0;
        long endTime = 0;
        
        // Empty input and an unconnected service both yield the empty string; only the second case
        // is logged.
        if(phoneNumber == null || "".equals(phoneNumber) || !checkAndBindService()){
            if(!isServiceConnected()){
                log("getPhoneNumberLocator, isServiceConnected is false!!!");
            }
            return locationFromService;
        }
        if(DBG) startTime = System.currentTimeMillis();
        
        try {
            locationFromService = myService.getPhoneNumberLocator(phoneNumber);

        } catch(DeadObjectException e) {
            // Clearing the binder makes isServiceConnected false, so the next lookup calls
            // bindService again through checkAndBindService; the other exceptions keep the binder.
            myService = null;
            Log.e(LOG_TAG, "Caught Exception:" + e);
            locationFromService = "";
        } catch (Exception e) {
            Log.e(LOG_TAG, "Caught Exception:" + e);
            locationFromService = "";
        }
        
        if(DBG) endTime = System.currentTimeMillis();
        // Logs the elapsed milliseconds of the remote call; for example, a start of 1000 and an
        // end of 1040 logs time:40.
        if(DBG) log("getPhoneNumberLocator, time:" + (endTime - startTime));
        return locationFromService;
    }
    
}
