/*
 * Drives call recording through a remote recorder service reached over a binder. startService
 * resolves, starts and binds the service as the current user; the connection callback stores the
 * service proxy and registers a callback on it. startRecord does not record at once: it posts a
 * handler message that keeps checking the audio mode every 100 ms, and gives up once the waiting
 * time passes 2000 ms. The pause, resume, stop, query and caller-info methods forward to the
 * proxy, do nothing while it is null, and log remote failures. stopService unregisters the
 * callback, unbinds and stops the service. These paths share the proxy, the pending path and file
 * name, and the waiting counter.
 */
package com.android.incallui.phonevoicerecorder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.UserHandle;
import android.telecom.InCallService;

import com.android.incallui.InCallApp;
import com.android.incallui.Log;
import com.android.incallui.wrapper.ContextWrapper;
import com.android.phone.IPhoneVoiceRecorderService;
import com.android.phone.IPhoneVoiceRecorderServiceCallback;

public class PhoneVoiceRecorder extends HandlerThread {
    private static final int TIME_OUT_FOR_READY_TO_START_RECORD = 2000;
    private static final int TIME_DELAY_FOR_READY_TO_START_RECORD = 100;
    private static final int MSG_DISPATCH_START_RECORD = 123123;

    private InCallService mInCallService = null;
    private ServiceConnection mRecorderConnection = null;

    private IPhoneVoiceRecorderService mRecorderSrv = null;
    private IPhoneVoiceRecorderServiceCallback mRecorderCallback = null;

