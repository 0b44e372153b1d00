/*
 * Binds to the recorder service in the phone package, keeps a local copy of its recording and
 * paused state, and pushes that state to the in-call screens, the popup, the cover screen and the
 * notification. Either startService variant starts and binds the service and adds this object as a
 * CallList listener. On connect, the service connection registers a binder callback; each
 * state-change report refreshes the flags and posts onAMRecorderStateChanged to the UI thread.
 * Record commands go to the service only while bound and only when the cached flags allow them,
 * and remote failures are logged and dropped. Each stopService variant undoes the binding, so pair
 * it with the start variant that used the same Context.
 */
package com.android.incallui.operator.dcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.util.InCallUtils;
import com.android.phone.IAnswerMemoRecorderService;
import com.android.phone.IAnswerMemoRecorderServiceCallback;

import java.util.List;

public class AnswerMemoRecorderManager implements CallList.Listener {
    private final String LOG_TAG = AnswerMemoRecorderManager.class.getSimpleName();
    /**
     * Host for UI updates and for the no-argument start and stop calls. It may be null; the
     * connection, the callback and startService then fill it from InCallPresenter.
     */
    private InCallActivity mInCallActivity = null;
    /**
     * Non-null only after a successful bind. It keeps startService from binding twice and keeps
     * stopService from unbinding when nothing is bound.
     */
    private ServiceConnection mRecorderConnection = null;
    /**
     * Written by the connection callbacks on the main thread and read by the binder callback on a
     * binder thread, hence volatile.
     */
    private volatile IAnswerMemoRecorderService mRecorderSrv = null;
    private IAnswerMemoRecorderServiceCallback mRecorderCallback = null;
    /**
     * Cached service state, read on connect and on each state-change report. isRecording, isPaused
     * and the command guards use these flags without calling the service.
     */
    private volatile boolean mIsRecording = false;
    private volatile boolean mIsPaused = false;
    /**
     * Call passed to the last startRecord that reached the service; stopRecord clears it.
     * onDisconnect compares disconnected calls against it, and onAMRecorderStateChanged prefers it
     * over the displayed call.
     */
    private Call mCall = null;

