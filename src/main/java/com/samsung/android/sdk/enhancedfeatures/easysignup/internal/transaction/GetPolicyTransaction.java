/*
 * Schedules, cancels and, on older Android versions, runs the periodic policy fetch as a started
 * Service. The static registerAlarm and cancel work in two ways. On Lollipop and later they use
 * JobScheduler with the fixed job id 78102502, which runs GetPolicyJob. On earlier versions they
 * set an RTC_WAKEUP alarm through AlarmManager, and the alarm's PendingIntent starts this service.
 * When started, onStartCommand stops at once if EnhancedFeatures.getInstance returns null. After
 * that it follows the same permission, auth and interval checks as GetPolicyJob and fetches
 * through mSsfListener. Its response handler stamps the check time, schedules the next run and
 * stops the service.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpServiceManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.PolicyDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.ServerInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CscUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.DeviceUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PermissionUtils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.PolicyResponse;

/**
 * Register Policy Job.
 */
public class GetPolicyTransaction extends Service implements TokenValue{
	private static final String TAG = GetPolicyTransaction.class.getSimpleName(); 

	public static final int TOKEN_GET_POLICY = 200;
	private Context mContext = null;
	/**
	 * 24 hours in ms when the server environment is "PRD", 1 hour otherwise; the same rule as in
	 * GetPolicyJob.
	 */
	private static final long GET_POLICY_INTERVAL = ServerInterface.getServerEnv().equals("PRD") ? 24 * 60 * 60 * 1000
			: 60 * 60 * 1000;
	String[] READ_PHONE_STATE = { "android.permission.READ_PHONE_STATE" };
	String[] READ_PRIVILEGED_PHONE_STATE = { "android.permission.READ_PRIVILEGED_PHONE_STATE" };

	/**
	 * Cancel the scheduled policy job or alarm.
	 */
	public static void cancel(Context context) {
		ELog.i("cancel", TAG);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
			// The same id that registerAlarm schedules under, so this removes that job.
			jobScheduler.cancel(78102502);
		} else {
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(ALARM_SERVICE);
			// getPendingIntent builds an equal PendingIntent (same component, request code 0), so
			// AlarmManager can match and cancel the pending alarm.
			alarmManager.cancel(getPendingIntent(context));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		ELog.i("onCreate", TAG);
		EPref.init(mContext);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ELog.i("onDestroy", TAG);
	}

	/**
	 * Check permission.
	 */
	private boolean checkPermission() {

		if (!PermissionUtils.checkPermission(mContext, READ_PHONE_STATE)
				&& !PermissionUtils.checkPermission(mContext, READ_PRIVILEGED_PHONE_STATE)) {
			ELog.e("checkPermission. PERMISSION_DENIED ", TAG);
			EPref.putLong("last_policy_check_time",
					System.currentTimeMillis());

			return false;
		} else {
			return true;
		}
	}

