package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.android.incallui.coreapps.CloudDevice;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.receiver.BootReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The SDK's heartbeat and policy jobs, scheduled by the join and again at boot. */
@RunWith(RobolectricTestRunner.class)
public class HeartBeatJobTest {
    private CloudDevice mDevice;

    @After
    public void tearDown() {
        mDevice.stop();
    }

    private List<String> scheduled() {
        List<String> services = new ArrayList<>();
        for (JobInfo job : mDevice.app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            services.add(job.getService().getClassName());
        }
        return services;
    }

    @Test
    public void joinAndBootScheduleJobsThatReportAliveAndFetchPolicy() throws Exception {
        mDevice = new CloudDevice();
        mDevice.join();
        assertTrue(scheduled().contains(HeartBeatJob.class.getName()));
        assertTrue(scheduled().contains(GetPolicyJob.class.getName()));

        Robolectric.buildService(HeartBeatJob.class).create().get().onStartJob(null);
        Robolectric.buildService(GetPolicyJob.class).create().get().onStartJob(null);
        mDevice.waitUntil(() -> mDevice.server.getAccountServer().findByMsisdn(CloudDevice.MSISDN)
                .lastAlive > 0 && mDevice.server.getRequests().contains("GET dp/v3/policy"));

        mDevice.app.getSystemService(JobScheduler.class).cancelAll();
        new BootReceiver().onReceive(mDevice.app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(2, scheduled().size());
    }
}