    /**
     * Incoming binder calls run on a binder thread, so the UI refresh is posted to the activity's
     * UI thread rather than run here.
     */
    private class RecorderServiceCallback extends IAnswerMemoRecorderServiceCallback.Stub {
        @Override
        public void messageCallback(int cause) {
            switch (cause) {
                // recorder state changed
                case 100:
                    try {
                        // The field is copied once so that a disconnect nulling it between the
                        // check and the two remote calls cannot cause a NullPointerException.
                        IAnswerMemoRecorderService srv = mRecorderSrv;
                        if (srv != null) {
                            Log.d(LOG_TAG, "IAnswerMemoRecorderServiceCallback : INFO_STATE_CHANGED");
                            mIsRecording = srv.isVoiceRecording();
                            mIsPaused = srv.isPaused();
                        } else {
                            // With no service the state falls back to idle.
                            mIsRecording = false;
                            mIsPaused = false;
                        }
                        if (mInCallActivity == null) {
                            Log.d(LOG_TAG, "IAnswerMemoRecorderServiceCallback : mInCallActivity is null");
                            if (InCallPresenter.getInstance().getActivity() != null) {
                                mInCallActivity = InCallPresenter.getInstance().getActivity();
                            }
                        }

                        // Without an activity the flags still change, but no UI refresh happens
                        // for this report.
                        if (mInCallActivity != null) {
                            mInCallActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onAMRecorderStateChanged();
                                }
                            });
                        }
                        Log.d(LOG_TAG, "IAnswerMemoRecorderServiceCallback : isVoiceRecording=" + mIsRecording + ", mIsPaused=" + mIsPaused);
                    } catch (RemoteException e) {
                        Log.e(LOG_TAG, "isVoiceRecording() -" + e);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private class RecorderServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // A new callback is made for each connection; the same instance must be passed to
            // unregisterCallback later.
            mRecorderCallback = new RecorderServiceCallback();
            mRecorderSrv = IAnswerMemoRecorderService.Stub.asInterface(service);

            try {
                if (mRecorderSrv != null) {
                    // The callback is registered before the state is read, so a change made after
                    // the read is still reported.
                    mRecorderSrv.registerCallback(mRecorderCallback);
                    mIsRecording = mRecorderSrv.isVoiceRecording();
                    mIsPaused = mRecorderSrv.isPaused();
                    if (mInCallActivity == null) {
                        Log.d(LOG_TAG, "RecorderServiceConnection : mInCallActivity is null");
                        if (InCallPresenter.getInstance().getActivity() != null) {
                            mInCallActivity = InCallPresenter.getInstance().getActivity();
                        }
                    }
                    // The UI is refreshed only if the service is already recording. Without an
                    // activity, only the popup's record time is updated.
                    if (mIsRecording && mInCallActivity != null) {
                        mInCallActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onAMRecorderStateChanged();
                            }
                        });
                    } else if (mIsRecording) {
                        if (InCallPresenter.getInstance().getCallPopupService() != null) {
                            InCallPresenter.getInstance().getCallPopupService().updateAnswerMemoRecordTime();
                        }
                    }
                }
            } catch (RemoteException e) {
                Log.e(LOG_TAG, "registerCallback() -" + e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // References and cached flags are cleared even when unregisterCallback fails, and the
            // UI is refreshed.
            try {
                if (mRecorderSrv != null) {
                    mRecorderSrv.unregisterCallback(mRecorderCallback);
                }
            } catch (RemoteException e) {
                Log.e(LOG_TAG, "unregisterCallback() -" + e);
            }
            mRecorderCallback = null;
            mRecorderSrv = null;
            mIsRecording = false;
            mIsPaused = false;
            // Connection callbacks run on the main thread, so the refresh is called directly
            // instead of being posted.
            onAMRecorderStateChanged();
        }
    }

    /**
     * Sets the activity that UI updates and the no-argument start and stop calls use.
     */
    public AnswerMemoRecorderManager(InCallActivity activity) {
        mInCallActivity = activity;
        mRecorderConnection = null;
        mRecorderSrv = null;
        mRecorderCallback = null;
        mIsRecording = false;
        mIsPaused = false;
    }

    /**
     * Leaves the activity null until UpdateInCallActivity, a callback or startService supplies
     * one.
     */
    public AnswerMemoRecorderManager() {
        mRecorderConnection = null;
        mRecorderSrv = null;
        mRecorderCallback = null;
        mIsRecording = false;
        mIsPaused = false;
    }

    /**
     * Later UI refreshes and the no-argument startService and stopService use this activity.
     */
    public void UpdateInCallActivity(InCallActivity activity) {
        Log.d(LOG_TAG, "UpdateInCallActivity..!");
        mInCallActivity = activity;
    }

    /**
     * Returns 0 when unbound or when the remote call fails. toggleRecord compares the result
     * against 1000.
     */
    public long getRecordTime() {
        try {
            if (mRecorderSrv != null) {
                return mRecorderSrv.getRecordTime();
            }
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "getRecordTime() -" + e);
        }
        return 0;
    }

    /**
     * Cached value with no remote call; it can lag the service until the next state-change report.
     */
    public boolean isPaused() {
        return mIsPaused;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    /**
     * Uses mCall, or the displayed call when mCall is null, and does nothing if both are null. It
     * stops a recording whose call is disconnecting, then updates each UI surface. It runs from
     * the binder callback (posted), from the connection, from each CallList change and from
     * toggleRecord.
     */
    public void onAMRecorderStateChanged() {
        Call call = mCall;
        if (mCall == null) {
            Log.d(LOG_TAG, "mCall is null");
            call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        }
        if (call != null) {
            Log.d(LOG_TAG, "onAMRecorderStateChanged - " + call.getState());
            // True for ACTIVE, DIALING or ONHOLD; passed to updateRecordButton.
            final boolean hasHoldCall = call.getState() == Call.State.ACTIVE || call.getState() == Call.State.DIALING || call.getState() == Call.State.ONHOLD;
            // stopRecord only sends the command; mIsRecording stays true until the service reports
            // the change.
            if (mIsRecording && call.getState() == Call.State.DISCONNECTING) {
                stopRecord();
            }

            // The call card is touched only while recording, and is told whether the call is
            // ACTIVE.
            if (mInCallActivity != null && mInCallActivity.getCallCardFragment() != null && mIsRecording) {
                mInCallActivity.getCallCardFragment().manageAnswerMemoRecord(call.getState() == Call.State.ACTIVE);
            }

            if (InCallPresenter.getInstance().getCallPopupService() != null) {
                InCallPresenter.getInstance().getCallPopupService().updateAnswerMemoRecordTime();
            }

            if (InCallPresenter.getInstance().getCoverScreen() != null) {
                // The cover screen shows the record info while recording and hides it otherwise.
                if (mIsRecording) {
                    InCallPresenter.getInstance().getCoverScreen().manageAMRecordInfo(true, false);
                } else {
                    InCallPresenter.getInstance().getCoverScreen().manageAMRecordInfo(false, false);
                }
            }

            // The record button is updated only when the feature is on and a button fragment
            // exists.
            if ((InCallUIFeature.hasFeature("voice_call_recording_button")) &&
                    mInCallActivity != null && mInCallActivity.getCallButtonFragment() != null) {
                mInCallActivity.getCallButtonFragment().updateRecordButton(hasHoldCall);
            }

            // update status bar icon.
            InCallPresenter.getInstance().updateNotification();
        }
    }

    /**
     * Sent only while bound, recording and not paused. mIsPaused changes only when the service
     * reports back.
     */
    public void pauseRecord() {
        try {
            if (mRecorderSrv != null && mIsRecording && !mIsPaused) {
                Log.d(LOG_TAG, "pauseRecord");
                mRecorderSrv.pauseRecord();
            }
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "pauseRecord() -" + e);
        }
    }

    /**
     * The mirror of pauseRecord: sent only while bound, recording and paused.
     */
    public void resumeRecord() {
        try {
            if (mRecorderSrv != null && mIsRecording && mIsPaused) {
                Log.d(LOG_TAG, "resumeRecord");
                mRecorderSrv.resumeRecord();
            }
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "resumeRecord() -" + e);
        }
    }

    /**
     * Dropped silently when unbound.
     */
    public void setCallerNumber(String callerNumber) {
        try {
            if (mRecorderSrv != null) {
                mRecorderSrv.setCallerNumber(callerNumber);
            }
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "setCallerNumber() -" + e);
        }
    }

    /**
     * A second start while the flag says recording is ignored. mCall is set before the remote
     * call, so it is set even if that call throws.
     */
    public void startRecord(Call call) {
        try {
            Log.d(LOG_TAG, "mRecorderSrv " + mRecorderSrv);
            if (mRecorderSrv != null && !mIsRecording) {
                mCall = call;
                Log.d(LOG_TAG, "startRecord");
                mRecorderSrv.startRecord();
            }
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "startRecord() -" + e);
        }
    }

    public void startService() {
        // Does nothing when already bound. The explicit component is replaced by the last
        // service that queryIntentServices resolves. With no match the default component is kept.
        if (mRecorderConnection == null) {
            Intent serviceIntent = new Intent();
            serviceIntent.setComponent(new ComponentName("com.android.phone", "com.android.phone.AnswerMemoRecorderService"));

            PackageManager pm = InCallApp.getInstance().getPackageManager();
            if (pm != null) {
                // Every resolved service with ServiceInfo overwrites the component in turn, so the
                // last one wins.
                List<ResolveInfo> servicesList = pm.queryIntentServices(serviceIntent, 0);
                for (ResolveInfo ri : servicesList) {
                    final ServiceInfo si = ri.serviceInfo;
                    if (si != null) {
                        final ComponentName compName =
                                new ComponentName(si.packageName, si.name);
                        serviceIntent.setComponent(compName);
                    }
                }
            }

            // Falls back to the presenter's current activity when none was given.
            if (mInCallActivity == null) {
                mInCallActivity = InCallPresenter.getInstance().getActivity();
            }
            ServiceConnection connection = new RecorderServiceConnection();
            try {
                // The service is started before it is bound, so it stays running after unbind
                // until stopService stops it.
                if(null != mInCallActivity.startService(serviceIntent)) {
                    Log.d(LOG_TAG, "startService()");
                    if (mInCallActivity.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
                        Log.d(LOG_TAG, "bindService()");
                        // The connection is stored only after a successful bind, so a failed
                        // attempt can be retried by calling again.
                        mRecorderConnection = connection;
                        // Listening starts only once bound; stopService removes the listener.
                        CallList.getInstance().addListener(this);
                    } else {
                        Log.w(LOG_TAG, "can not bind service");
                    }
                } else {
                    Log.w(LOG_TAG, "can not start service");
                }
            } catch (IllegalArgumentException e) {
                // Here mRecorderConnection is still null, so a later call tries again.
                Log.w(LOG_TAG, "can not start service - IllegalArgumentException : " + e);
            }
        }
    }


    /**
     * Same steps as startService(), but with the given Context. That Context owns the binding, so
     * it must also be passed to stopService(Context).
     */
    public void startService(Context ctx) {
        if (mRecorderConnection == null) {
            Intent serviceIntent = new Intent();
            serviceIntent.setComponent(new ComponentName("com.android.phone", "com.android.phone.AnswerMemoRecorderService"));

            PackageManager pm = InCallApp.getInstance().getPackageManager();
            if (pm != null) {
                List<ResolveInfo> servicesList = pm.queryIntentServices(serviceIntent, 0);
                for (ResolveInfo ri : servicesList) {
                    final ServiceInfo si = ri.serviceInfo;
                    if (si != null) {
                        final ComponentName compName =
                                new ComponentName(si.packageName, si.name);
                        serviceIntent.setComponent(compName);
                    }
                }
            }

            ServiceConnection connection = new RecorderServiceConnection();
            try {
                if(null != ctx.startService(serviceIntent)) {
                    Log.d(LOG_TAG, "startService()");
                    if (ctx.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
                        Log.d(LOG_TAG, "bindService()");
                        mRecorderConnection = connection;
                        CallList.getInstance().addListener(this);
                    } else {
                        Log.w(LOG_TAG, "can not bind service");
                    }
                } else {
                    Log.w(LOG_TAG, "can not start service");
                }
            } catch (IllegalArgumentException e) {
                Log.w(LOG_TAG, "can not start service - IllegalArgumentException : " + e);
            }
        }
    }

    /**
     * mCall is cleared only when the stop command was sent without an exception. The flags change
     * later, through the callback.
     */
    public void stopRecord() {
        try {
            if (mRecorderSrv != null && mIsRecording) {
                Log.d(LOG_TAG, "stopRecord");
                mRecorderSrv.stopRecord();
                mCall = null;
            }
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "stopRecord() -" + e);
        }
    }

    /**
     * Does nothing to the service when not bound. The callback is unregistered before
     * unbinding, while the binder is still reachable.
     */
    public void stopService() {
        // The target is resolved the same way as in startService, so the service that was started
        // is the one stopped.
        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(new ComponentName("com.android.phone", "com.android.phone.AnswerMemoRecorderService"));

        PackageManager pm = InCallApp.getInstance().getPackageManager();
        if (pm != null) {
            List<ResolveInfo> servicesList = pm.queryIntentServices(serviceIntent, 0);
            for (ResolveInfo ri : servicesList) {
                final ServiceInfo si = ri.serviceInfo;
                if (si != null) {
                    final ComponentName compName =
                            new ComponentName(si.packageName, si.name);
                    serviceIntent.setComponent(compName);
                }
            }
        }

        if (mRecorderConnection != null) {
            Log.d(LOG_TAG, "stopService()");
            try {
                if (mRecorderSrv != null) {
                    // The callback is unregistered before unbinding, while the binder is still
                    // reachable.
                    mRecorderSrv.unregisterCallback(mRecorderCallback);
                }
            } catch (RemoteException e) {
                Log.e(LOG_TAG, "stopService() -" + e);
            }
            // The same activity that bound the connection must unbind it. unbindService rejects a
            // connection that this Context did not register with IllegalArgumentException.
            mInCallActivity.unbindService(mRecorderConnection);
            mInCallActivity.stopService(serviceIntent);
            mRecorderSrv = null;
            mRecorderConnection = null;
            CallList.getInstance().removeListener(this);
        }
    }

    /**
     * ctx must be the Context passed to startService(Context), since the binding belongs to it.
     */
    public void stopService(Context ctx) {
        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(new ComponentName("com.android.phone", "com.android.phone.AnswerMemoRecorderService"));

        PackageManager pm = InCallApp.getInstance().getPackageManager();
        if (pm != null) {
            List<ResolveInfo> servicesList = pm.queryIntentServices(serviceIntent, 0);
            for (ResolveInfo ri : servicesList) {
                final ServiceInfo si = ri.serviceInfo;
                if (si != null) {
                    final ComponentName compName =
                            new ComponentName(si.packageName, si.name);
                    serviceIntent.setComponent(compName);
                }
            }
        }

        if (mRecorderConnection != null) {
            Log.d(LOG_TAG, "stopService()");
            try {
                if (mRecorderSrv != null) {
                    mRecorderSrv.unregisterCallback(mRecorderCallback);
                }
            } catch (RemoteException e) {
                Log.e(LOG_TAG, "stopService() -" + e);
            }
            // ctx unbinds first, then the service is stopped and the local references and listener
            // are cleared.
            ctx.unbindService(mRecorderConnection);
            ctx.stopService(serviceIntent);
            mRecorderSrv = null;
            mRecorderConnection = null;
            CallList.getInstance().removeListener(this);
        }
    }

    /**
     * Works on the displayed call and does nothing when there is none. Example: recording an
     * ACTIVE call with a record time of 600 ignores the stop and only refreshes the UI; at 1500 it
     * stops. If the call is ONHOLD it stops whatever the time. When not recording, it starts with
     * the displayed call.
     */
    public void toggleRecord() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            Log.d(LOG_TAG, "toggleRecord(): state=" + call.getState());
            if (mIsRecording) {
                if (call != null && call.getState() == Call.State.ACTIVE && getRecordTime() < 1000) {
                    Log.d(LOG_TAG, "in active state ignore under 1000ms");
                    onAMRecorderStateChanged();
                } else {
                    stopRecord();
                }
            } else {
                startRecord(call);
            }
        }
    }

    @Override
    public void onCallListChange(CallList callList) {
        // Every call list change refreshes the record UI, which also stops recording on a
        // disconnecting call.
        onAMRecorderStateChanged();
    }

    @Override
    public void onDisconnect(Call call) {
        Log.d(LOG_TAG, "onDisconnect: ");
        // call must be non-null here, since equals is called on it.
        boolean isRecordingCall = call.equals(mCall);
        boolean isOngoingCall = InCallUtils.getCallToDisplay(CallList.getInstance(), call, true) != null;

        // Recording stops when the recorded call ends, or when getCallToDisplay finds no other
        // call. Example: recording call A while call B disconnects and A is still shown keeps the
        // recording.
        if (isRecordingCall | !isOngoingCall) {
            if (mIsRecording) {
                stopRecord();
            }
        }
    }

    @Override
    public void onIncomingCall(Call call) {
    }

    @Override
    public void onUpgradeToVideo(Call call) {
    }
}
