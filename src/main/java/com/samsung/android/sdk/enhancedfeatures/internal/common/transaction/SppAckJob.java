/*
 * Sends the SPP ack as a JobScheduler job. startJobService packs the notification id into the
 * job's extras, and onStartJob reads it back and hands it to SppAckService.sendAck, which
 * broadcasts the ack to the push client package.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.transaction;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.Constant;

/**
 * The SPP ack of SppAckService as a job, for Android O and later.
 */
public class SppAckJob extends JobService {
    public static void startJobService(Context context, String notificationId) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString(SppAckService.EXTRA_NOTIFICATION_ID, notificationId);
        // Every call uses the fixed Constant.SPP_ACK_JOB_ID, so scheduling again before the job
        // runs replaces the pending job and its notification id. An override deadline of 0 lets it
        // run at once with no other constraints.
        JobInfo job = new JobInfo.Builder(Constant.SPP_ACK_JOB_ID, new ComponentName(context, SppAckJob.class))
                .setExtras(extras)
                .setOverrideDeadline(0)
                .build();
        context.getSystemService(JobScheduler.class).schedule(job);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        SppAckService.sendAck(this, params.getExtras().getString(SppAckService.EXTRA_NOTIFICATION_ID));
        // false tells JobScheduler the work is finished: sendAck only posts a broadcast and
        // returns synchronously, so nothing is left running.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