	/**
	 * Called by Alarm Manager. Fetches the policy if due, otherwise
	 * reschedules or cancels the next check.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ELog.i("onStartCommand", TAG);

		if (mContext == null) {
			mContext = getApplicationContext();
		}
		
		// With no SDK instance the service stops without rescheduling anything.
		if (EnhancedFeatures.getInstance(mContext) == null) {
			stopSelf();
			return START_NOT_STICKY;
		}

		// A missing permission stamps the time in checkPermission and retries one interval later.
		if (!checkPermission()) {
			registerAlarm(mContext,
					System.currentTimeMillis() + GET_POLICY_INTERVAL);
			stopSelf();
		} else if (EasySignUpInterface.isAuth(mContext)
				&& !CommonPref.getBoolean("is_anonymous", false)) {

			if (needGetPolicy()) {
				if (!getPolicy()) {
					stopSelf();
				}
			} else {
				// The next run is the stored stamp plus the interval, for example a stamp at 10:00
				// in PRD gives 10:00 the next day.
				long last = EPref.getLong("last_policy_check_time", 0);
				registerAlarm(mContext, last + GET_POLICY_INTERVAL);
				stopSelf();
			}

		} else {
			// An unauthenticated or anonymous user gets no further scheduled checks.
			cancel(mContext);
			stopSelf();
		}

		return START_NOT_STICKY;
	}

	private boolean needGetPolicy() {
		long currentTime = System.currentTimeMillis();
		long lastTime = EPref.getLong("last_policy_check_time", 0);

		boolean result = true;
		// Fetch again if never fetched, the clock went back, or the interval has passed.
		if (lastTime != 0 && currentTime >= lastTime
				&& currentTime < lastTime + GET_POLICY_INTERVAL) {
			result = false;
		}

		ELog.d("needGetPolicy : " + result + ", lastTime : " + lastTime
				+ ", currentTime : " + currentTime + ", interval : "
				+ GET_POLICY_INTERVAL, TAG);
		return result;
	}

	private boolean getPolicy() {

		String caller = CscUtil.getCSC();
		String model = DeviceUtils.getDeviceModel();
		return new EasySignUpServiceManager().readPolicy(caller, model,
				TOKEN_GET_POLICY, mSsfListener);

	}

	private SsfListener mSsfListener = new SsfListener() {
		public void onProgress(int token, int progress, Object userData) {
		}

		public void onResponse(int token, Object data, SsfResult result,
				Object userData) {
			if (200 == result.httpStatusCode && data instanceof PolicyResponse) {
				PolicyResponse response = (PolicyResponse) data;
				PolicyDBMgr.setPolicies(response.getSupportedServices());

				long itvCache = response.getItv();
				if (itvCache > 0) {
					// Cache
					EPref.putLong(
							"update_check_time_interval",
							itvCache);
				}
			} else {
				ELog.d("Policy response was not proper...", TAG);
				ELog.logErrorResponse(result, TAG);
			}
			EPref.putLong("last_policy_check_time",
					System.currentTimeMillis());
			// Schedules the next fetch one interval after the reply, whether or not it succeeded.
			registerAlarm(mContext,
					System.currentTimeMillis() + GET_POLICY_INTERVAL);
			stopSelf();
		}
	};


	public static void registerAlarm(Context context, long time) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
			ComponentName jobService = new ComponentName(context.getPackageName(), GetPolicyJob.class.getName());

			// Converts the absolute wall-clock time to a delay from now. A time 5,000 ms in the
			// past gives -5,000, which becomes 1,000 ms.
			long initialDelay = time - System.currentTimeMillis();
			if (initialDelay < 0) {
				initialDelay = 1000;
			}

			// The minimum latency and the override deadline are equal, so the job runs at about
			// the delay even if no network is up. Persisted keeps it across reboots, and
			// scheduling again under the same id replaces the earlier job.
			JobInfo jobInfo = new JobInfo.Builder(78102502, jobService)
					.setMinimumLatency(initialDelay)
					.setPersisted(true)
					.setOverrideDeadline(initialDelay)
					.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
					.build();
			int result = jobScheduler.schedule(jobInfo);
			ELog.i("Policy Job scheduled.." + result, TAG);
		} else {
			// Clears any earlier alarm first so at most one is pending; a new one is set only when
			// the user is authenticated.
			cancel(context);
			ELog.i("registerAlarm. time : " + time, TAG);
			if (EasySignUpInterface.isAuth(context)) {
					AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, time,
					getPendingIntent(context));
			}
		}
	}

	/**
	 * 
	 * Get unique PendingIntent
	 */
	private static PendingIntent getPendingIntent(Context context) {
		Intent intent = new Intent(context, GetPolicyTransaction.class);
		// FLAG_INCLUDE_STOPPED_PACKAGES lets the alarm's Intent reach this package even while it
		// is in the stopped state.
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		// Request code 0 and no flags mean every call yields an equal PendingIntent, which cancel
		// depends on.
		PendingIntent sender = PendingIntent.getService(context, 0, intent,
				0);
		return sender;
	}
}
