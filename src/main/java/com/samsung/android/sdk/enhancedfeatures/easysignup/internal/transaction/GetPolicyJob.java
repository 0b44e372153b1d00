/*
 * A JobService that runs the periodic policy fetch on Lollipop and later, using the job that
 * GetPolicyTransaction.registerAlarm schedules. onStartJob hands off to onStartCommand, which
 * checks the phone-state permission, the auth state and the time since the last check. When a
 * fetch is due it reads the policy through EasySignUpServiceManager. mSsfListener then stores the
 * result, stamps the check time, schedules the next job one interval ahead and stops the service.
 * Otherwise it reschedules or cancels without fetching. The EPref key "last_policy_check_time" is
 * shared with GetPolicyTransaction, so both decide from the same timestamp.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpServiceManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.PolicyDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.ServerInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CscUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.DeviceUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PermissionUtils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.PolicyResponse;

/**
 * Started by Policy Job. 
 * If the interval is passed since last getPolicy, getPolicy is called. 
 * Otherwise register alarm with remaining time. 
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class GetPolicyJob extends JobService {
	private static final String TAG = GetPolicyJob.class.getSimpleName(); 
    public static final int TOKEN_GET_POLICY = 200;

    private Context mContext = null;
    /**
     * Fixed when the class loads: 86,400,000 ms (24 hours) when the server environment is "PRD",
     * otherwise 3,600,000 ms (1 hour).
     */
    private static final long GET_POLICY_INTERVAL = ServerInterface.getServerEnv().equals("PRD")? 24 * 60 * 60 * 1000 : 60 * 60 * 1000;
	String[] READ_PHONE_STATE = { "android.permission.READ_PHONE_STATE" };
	String[] READ_PRIVILEGED_PHONE_STATE = { "android.permission.READ_PRIVILEGED_PHONE_STATE" };
	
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

		// Fails only when both permissions are missing. It stamps the current time so that the
		// next needGetPolicy treats the interval as starting now.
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
     * Runs the policy check when the job starts.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ELog.i("onStartCommand", TAG);
        
        if(mContext == null) {
        	mContext = getApplicationContext();
        }
        
        if(!checkPermission()){
            // Without permission it retries after one full interval instead of fetching.
            GetPolicyTransaction.registerAlarm(mContext,
                    System.currentTimeMillis() + GET_POLICY_INTERVAL);
        	stopSelf();
        } else {
	        // Initializes the SDK when CommonApplication has no context yet, before the auth
	        // check.
	        if ( CommonApplication.getContext() == null ) {
	        	EnhancedFeatures.getInstance(mContext);
	        }
	        // Only an authenticated, non-anonymous user has the policy fetched; any other state
	        // cancels the schedule.
	        if (EasySignUpInterface.isAuth(mContext) && !CommonPref.getBoolean("is_anonymous", false)) {
	            
	            if(needGetPolicy()) {
	            	// If readPolicy returns false the service stops here; otherwise mSsfListener
	            	// stops it after the reply.
	            	if(!getPolicy()){
						stopSelf();    
		            }
	            } else {
	            	// Not yet due, so the job is scheduled for the end of the current interval;
	            	// registerAlarm turns a time already in the past into a 1 s delay.
	            	long last = EPref.getLong("last_policy_check_time", 0);
					GetPolicyTransaction.registerAlarm(mContext, last + GET_POLICY_INTERVAL);
					stopSelf();
	            }
	            
			} else {
				GetPolicyTransaction.cancel(mContext);
				stopSelf();
			}
		}

        // START_NOT_STICKY means the system does not restart the service if it is killed; the
        // scheduled job covers the next run.
        return START_NOT_STICKY;
    }
        
    /**
     * True when no check was ever stamped (0), when the clock is behind the stamp, or when a full
     * interval has passed. With lastTime 1,000 and a 1-hour interval: now 2,000 gives false, now
     * 3,601,000 gives true, and now 500 gives true.
     */
    private boolean needGetPolicy () {
    	long currentTime = System.currentTimeMillis();
    	long lastTime = EPref.getLong("last_policy_check_time", 0);
    	
    	boolean result = true;
    	// Fetch again if never fetched, the clock went back, or the interval has passed.
    	if(lastTime != 0 && currentTime >= lastTime && currentTime < lastTime + GET_POLICY_INTERVAL) {
    		result = false;
    	}
    	
    	ELog.d("needGetPolicy : " + result + ", lastTime : " + lastTime + ", currentTime : " + currentTime + ", interval : " + GET_POLICY_INTERVAL, TAG);
    	return result;
    }

    private boolean getPolicy() {
   
    	// The CSC code and the device model are sent as the caller and model of the policy
    	// request.
    	String caller = CscUtil.getCSC();
        String model = DeviceUtils.getDeviceModel();
        return new EasySignUpServiceManager().readPolicy(caller, model, TOKEN_GET_POLICY, mSsfListener);

    }
    
    private SsfListener mSsfListener = new SsfListener() {
        public void onProgress(int token, int progress, Object userData) {
        }

        public void onResponse(int token, Object data, SsfResult result, Object userData) {
            if (200 == result.httpStatusCode && data instanceof PolicyResponse) {
                PolicyResponse response = (PolicyResponse) data;
                PolicyDBMgr.setPolicies(response.getSupportedServices());

                // A positive server interval is cached under a separate key; this class still
                // schedules with GET_POLICY_INTERVAL.
                long itvCache = response.getItv();
                if(itvCache > 0) {
                	//Cache 
					EPref.putLong(
							"update_check_time_interval",
							itvCache);
                }
            } else {
                ELog.d("Policy response was not proper...", TAG);
                ELog.logErrorResponse(result, TAG);
            }
			// The time is stamped after failures too, so a failed fetch also waits a full interval
			// before the next try.
			EPref.putLong("last_policy_check_time",
					System.currentTimeMillis());
			GetPolicyTransaction.registerAlarm(mContext,
					System.currentTimeMillis() + GET_POLICY_INTERVAL);
			stopSelf();
        }
    };

	@Override
	public boolean onStartJob(JobParameters params) {
		ELog.d("Job Started.", TAG);
		// Passes a null Intent, which onStartCommand never reads, so the job runs the same steps
		// as a service start.
		this.onStartCommand(null, 0, 0);
		// Returning false tells JobScheduler the job is done, even though the policy reply and
		// stopSelf come later.
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		ELog.d("Job Stopped.", TAG);
		// Returning false asks JobScheduler not to reschedule a stopped job; the next run depends
		// on registerAlarm.
		return false;
	}
}
