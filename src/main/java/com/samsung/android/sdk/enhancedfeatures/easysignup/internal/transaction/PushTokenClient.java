/*
 * Gets push registrations for GCM and then SPP, one after the other, through a small state machine
 * on the main looper, and tells a listener when the sequence ends. getPushToken stores the request
 * flags and entry path, creates mStHandler and starts it in GcmRegState. That state registers
 * through registerGcm, or handles a needed Play services update, and then moves to SppRegState.
 * SppRegState registers a receiver and SPP, waits for TOKEN_SPP_REG and moves to ResultState,
 * which calls the listener. All three states share the fields set by getPushToken, so that call
 * must come before any state work.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.network.SppPushClient;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui.PlayServiceUpdateActivity;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.ssf.common.transaction.HandlerState;
import com.samsung.android.sdk.ssf.common.transaction.StateHandler;

import java.io.IOException;

public class PushTokenClient implements TokenValue {
    private static final String TAG = "PushTokenClient";
    private static final String EXTRA_GCM_REGISTER_RESULT = "gcm_register_result";

    /**
     * Created anew by each getPushToken call and null before the first one; the states and the SPP
     * receiver callback all post through it.
     */
    private StateHandler mStHandler;
    private Context mContext;
    private boolean mReqGCM;
    /**
     * A false flag skips its stage: without GCM, GcmRegState goes straight to SppRegState; without
     * SPP, SppRegState goes straight to ResultState.
     */
    private boolean mReqSPP;
    private IPushTokenRegChangedListener mPushListener;
    /**
     * Used only when Play services report SERVICE_VERSION_UPDATE_REQUIRED: "EULA" and "recovery"
     * skip the update, "background" shows a notification, and any other value, null included,
     * opens PlayServiceUpdateActivity.
     */
    private String mEntryPath;

    private HandlerState mGcmRegState = new GcmRegState();
    private HandlerState mSppRegState = new SppRegState();
    private HandlerState mResultState = new ResultState();

    private Messenger mMessenger = null;

    /**
     * The callback carries no success flag; a GCM id that was obtained is stored through
     * CommonPref.setGcmRegId.
     */
    public interface IPushTokenRegChangedListener {
        void onPushRegCompleted();
    }

    /**
     * Posts TOKEN_SPP_REG when SPP registration changes, which ends SppRegState. It is only registered
     * inside SppRegState, after getPushToken has created mStHandler.
     */
    private BroadcastReceiver mSppRegReceiver = new SppPushClient.SppRegReceiver(
            new SppPushClient.ISppRegChangedListener() {
		@Override
		public void onRegistrationChanged() {
			// The callback posts to mStHandler instead of changing state itself, so the transition
			// runs on the main looper the handler was built with.
			Message message = new Message();
			message.what = TOKEN_SPP_REG;
			mStHandler.sendMessage(message);
		}
	});

    /**
     * A missing listener is only logged, so a run without one ends silently.
     */
    private void notifyPushTokenResult() {
        ELog.i("notifyPushTokenResult ", TAG);
        if (null != mPushListener) {
            mPushListener.onPushRegCompleted();
        } else {
            ELog.e("Listener was null.", TAG);
        }
    }

    public void getPushToken(Context context, boolean reqGCM, boolean reqSPP, String entryPath,
            IPushTokenRegChangedListener listener) {
        mContext = context;
        mPushListener = listener;
        mReqSPP = reqSPP;
        mReqGCM = reqGCM;
        mEntryPath = entryPath;
        ELog.d("Request for push tokens: GCM: " + mReqGCM + " SPP: " + mReqSPP + " EntryPath: " + mEntryPath, TAG);
        // Binding to the main looper makes every enter and processMessage call run on the main
        // thread.
        mStHandler = new StateHandler(mContext.getMainLooper(), TAG);

        mStHandler.setInitialState(mGcmRegState);
        // An empty message (what 0) starts the machine, whose first state is GcmRegState.
        mStHandler.sendMessage(mStHandler.obtainMessage());
    }

    /**
     * Registers with GCM off the main thread. It always replies to handler as message TOKEN_GCM_REG, with
     * the boolean under EXTRA_GCM_REGISTER_RESULT set to false on any failure.
     */
    public static void registerGcm(final Context context, final Handler handler) {

        AsyncTask<Void, Void, Boolean> gcmRegAsyncTask = new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {
                boolean result = true;
                try {
                    // The sender id comes from the "PREFS_GCMID" preference; when it is empty, no
                    // registration is tried and the reply is false.
                    String regID = EPref.getString( "PREFS_GCMID", "");
                    ELog.d("pref value of GCM ID is " + regID, TAG);
                    if ( TextUtils.isEmpty(regID) ) {
                        ELog.d("GCM APP ID was null", TAG);
                        return false;
                    }
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                    // register blocks on the network, which is why it runs in doInBackground; an
                    // IOException or an empty id turns into false.
                    String gcmRegId = gcm.register(regID);
                    ELog.d("RegisterGcm. gcmRegId: " + gcmRegId, TAG);
                    if (!TextUtils.isEmpty(gcmRegId)) {
                        CommonPref.setGcmRegId(gcmRegId);
                    } else {
                        result = false;
                    }
                } catch (IOException ex) {
                    ELog.e(("RegisterGcm. error: " + ex), TAG);
                    result = false;
                }
                return result;
            }

            // onPostExecute runs after the background work, so the handler gets exactly one
            // TOKEN_GCM_REG for each registerGcm call.
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                Message msg = handler.obtainMessage(TOKEN_GCM_REG);
                Bundle bundle = new Bundle();
                bundle.putBoolean(EXTRA_GCM_REGISTER_RESULT, result);
                msg.setData(bundle);
                handler.sendMessage(msg);
            };
        };

        // Use the thread pool executor where it is available
        if (Build.VERSION.SDK_INT >= 11) {
            gcmRegAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            gcmRegAsyncTask.execute(new Void[0]);
        }
    }

    public class GcmRegState extends HandlerState {

        @Override
        protected void enter(Message message) {
            ELog.i("[GcmRegState] enter. message.what: " + message.what, TAG);
            if (!mReqGCM) {
                mStHandler.transTo(mSppRegState);
            }
            else if (!CommonFeature.SUPPORT_GCM) {
                // SUPPORT_GCM is false here, so availability is checked again; on SUCCESS the
                // static flag is set to true, and later runs take the direct registerGcm branch.
                int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
                ELog.e(("Device doesn't support GCM. Checking for required updates" + " Service error code: " + result), TAG);

                if (ConnectionResult.SUCCESS == result) {
                    ELog.i("GCM supported. update feature and register.", TAG);
                    CommonFeature.SUPPORT_GCM = true;
                    registerGcm(mContext, mStHandler);
                }
                else if (ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED == result) {
                    // Example: with entry path "background" and an update required, a notification
                    // is shown and the flow moves on to SPP without any GCM registration.
                    if (TextUtils.equals(mEntryPath, "EULA") ||
                            TextUtils.equals(mEntryPath, "recovery")) {
                        ELog.e("Play Service needs updates, but ignored. EntryPath : " + mEntryPath, TAG);
                        mStHandler.transTo(mSppRegState);
                    } else if (TextUtils.equals(mEntryPath, "background")) {
                        ELog.i("Play Service needs updates, show notification.", TAG);
                        GooglePlayServicesUtil.showErrorNotification(result, mContext);
                        mStHandler.transTo(mSppRegState);
                    } else {
                        // Other entry paths open the update screen and stay in this state. The
                        // activity gets a Messenger to mStHandler, and message TOKEN_GCM_UPDATE resumes the
                        // flow. NEW_TASK is needed to start an activity from a non-activity
                        // context.
                        Intent intent = new Intent(mContext, PlayServiceUpdateActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("extra_cb_handler", new Messenger(mStHandler));
                        mContext.startActivity(intent);
                    }
                }
                else {
                    ELog.e(("GCM not supported. Result code : " + result), TAG);
                    mStHandler.transTo(mSppRegState);
                }
            } else {
                registerGcm(mContext, mStHandler);
            }
        }

        @Override
        protected void processMessage(Message message) {
            ELog.i("[RegisterGcmState] processMessage. message.what : " + message.what, TAG);
            switch (message.what) {
                case TOKEN_GCM_REG:
                    // The result is only logged: both success and failure move on to SPP.
                    boolean result = message.getData().getBoolean(EXTRA_GCM_REGISTER_RESULT);
                    ELog.i("[GcmRegState] processMessage. result: " + result, TAG);
                    mStHandler.transTo(mSppRegState);
                    break;
                case TOKEN_GCM_UPDATE: {
                    // An arg1 of 0 starts a new registerGcm, whose reply comes back here as
                    // TOKEN_GCM_REG; any other code skips GCM.
                    int resultCode = message.arg1;
                    if (0 == resultCode) {
                        registerGcm(mContext, mStHandler);
                    } else {
                        ELog.i("[GcmRegState] Device not supported GCM ", TAG);
                        mStHandler.transTo(mSppRegState);
                    }
                    break;
                }
                default:
                    // Other messages are handed to deferMessage instead of being dropped while GCM
                    // work is pending.
                    mStHandler.deferMessage(message);
                    break;
            }
        }

    }

    public class SppRegState extends HandlerState {

        @Override
        protected void enter(Message message) {
            if (!mReqSPP) {
                mStHandler.transTo(mResultState);
            } else {
                // The receiver is registered before SppPushClient.register is called, so a change
                // broadcast that arrives during the call reaches the handler.
                mContext.registerReceiver(mSppRegReceiver, SppPushClient.createIntentFilter());
                boolean res = SppPushClient.register(mContext);
                // When register returns false, no broadcast is awaited, so the receiver is removed
                // and the flow goes straight to ResultState. The catch covers the
                // IllegalArgumentException that unregisterReceiver throws for a receiver that is
                // not registered.
                if (!res) {
                    try {
                        mContext.unregisterReceiver(mSppRegReceiver);
                    } catch (IllegalArgumentException e) {
                        ELog.e("IllegalArgumentException : " + e.getMessage(), TAG);
                    }
                    mStHandler.transTo(mResultState);
                }
            }
        }

        @Override
        protected void processMessage(Message message) {
            if (message.what == TOKEN_SPP_REG) {
                try {
                    // The receiver is removed once SPP has reported, so later broadcasts cannot
                    // post TOKEN_SPP_REG again.
                    mContext.unregisterReceiver(mSppRegReceiver);
                } catch (IllegalArgumentException e) {
                    ELog.e("IllegalArgumentException : " + e.getMessage(), TAG);
                }
                mStHandler.transTo(mResultState);
            } else {
                mStHandler.deferMessage(message);
            }
        }

    }

    public class ResultState extends HandlerState {

        @Override
        protected void processMessage(Message message) {
            // Each message that reaches this state calls the listener, so two such messages would
            // notify it twice.
            notifyPushTokenResult();
        }

    }

}