    private int mWaitingTimeForReady = 0;
    private String mDirPath = null;
    private String mFileName = null;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this object, not on this HandlerThread. Timeout trace: checks run at counter values
     * 0, 100, … 2000, and that is 21 checks; the next retry brings the counter to 2100, which
     * exceeds 2000, so the pending request is dropped.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message paramMessage) {
            switch (paramMessage.what) {
                case MSG_DISPATCH_START_RECORD:
                    if (mWaitingTimeForReady > TIME_OUT_FOR_READY_TO_START_RECORD) {
                        Log.i(this, "time out for waiting ready to start record");
                        // The counter and the saved target are cleared so that a later startRecord
                        // starts a fresh 2000 ms window.
                        mWaitingTimeForReady = 0;
                        resetSavedFileInfomation();
                    } else if (isReadyStartRecord()){
                        startRecordInternal(mDirPath, mFileName);
                    } else {
                        dispatchMsgStartRecord(mDirPath, mFileName, TIME_DELAY_FOR_READY_TO_START_RECORD);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private class RecorderServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A fresh callback is created on each connection so it can be registered with the
            // newly bound service instance.
            mRecorderCallback = new RecorderServiceCallback();
            // asInterface yields null for a null binder, which the check below guards against.
            mRecorderSrv = IPhoneVoiceRecorderService.Stub.asInterface(service);

            try {
                if (mRecorderSrv != null) {
                    mRecorderSrv.registerCallback(mRecorderCallback);
                    // The manager refreshes the recorder state only after registration succeeds,
                    // once the service is reachable.
                    PhoneVoiceRecorderManager.getInstance().updateRecorderState();
                }
            } catch (RemoteException e) {
                Log.e(this, "registerCallback() -" + e);
            }
        }

        /**
         * The service and callback references are cleared even when the remote unregister fails.
         */
        public void onServiceDisconnected(ComponentName name) {
            try {
                if (mRecorderSrv != null) {
                    mRecorderSrv.unregisterCallback(mRecorderCallback);
                }
            } catch (RemoteException e) {
                Log.e(this, "unregisterCallback() -" + e);
            }
            mRecorderCallback = null;
            mRecorderSrv = null;
        }

    }

    public PhoneVoiceRecorder() {
        super("PhoneVoiceRecorder");
    }

    /**
     * The message carries no payload, so the path and name are kept in fields for the handler to
     * reuse. Each call adds its delay to the running counter that the handler compares against the
     * timeout.
     */
    private void dispatchMsgStartRecord(String dirPath, String fileName, int delay) {
        mWaitingTimeForReady = mWaitingTimeForReady + delay;
        mDirPath = dirPath;
        mFileName = fileName;

        mHandler.sendEmptyMessageDelayed(MSG_DISPATCH_START_RECORD, delay);
    }

    private boolean isReadyStartRecord() {
        boolean ret = false;

        // This stays false until startService has bound successfully, because mInCallService is
        // set only after the bind succeeds. Until then every check fails and the request times
        // out.
        if (mInCallService != null) {
            AudioManager audioManager = (AudioManager) mInCallService.getSystemService(Context.AUDIO_SERVICE);
            ret = (audioManager.getMode() == AudioManager.MODE_IN_CALL
                || audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION);
        }

        return ret;
    }

    private void resetSavedFileInfomation() {
        mDirPath = null;
        mFileName = null;
    }

    /**
     * The counter is reset even when nothing is started. A start request made while the service is
     * unbound or already recording is dropped without notice, and the saved target is left in
     * place in that case.
     */
    private void startRecordInternal(String dirPath, String fileName) {
        mWaitingTimeForReady = 0;

        try {
            if (mRecorderSrv != null && !isRecording()) {
                Log.d(this, "startRecord", true);
                mRecorderSrv.startRecord(dirPath, fileName);
                // This reads the fields rather than the parameters. Both hold the same values when
                // called from the handler, and it must run before the reset on the next line
                // clears them.
                PhoneVoiceRecorderStorageManager.getInstance().saveRecentRecordFile(mDirPath, mFileName);
                resetSavedFileInfomation();
            }
        } catch (RemoteException e) {
            Log.e(this, "startRecord() -" + e);
        }
    }

    /**
     * Returns 0 both while unbound and when the remote call fails, so callers cannot tell these
     * cases from a zero duration.
     */
    public long getRecordTime() {
        try {
            if (mRecorderSrv != null) {
                return mRecorderSrv.getRecordTime();
            }
        } catch (RemoteException e) {
            Log.e(this, "getRecordTime() -" + e);
        }

        return 0;
    }

    public boolean isPaused() {
        boolean ret = false;

        if (mRecorderSrv != null) {
            try {
                ret = mRecorderSrv.isPaused();
            } catch (RemoteException e) {
                Log.e(this, "isPaused: " + e);
            }
        }

        return ret;
    }

    public boolean isRecording() {
        boolean ret = false;

        if (mRecorderSrv != null) {
            try {
                ret = mRecorderSrv.isVoiceRecording();
            } catch (RemoteException e) {
                Log.e(this, "isRecording: " + e);
            }
        }

        return ret;
    }

    public void pauseRecord() {
        try {
            // isRecording and isPaused are separate remote calls. A failure in either is logged
            // inside it and reads as false, so pause is then skipped.
            if (mRecorderSrv != null && isRecording() && !isPaused()) {
                Log.d(this, "pauseRecord", true);
                mRecorderSrv.pauseRecord();
            }
        } catch (RemoteException e) {
            Log.e(this, "pauseRecord() -" + e);
        }
    }

    public void resumeRecord() {
        try {
            // Resume is sent only when the service reports an active recording that is paused. In
            // any other state the call does nothing.
            if (mRecorderSrv != null && isRecording() && isPaused()) {
                Log.d(this, "resumeRecord", true);
                mRecorderSrv.resumeRecord();
            }
        } catch (RemoteException e) {
            Log.e(this, "resumeRecord() -" + e);
        }
    }

    public void setCallerName(String name) {
        if (mRecorderSrv != null) {
            try {
                mRecorderSrv.setCallerName(name);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setCallerNumber(String phoneNumber) {
        if (mRecorderSrv != null) {
            try {
                mRecorderSrv.setCallerNumber(phoneNumber);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A zero delay makes the first readiness check happen as soon as the handler runs. Later
     * checks are spaced 100 ms apart.
     */
    public void startRecord(final String dirPath, final String fileName) {
        dispatchMsgStartRecord(dirPath, fileName, 0);
    }

    public void startService(InCallService incallService) {
        // A second call while a proxy is held does nothing, which prevents a duplicate start and
        // bind.
        if (mRecorderSrv == null) {
            Intent intent = new Intent("com.samsung.phone.PhoneVoiceRecorderService");

            PackageManager pm = InCallApp.getInstance().getPackageManager();
            // The last resolved entry that has service info makes the intent explicit. If nothing
            // resolves, the intent stays implicit.
            for (ResolveInfo info : pm.queryIntentServices(intent, 0)) {
                ServiceInfo s = info.serviceInfo;
                if (s != null) {
                    intent.setComponent(new ComponentName(s.packageName, s.name));
                }
            }

            // The connection object is created before the start attempt, so it exists even when
            // starting or binding fails.
            mRecorderConnection = new RecorderServiceConnection();
            if (incallService != null) {
                try {
                    // startServiceAsUser returns null when no matching service is found, and the
                    // bind is then skipped.
                    if (incallService.startServiceAsUser(intent,
                            android.os.UserHandle.CURRENT) != null) {
                        Log.d(this, "InCallService-startService()");
                        if (ContextWrapper.bindServiceAsUser(incallService, intent, mRecorderConnection,
                                    Context.BIND_AUTO_CREATE, android.os.UserHandle.CURRENT) == true) {
                            Log.d(this, "InCallService-bindService()");
                            mInCallService = incallService;
                        } else {
                            Log.w(this, "can not bind service");
                        }
                    } else {
                        Log.w(this, "can not start service");
                    }
                } catch (IllegalArgumentException ia) {
                    // An IllegalArgumentException from starting or binding is only logged.
                    // mInCallService stays null, so stopService later has nothing to unbind.
                    Log.w(this, "can not start service - IllegalArgumentException : " + ia);
                }
            }
        }
    }

    public void stopRecord() {
        try {
            if (mRecorderSrv != null && isRecording()) {
                Log.d(this, "stopRecord", true);
                mRecorderSrv.stopRecord();
            }
        } catch (RemoteException e) {
            Log.e(this, "stopRecord() -" + e);
        }
    }

    public void stopService() {
        // The intent is rebuilt the same way as in startService so that stopService targets the
        // same component.
        Intent intent = new Intent("com.samsung.phone.PhoneVoiceRecorderService");

        PackageManager pm = InCallApp.getInstance().getPackageManager();
        for (ResolveInfo info : pm.queryIntentServices(intent, 0)) {
            ServiceInfo s = info.serviceInfo;
            if (s != null) {
                intent.setComponent(new ComponentName(s.packageName, s.name));
            }
        }

        try {
            if (mRecorderSrv != null) {
                Log.d(this, "stopService()");
                // Unregisters while the binder is still usable, before unbinding. A failure here
                // does not prevent unbinding and stopping the service.
                try {
                    mRecorderSrv.unregisterCallback(mRecorderCallback);
                } catch (RemoteException e) {
                    Log.e(this, "unregisterCallback() -" + e);
                }
            }
            // The binding outlives a service death, so it is released even after
            // onServiceDisconnected has cleared mRecorderSrv.
            if (mInCallService != null) {
                mInCallService.unbindService(mRecorderConnection);
                mInCallService.stopService(intent);
                mInCallService = null;
            }
            // Both references are cleared even when no service context was held, so a later
            // startService binds again from scratch.
            mRecorderSrv = null;
            mRecorderConnection = null;
        } catch (Exception e) {
            Log.e(this, "stopService() -" + e);
        }
    }
}
