/*
 * Robolectric tests that drive a CloudDevice through joining and then run the heartbeat and policy
 * job services directly. They check what the device's server recorded, what EPref stores and what
 * JobScheduler holds pending. The first test uses one device for three phases in order: the normal
 * job runs, a policy fetch against a bare local HttpServer, and a boot broadcast after every
 * pending job is cancelled. The second test follows a push broadcast to the ack job it schedules,
 * then runs the service that the manifest declares for that job.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import com.android.incallui.coreapps.CloudDevice;
import com.android.incallui.coreapps.receiver.SppReceiver;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.Constant;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.receiver.BootReceiver;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The SDK's jobs: heartbeat and policy, scheduled by the join and again at boot; push acks. */
@RunWith(RobolectricTestRunner.class)
public class HeartBeatJobTest {
    /**
     * Each test assigns a new device, and tearDown stops it.
     */
    private CloudDevice mDevice;

    @After
    public void tearDown() {
        mDevice.stop();
    }

    /**
     * Returns the service class name of each pending job, so assertions can match jobs by class.
     * It queries the scheduler on every call, so it reflects any cancelAll made before it.
     */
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

        // create() runs the service's onCreate. The test then calls onStartJob itself instead of
        // waiting for the scheduler.
        HeartBeatJob heartBeat = Robolectric.buildService(HeartBeatJob.class).create().get();
        // The job runs on, holding its wakelock, until the server has answered.
        assertTrue(heartBeat.onStartJob(new JobParameters(null, null, 0, null, null, null, 0,
                true, false, false, null, null, null)));
        // Right after onStartJob returned true, the shadow still reports the job as unfinished, so
        // the work continues after the call returns.
        assertFalse(shadowOf(heartBeat).getIsJobFinished());
        // The policy job is started with null parameters, and this test depends on it accepting
        // them.
        Robolectric.buildService(GetPolicyJob.class).create().get().onStartJob(null);
        // Waits for three things: the server account stamps lastAlive, the policy GET is recorded,
        // and the heartbeat job reports itself finished.
        mDevice.waitUntil(() -> mDevice.server.getAccountServer().findByMsisdn(CloudDevice.MSISDN)
                .lastAlive > 0 && mDevice.server.getRequests().contains("GET dp/v3/policy")
                && shadowOf(heartBeat).getIsJobFinished());

        // A policy reply of 200 with no body still stamps the check and schedules the next one.
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Port 0 lets the system choose a free loopback port, and the "/" context answers every
        // path.
        empty.createContext("/", exchange -> {
            // A length of -1 tells HttpServer to send the status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        // Points the SDK client at the empty server. The base URL ends in "/" and uses the port
        // that was actually bound.
        CommonApplication.getSsfClient(null).setServer("http://127.0.0.1:" + empty.getAddress().getPort() + "/");
        // Resetting the stamp to 0 lets the later "> 0" check prove that this run wrote it.
        EPref.putLong("last_policy_check_time", 0L);
        // With the queue cleared, a GetPolicyJob found afterwards can only have been scheduled by
        // this run.
        mDevice.app.getSystemService(JobScheduler.class).cancelAll();
        GetPolicyJob policy = Robolectric.buildService(GetPolicyJob.class).create().get();
        policy.onStartJob(null);
        // The policy job ends by stopping itself, which is how the test knows the run has
        // completed.
        mDevice.waitUntil(() -> shadowOf(policy).isStoppedBySelf());
        // Stops the server with no delay; the job has already finished with it.
        empty.stop(0);
        assertTrue(EPref.getLong("last_policy_check_time", 0) > 0);
        assertTrue(scheduled().contains(GetPolicyJob.class.getName()));

        // Clears the queue so the count that follows covers only what the boot receiver schedules:
        // exactly two jobs.
        mDevice.app.getSystemService(JobScheduler.class).cancelAll();
        new BootReceiver().onReceive(mDevice.app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(2, scheduled().size());
    }

    @Test
    public void pushAskingForAnAckIsAckedByTheJobTheAppDeclares() throws Exception {
        mDevice = new CloudDevice();
        // A push intent that asks for an ack and carries the notification id "n1".
        new SppReceiver().onReceive(mDevice.app, new Intent("com.sec.spp.push.PUSH_MESSAGE")
                .putExtra("ack", true).putExtra("notificationId", "n1"));
        // The receiver must have scheduled a job under Constant.SPP_ACK_JOB_ID; the test reads it
        // back by that id.
        JobInfo job = mDevice.app.getSystemService(JobScheduler.class).getPendingJob(Constant.SPP_ACK_JOB_ID);

        // The system runs only a job service that the app declares with the job permission.
        ServiceInfo declared = mDevice.app.getPackageManager().getServiceInfo(job.getService(), 0);
        // The manifest entry for the job's component must require BIND_JOB_SERVICE.
        assertEquals(Manifest.permission.BIND_JOB_SERVICE, declared.permission);
        // The service class is loaded from the declared name, so the test runs whatever class the
        // manifest names.
        JobService ack = (JobService) Robolectric.buildService(
                Class.forName(declared.name).asSubclass(JobService.class)).create().get();
        // Passes the pending job's id and extras, so the ack job reads "n1" from the same extras
        // the receiver stored.
        ack.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                true, false, false, null, null, null));
        // The first broadcast the app sent is the ack. It is addressed to the push package and
        // carries the notification id.
        Intent sent = shadowOf(mDevice.app).getBroadcastIntents().get(0);
        assertEquals("com.sec.spp.push", sent.getPackage());
        assertEquals("n1", sent.getStringExtra("notificationId"));
    }
}
