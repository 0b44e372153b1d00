/*
 * Sends push registration and deregistration requests to an external service by explicit intent,
 * and handles the broadcasts matched by createIntentFilter. register and deregister both build
 * their request through newSppIntent, which attaches the app id stored under PREFS_SPPID and this
 * package's name. SppRegReceiver accepts only broadcasts that carry that same app id. On success
 * it saves the registration id to CommonPref, and after any matching broadcast it notifies its
 * listener.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.network;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;

public class SppPushClient {
	private final static String TAG = SppPushClient.class.getSimpleName();

	private static final String EXTRA_APPID = "appId";
	private static final String EXTRA_REQTYPE = "reqType";
	private static final String EXTRA_USERDATA = "userdata";

	private static final String ACTION_SPP_REG_CHANGED = "com.sec.spp.RegistrationChangedAction";

	private static final int PUSH_REQ_TYPE_REGISTRATION = 1;
	private static final int PUSH_REQ_TYPE_DEREGISTRATION = 2;

	private static final String SPP_PACKAGE = "com.sec.spp.push";
	private static final String SPP_ACTION = "com.sec.spp.push.PUSH_CLIENT_SERVICE_ACTION";
	private static final String SPP_REQ_SERVICE = "com.sec.spp.push.RequestService";

	/**
	 * Called after every matching broadcast, whether it reports success or failure, so an
	 * implementation has to read CommonPref to find out whether a new id was stored.
	 */
	public interface ISppRegChangedListener {
		void onRegistrationChanged();
	}

	public static class SppRegReceiver extends BroadcastReceiver {
		private static final String EXTRA_APP_ID = "appId";
		private static final String EXTRA_PUSH_STATUS = "com.sec.spp.Status";
		private static final String EXTRA_REGID = "RegistrationID";
		private static final String EXTRA_ERROR = "Error";
		private static final int PUSH_REGISTRATION_SUCCESS = 0;

		private ISppRegChangedListener mListener;

		public SppRegReceiver(ISppRegChangedListener listener) {
			mListener = listener;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			ELog.i("SPP Reg Changed = " + intent.getAction(), TAG);

			String appId = intent.getStringExtra(EXTRA_APP_ID);
			String prefSppId = EPref.getString("PREFS_SPPID", "");
			ELog.d("pref value of SPP ID is " + prefSppId, TAG);
			// Broadcasts for any other app id are ignored entirely, and the listener is not called
			// for them.
			if (TextUtils.equals(prefSppId, appId)) {
				// A missing status extra reads as -1, which takes the error branch like any other
				// non-zero status.
				int status = intent.getIntExtra(EXTRA_PUSH_STATUS, -1);
				if (status == PUSH_REGISTRATION_SUCCESS) {
					String regId = intent.getStringExtra(EXTRA_REGID);
					ELog.d("Registration Success : " + regId, TAG);
					CommonPref.setSppRegId(regId);
				} else {
					int error = intent.getIntExtra(EXTRA_ERROR, 0);
					ELog.e("Registration Error : " + error + ", status = " + status, TAG);
				}

				ELog.i("callback onRegistrationChanged : " + mListener, TAG);
				if (mListener != null) {
					mListener.onRegistrationChanged();
				}
			}
		}
	};

	public static IntentFilter createIntentFilter() {
		return new IntentFilter(ACTION_SPP_REG_CHANGED);
	}

	/**
	 * Returns true only when startService found the target service. True means the request was
	 * delivered, not that registration succeeded, because a registration id is stored only by
	 * SppRegReceiver.
	 */
	public static boolean register(Context context) {
		Intent intent = newSppIntent(context);
		intent.putExtra(EXTRA_REQTYPE, PUSH_REQ_TYPE_REGISTRATION);

		ComponentName cn = context.startService(intent);
		ELog.i("Register SPP Service " + cn, TAG);
		return (cn != null);
	}

	/**
	 * Uses the same delivery as register, with the deregistration request type. It returns false
	 * when startService returns null.
	 */
	public static boolean deregister(Context context) {
		Intent intent = newSppIntent(context);
		intent.putExtra(EXTRA_REQTYPE, PUSH_REQ_TYPE_DEREGISTRATION);

		ComponentName cn = context.startService(intent);
		ELog.i("deregister SPP Service " + cn, TAG);
		return (cn != null);
	}
	
	/**
	 * The component is set explicitly, so the intent goes only to the named service in the named
	 * package. The app id is read from preferences on every call, so a changed PREFS_SPPID is used
	 * from the next request on.
	 */
	private static Intent newSppIntent(Context context) {
		Intent intent = new Intent(SPP_ACTION);
		intent.setComponent(new ComponentName(SPP_PACKAGE, SPP_REQ_SERVICE));

		ELog.d("pref value of SPP ID is " + EPref.getString("PREFS_SPPID", ""), TAG);
		intent.putExtra(EXTRA_APPID, EPref.getString("PREFS_SPPID", ""));
		intent.putExtra(EXTRA_USERDATA, context.getPackageName());

		return intent;
	}
}
