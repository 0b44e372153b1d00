/*
 * Runs a background service that sends a periodic heartbeat to the account server and schedules
 * the next one. onStartCommand checks SDK state, the anonymous flag and, on API 23 and later,
 * phone-state permission before calling startHeartBeat. startHeartBeat checks SIM, due time,
 * network and device id, then sends the request, whose reply reaches mSsfListener. Each outcome of
 * startHeartBeat ends in notifyResult, either directly or from the listener. notifyResult uses
 * mInterval to decide whether to schedule the next run through registerAlarm, then stops the
 * service. Times and intervals persist in EPref between runs.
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
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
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

public class HeartBeatTransaction extends Service implements TokenValue {
    private static final String TAG = HeartBeatTransaction.class.getSimpleName();
    /**
     * One job id is used by registerAlarm, cancel and startHeartBeat, so scheduling replaces any
     * pending heartbeat job and cancelling removes it.
     */
    private static final int JOB_ID = 78102501;
    private static final String[] READ_PHONE_STATE = {"android.permission.READ_PHONE_STATE"};
    private static final String[] READ_PRIVILEGED_PHONE_STATE = {"android.permission.READ_PRIVILEGED_PHONE_STATE"};
    /**
     * Negative means notifyResult schedules nothing. Zero means it first stores the environment
     * default interval. A positive value means the stored heart_beat_interval is used as it is.
     */
    private long mInterval = -1;
    private Context mContext = null;

    /**
     * Mirrors the two branches of registerAlarm. The alarm branch rebuilds an equal PendingIntent
     * so AlarmManager can match the one set earlier.
     */
    public static void cancel(Context context) {
        ELog.i("cancel", TAG);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.cancel(JOB_ID);
        } else {
            AlarmManager manager = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);
            manager.cancel(getPendingIntent(context));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        ELog.i("SERVICE CREATED", TAG);
    }

    @Override
    public void onDestroy() {
        ELog.i("onDestroy", TAG);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        ELog.i("onStartCommand", TAG);
        if (mContext == null) {
            mContext = getApplicationContext();
        }
        // Without an SDK instance, or for an anonymous account, the service stops and schedules
        // nothing.
        if (EnhancedFeatures.getInstance(mContext) == null) {
            stopSelf();
        } else if (CommonPref.getBoolean("is_anonymous", false)) {
            stopSelf();
        } else if (Build.VERSION.SDK_INT >= 23) {
            checkPermission();
        } else {
            startHeartBeat();
        }
        // If the process is killed, the service is not restarted; the next run comes only from the
        // scheduled job or alarm.
        return START_NOT_STICKY;
    }

    private void checkPermission() {
        EPref.init(mContext);
        // Either permission is enough to send the heartbeat.
        if (PermissionUtils.checkPermission(mContext, READ_PHONE_STATE) || PermissionUtils.checkPermission
                (mContext, READ_PRIVILEGED_PHONE_STATE)) {
            ELog.i("checkPermission. PERMISSION_GRANTED ", TAG);
            startHeartBeat();
        } else {
            ELog.i("checkPermission. PERMISSION_DENIED ", TAG);
            // Without permission, a retry is scheduled after the stored interval, or after 12
            // hours in PRD and 1 hour in PREPRD if none is stored. Other environments get no
            // retry.
            long nextSyncTime;
            String serverEnv = ServerInterface.getServerEnv();
            if (serverEnv.equals("PRD")) {
                nextSyncTime = System.currentTimeMillis() + EPref.getLong("heart_beat_interval",
                        AlarmManager.INTERVAL_HOUR * 12);
                registerAlarm(mContext, nextSyncTime);
            } else if (serverEnv.equals("PREPRD")) {
                nextSyncTime = System.currentTimeMillis() + EPref.getLong("heart_beat_interval",
                        AlarmManager.INTERVAL_HOUR);
                registerAlarm(mContext, nextSyncTime);
            }
            stopSelf();
        }
    }

    protected void startHeartBeat() {
        PackageUtils.disableComponents(mContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) this.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Clears the pending job, because each outcome below either schedules a new one
            // through notifyResult or, with mInterval negative, leaves none.
            jobScheduler.cancel(JOB_ID);
        }
        // The no-SIM case keeps mInterval as it is, which is -1 on a fresh service, so nothing is
        // rescheduled. When the heartbeat is not due, checkAvailableHearbeat has already set
        // mInterval to the stored interval.
        if (!SimUtil.isImsiAvailable(mContext)) {
            ELog.i("No Sim Present..", TAG);
            notifyResult();
        } else if (!checkAvailableHearbeat()) {
            ELog.i("No Heartbeat time", TAG);
            notifyResult();
        } else if (!ConnectivityUtils.isNetworkAvailable(mContext)) {
            ELog.i("No Network...", TAG);
            // Offline, no retry is scheduled, and the components disabled at the top of this
            // method are enabled again.
            mInterval = -1;
            PackageUtils.enableComponents(mContext);
            notifyResult();
        } else {
            ArrayList<AliveReqInfo.AliveParam> list = new ArrayList<>();
            String duid = EasySignUpInterface.getDuid(mContext);
            if (duid != null) {
                AliveReqInfo.AliveParam param = new AliveReqInfo.AliveParam();
                param.setDeviceUniqueId(duid);
                list.add(param);
                ELog.i("Heartbeat is available.", TAG);
                EasySignUpServiceManager sm = new EasySignUpServiceManager();
                // Completion continues in mSsfListener.onResponse, which calls notifyResult.
                sm.heartBeat(TOKEN_HEART_BEAT, list, mSsfListener);
            } else {
                ELog.i("Device not authenticated...", TAG);
                mInterval = -1;
                notifyResult();
            }
        }
    }

    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onProgress(int token, int progress, Object status) {
            // Not used
        }

        @Override
        public void onResponse(int token, Object object, SsfResult SsfResult,
                Object userObject) {
            // A 200 reply records the send time and stores the server interval if it is positive.
            // Otherwise mInterval becomes 0, so notifyResult falls back to the default.
            if (200 == SsfResult.httpStatusCode) {
                long currentTime = System.currentTimeMillis();
                ELog.i("HeartBeat sent at : " + currentTime, TAG);
                EPref.putLong("last_heart_beat_time", currentTime);
                AliveResponse resp = (AliveResponse) object;

                mInterval = resp.getInterval();
                if (mInterval > 0) {
                    EPref.putLong("heart_beat_interval", mInterval);
                } else {
                    mInterval = 0;
                }
                ELog.i("resp.interval = " + resp.getInterval()
                        + ", resp.dormant = " + resp.getDormant()
                        + ", resp.expired = " + resp.getExpired(), TAG);
                // A zero dormant or expired value is replaced by an environment default. In PRD
                // with both zero, expire_account_time becomes now plus 2 days plus 100 days, which
                // is now plus 102 days. In other environments both stay 0, so it becomes now.
                long dormant = resp.getDormant();
                if (dormant == 0) {
                    String serverEnv = ServerInterface.getServerEnv();
                    if (serverEnv.equals("PRD")) {
                        dormant = AlarmManager.INTERVAL_DAY * 2;
                    } else if (serverEnv.equals("PREPRD")) {
                        dormant = AlarmManager.INTERVAL_HOUR;
                    }
                }
                long expired = resp.getExpired();
                if (expired == 0) {
                    String serverEnv = ServerInterface.getServerEnv();
                    if (serverEnv.equals("PRD")) {
                        expired = AlarmManager.INTERVAL_DAY * 100;
                    } else if (serverEnv.equals("PREPRD")) {
                        expired = AlarmManager.INTERVAL_HOUR;
                    }

                }
                EPref.putLong("expire_account_time", dormant + (System.currentTimeMillis()) + expired);
            }
            else if (SsfResult.resultCode == 11003) {
                ELog.d("Network error...", TAG);
                mInterval = -1;
                PackageUtils.enableComponents(mContext);
            } else {
                // Any other failure counts as an attempt. mInterval 0 makes the next try wait the
                // default interval, 12 hours in PRD or 1 hour in PREPRD, replacing any stored
                // server interval.
                EPref.putLong("last_heart_beat_time", System.currentTimeMillis());
                mInterval = 0;
            }
            notifyResult();
        }
    };

    public static void registerAlarm(Context context, long intervalMillis) {
        if (context == null) {
            ELog.e("context is null!!", TAG);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // intervalMillis is an absolute epoch time here: it is converted to a delay from now.
            // A time already past is clamped to 1 s; for example, a target 5 minutes ago gives
            // 1000 ms.
            long latencyTime = intervalMillis - System.currentTimeMillis();
            if (latencyTime < 0) {
                latencyTime = 1000;
            }
            JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new
                    ComponentName(context.getPackageName(), HeartBeatJob.class.getName()));
            builder.setPersisted(true);
            // Equal minimum latency and override deadline make the job due at that delay.
            builder.setMinimumLatency(latencyTime);
            builder.setOverrideDeadline(latencyTime);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            int ret = jobScheduler.schedule(builder.build());
            ELog.d("Heart beat Job scheduled.." + ret, TAG);
        } else {
            // Any earlier alarm is removed first. A new alarm is set only for an authenticated
            // account, so otherwise none remains.
            cancel(context);

            ELog.i("registerAlarm" + " - time = " + intervalMillis, TAG);
            if (EasySignUpInterface.isAuth(context)) {
                AlarmManager alarmManager = (AlarmManager) context
                        .getSystemService(Service.ALARM_SERVICE);
                alarmManager.set(AlarmManager.RTC_WAKEUP, intervalMillis,
                        getPendingIntent(context));
            }
        }
    }

    private static PendingIntent getPendingIntent(Context context) {
        // The intent is limited to this package and reaches it even when it is stopped. Request
        // code 0 and flags 0 yield a matching PendingIntent on each call, which cancel relies on.
        Intent intent = new Intent("com.samsung.android.sdk.enhancedfeatures.easysignup.ACTION_HEART_BEAT");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setPackage(context.getPackageName());
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);
        return pending;
    }

    /**
     * Checks whether the heartbeat interval has passed since the last heartbeat.
     *
     * @return true if a heartbeat may be sent now
     */
    boolean checkAvailableHearbeat() {
        boolean isavilable = true;
        String serverEnv = ServerInterface.getServerEnv();
        long defaultInterval = AlarmManager.INTERVAL_HALF_DAY;
        if ("PREPRD".equals(serverEnv)) {
            defaultInterval = AlarmManager.INTERVAL_HOUR;
        }

        long currentTime = System.currentTimeMillis();
        long lastHeartBeat = EPref.getLong("last_heart_beat_time", 0L);
        // The heartbeat is not due only if a last time is recorded and now lies strictly between
        // that time and that time plus the interval. For example, last at 10:00, a 12-hour
        // interval and now 15:00 give false, with mInterval set to 12 hours. A clock earlier than
        // the last time counts as due.
        if (lastHeartBeat != 0L && currentTime > lastHeartBeat && currentTime <
                (lastHeartBeat + EPref.getLong("heart_beat_interval", defaultInterval))) {
            mInterval = EPref.getLong("heart_beat_interval", defaultInterval);
            isavilable = false;

            long diff = currentTime - lastHeartBeat;
            // INTERVAL_DAY / 24 / 60 is one minute in milliseconds, so diff is logged in minutes.
            ELog.i("Heartbeat isn't available  for " + ((diff) / (AlarmManager.INTERVAL_DAY
                    / 24 / 60)) + " mins.", TAG);
        }

        return isavilable;
    }

    protected void notifyResult() {
        if (mInterval >= 0) {
            ELog.i("heartbeat is ok", TAG);
            // If no heartbeat has been recorded, the next run is counted from now.
            long lastHeartBeat = EPref.getLong("last_heart_beat_time", System
                    .currentTimeMillis());

            String serverEnv = ServerInterface.getServerEnv();
            // Only PRD and PREPRD reschedule; other environments just stop. For example, in PRD
            // with mInterval 0 and last at 08:00, 12 hours is stored and the next run is set for
            // 20:00.
            if (serverEnv.equals("PRD")) {
                if (mInterval == 0) {
                    EPref.putLong("heart_beat_interval", AlarmManager.INTERVAL_HALF_DAY);
                }
                registerAlarm(mContext, lastHeartBeat + EPref.getLong
                        ("heart_beat_interval", AlarmManager
                                .INTERVAL_HALF_DAY));
            } else if (serverEnv.equals("PREPRD")) {
                if (mInterval == 0) {
                    EPref.putLong("heart_beat_interval", AlarmManager.INTERVAL_HOUR);
                }
                registerAlarm(mContext, lastHeartBeat + EPref.getLong("heart_beat_interval",
                        AlarmManager.INTERVAL_HOUR));
            }
        } else {
            ELog.e("heartbeat is not ok", TAG);
        }
        stopSelf();
    }
}
