/*
 * A JobScheduler service that sends an "alive" heartbeat for this app's duid and registers the
 * alarm for the next run. onStartJob stores the job params and calls onStartCommand. That method
 * skips anonymous accounts, checks phone-state permission on M and later, and then calls
 * startHeartBeat. startHeartBeat ends early through notifyResult when there is no SIM, the
 * interval has not elapsed, there is no network or there is no duid. Otherwise it sends the
 * request, and mSsfListener updates the stored time, interval and expiry before calling
 * notifyResult. mInterval carries the outcome to notifyResult, which registers the next alarm or
 * none and then finishes the job.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpServiceManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.ServerInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.ConnectivityUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PackageUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PermissionUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.AliveReqInfo;
import com.samsung.android.sdk.ssf.account.io.AliveResponse;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class HeartBeatJob extends JobService implements TokenValue{
    private static final String TAG = HeartBeatJob.class.getSimpleName();
    /**
     * Outcome code read by notifyResult. -1 means failure and no alarm is registered. 0 means the
     * stored interval is reset to the environment default. A positive value keeps the stored
     * interval.
     */
    private long mInterval = -1;
    private Context mContext = null;
    /**
     * Non-null only when the scheduler started this run. It gates jobFinished and the self-cancel
     * in startHeartBeat.
     */
    private JobParameters mParams = null;
    private static final String [] READ_PHONE_STATE = {"android.permission.READ_PHONE_STATE"};
    private static final String [] READ_PRIVILEGED_PHONE_STATE = {"android.permission.READ_PRIVILEGED_PHONE_STATE"};

    public HeartBeatJob(){
    }

    /**
     * Either permission is enough. On denial, a retry alarm is set at now plus the stored
     * interval, defaulting to 12 hours in PRD or 1 hour in PREPRD. Any other environment gets no
     * alarm.
     */
    private void checkPermission() {
        EPref.init(mContext);
        if(PermissionUtils.checkPermission(mContext, READ_PHONE_STATE) ||
                PermissionUtils.checkPermission(mContext, READ_PRIVILEGED_PHONE_STATE)) {
            ELog.i("checkPermission. PERMISSION_GRANTED ", TAG);
            startHeartBeat();
        } else {
            ELog.i("checkPermission. PERMISSION_DENIED ", TAG);
            String serverEnv = ServerInterface.getServerEnv();
            if (serverEnv.equals("PRD")) {
                HeartBeatTransaction.registerAlarm(mContext, System.currentTimeMillis() + EPref.getLong("heart_beat_interval", (12 * 60 * 60 * 1000)));
            } else if (serverEnv.equals("PREPRD")) {
                HeartBeatTransaction.registerAlarm(mContext, System.currentTimeMillis() + EPref.getLong("heart_beat_interval", (60 * 60 * 1000)));
            }
            stopSelf();
            if (mParams != null) jobFinished(mParams, false);
        }
    }

    /**
     * Returns false only when a last heartbeat time is recorded and now lies strictly inside that
     * time plus the interval. In PRD with no stored interval and a last beat 3 hours ago, 3 h < 12
     * h gives false and a log of 180 minutes. A clock moved behind the last beat, or no recorded
     * beat, gives true.
     */
    boolean checkAvailableHearbeat() {
        long mHeartBeatInterval = 12 * 60 * 60 * 1000; //[msec] default interval = 12hours
        String serverEnv = ServerInterface.getServerEnv();
        if ("PREPRD".equals(serverEnv)) {
            mHeartBeatInterval = 60 * 60 * 1000;
        }

        long now = System.currentTimeMillis();
        long lastHeartBeatTime = EPref.getLong("last_heart_beat_time", 0);
        if (lastHeartBeatTime != 0 && now > lastHeartBeatTime && now < lastHeartBeatTime + EPref.getLong("heart_beat_interval", mHeartBeatInterval)) {
            // A non-negative mInterval lets notifyResult schedule the next run at the last beat
            // plus this interval, instead of treating the skip as a failure.
            mInterval = EPref.getLong("heart_beat_interval", mHeartBeatInterval);
            long diff = (now - lastHeartBeatTime) / (60 * 1000);
            ELog.i("Heartbeat isn't available  for " + diff + " mins.", TAG);
            return false;
        }
        return true;
    }

    protected void notifyResult() {
        if (mInterval >= 0) {
            ELog.i("heartbeat is ok", TAG);
            // Falls back to now when no beat was ever recorded. A last beat at T with a stored
            // interval of 12 hours gives an alarm at T + 12 h.
            long last_beat_time = EPref.getLong("last_heart_beat_time", System.currentTimeMillis());
            String serverEnv = ServerInterface.getServerEnv();
            if (serverEnv.equals("PRD")) {
                // A zero outcome, from a server interval of 0 or a failed reply, overwrites the
                // stored interval with the default, so the alarm below uses it.
                if (mInterval == 0) {
                    EPref.putLong("heart_beat_interval", (12 * 60 * 60 * 1000L));
                }
                HeartBeatTransaction.registerAlarm(mContext, last_beat_time + EPref.getLong("heart_beat_interval", (12 * 60 * 60 * 1000)));
            } else if (serverEnv.equals("PREPRD")) {
                if (mInterval == 0) {
                    EPref.putLong("heart_beat_interval", (60 * 60 * 1000L));
                }
                HeartBeatTransaction.registerAlarm(mContext, last_beat_time + EPref.getLong("heart_beat_interval", (60 * 60 * 1000)));
            }
        } else {
            ELog.e("heartbeat is not ok", TAG);
        }
        stopSelf();
        if (mParams != null) jobFinished(mParams, false);
    }

    /**
     * On HTTP 200 it records the beat and the server values. Result code 11003, logged as a
     * network error, re-enables components and leaves mInterval at -1, so no alarm follows. Any
     * other failure counts as a beat now with mInterval 0, so the next run is at now plus the
     * default interval.
     */
    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onResponse(int token, Object resp, SsfResult result, Object tag) {
            if(200 == result.httpStatusCode) {//200 OK
                long t = System.currentTimeMillis();
                ELog.i("HeartBeat sent at : "+t, TAG );
                EPref.putLong("last_heart_beat_time", t);
                AliveResponse resp1 = (AliveResponse)resp;
                // Only a positive server interval is persisted. Zero or a negative value becomes
                // 0, which resets the stored interval to the default.
                mInterval = resp1.getInterval();
                if(mInterval > 0) {
                    EPref.putLong("heart_beat_interval", mInterval);
                } else
                    mInterval = 0;
                ELog.i("resp.interval = " + resp1.getInterval() + ", resp.dormant = " + resp1.getDormant() + ", resp.expired = " +  resp1.getExpired(), TAG) ;

                long dormant = resp1.getDormant();
                if (dormant == 0) {
                    String serverEnv = ServerInterface.getServerEnv();
                    if (serverEnv.equals("PRD")) {
                        // 2880 minutes, or 48 hours, in PRD. In another environment the value
                        // stays at 0.
                        dormant = 2880 * 60 * 1000;
                    } else if (serverEnv.equals("PREPRD")) {
                        dormant = 60 * 60 * 1000;
                    }
                }
                long expired = resp1.getExpired();
                if (expired == 0) {
                    String serverEnv = ServerInterface.getServerEnv();
                    if (serverEnv.equals("PRD")) {
                        // 100 days is 8,640,000,000 ms, more than the int range. The 100L keeps
                        // the product in long arithmetic.
                        expired = 100L * 24 * 60 * 60 * 1000;
                    } else if (serverEnv.equals("PREPRD")) {
                        expired = 60 * 60 * 1000;
                    }
                }
                // With PRD defaults the account expires at now + 48 h + 100 days.
                EPref.putLong("expire_account_time", dormant + System.currentTimeMillis() + expired);
            } else if (result.resultCode == 11003) {
                ELog.d("Network error...", TAG);
                mInterval = -1;
                PackageUtils.enableComponents(mContext);
            } else { //resetting the timer.
                EPref.putLong("last_heart_beat_time", System.currentTimeMillis());
                mInterval = 0;
            }

            notifyResult();
        }

        @Override
        public void onProgress(int token, int progress, Object tag) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this.getApplicationContext();
        ELog.i("SERVICE CREATED", TAG);
    }

    @Override
    public void onDestroy () {
        ELog.i("onDestroy ", TAG);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ELog.i("onStartCommand", TAG);

        if (mContext == null )
            mContext = this.getApplicationContext();

        // Initializes the SDK first when no common context exists yet, since the preference reads
        // below may depend on it.
        if (CommonApplication.getContext() == null) {
            EnhancedFeatures.getInstance(mContext);
        }

        // For an anonymous account, the job ends with no heartbeat and no alarm.
        if(CommonPref.getBoolean("is_anonymous", false)) {
            stopSelf();
            if (mParams != null) jobFinished(mParams, false);
        } else {
            // Runtime permissions only exist from M onward. Earlier versions go straight to the
            // heartbeat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermission();
            } else {
                startHeartBeat();
            }
        }

        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        ELog.d("Job Started.", TAG);
        mParams = params;
        // Reuses the service start path with no intent. Only mParams tells the two kinds of start
        // apart.
        onStartCommand(null, 0, 0);
        // true keeps the job, and its wakelock, until jobFinished once the heartbeat is done and
        // the next alarm registered.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        ELog.d("Job Stopped.", TAG);
        // false means the system does not reschedule a run it stops. The next run relies on the
        // alarm.
        return false;
    }

    protected void startHeartBeat() {
        // These components are re-enabled only on the network-failure paths.
        PackageUtils.disableComponents(mContext);

        // A running job cancelled by its own id is stopped at once, so only a start outside the
        // scheduler cancels it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mParams == null) {
            ((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).cancel(78102501);
        }

        // mInterval is not touched here, so at its initial -1 notifyResult registers no alarm.
        if (!SimUtil.isImsiAvailable(mContext)) {
            ELog.i("No Sim Present..", TAG);
            notifyResult();
            return;
        }

        if (!checkAvailableHearbeat()) {
            ELog.i("No Heartbeat time", TAG);
            notifyResult();
            return;
        }
        // HeartBeat is ready to send.

        if (!ConnectivityUtils.isNetworkAvailable(mContext)) {
            ELog.i("No Network...", TAG);
            mInterval = -1;
            PackageUtils.enableComponents(mContext);
            notifyResult();
            return;
        }

        // The request carries a single AliveParam holding this app's duid.
        ArrayList<AliveReqInfo.AliveParam> aliveParams = new ArrayList<>();

        // read my app's duid
        String duid = EasySignUpInterface.getDuid(mContext);

        if (duid != null) {
            AliveReqInfo.AliveParam p2 = new AliveReqInfo.AliveParam();
            p2.setDeviceUniqueId(duid);
            aliveParams.add(p2);

            ELog.i("Heartbeat is available.", TAG);
            EasySignUpServiceManager useMgr = new EasySignUpServiceManager(); // handover SsfListener into EasySignUp Manager
            // The reply arrives in mSsfListener, which calls notifyResult. Until then the job
            // stays open because onStartJob returned true.
            useMgr.heartBeat(TOKEN_HEART_BEAT, aliveParams, mSsfListener);
        } else {
            ELog.i("Device not authenticated...", TAG);
            // Without a duid the run counts as a failure and no next alarm is registered.
            mInterval = -1;
            notifyResult();
        }
    }
}
