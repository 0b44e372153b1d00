/*
 * Tests ServiceSession's connection to the mobile-service agent under Robolectric. Without the
 * agent package installed, connect reports that the agent is not installed. In the second test, a
 * package is installed under the agent's name and each of its services is bound in-process through
 * Robolectric's bind-service shadow. Connect then succeeds, auth reads no signed-in account, and
 * disconnect leaves the same number of registered receivers as before. The connect callback only
 * records into mConnected and mFailure, and waitFor pumps the main looper until one of them
 * changes or a minute passes.
 */
package com.samsung.android.sdk.mobileservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.osp.app.signin.service.SemsAidlService;
import com.samsung.android.mobileservice.commonservice.CommonService;
import com.samsung.android.mobileservice.social.MobileServiceSocialService;
import com.samsung.android.sdk.mobileservice.auth.AuthApi;
import com.samsung.android.sdk.mobileservice.auth.result.AuthResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MobileServiceSessionTest {
    private static final String AGENT = "com.samsung.android.mobileservice";

    /**
     * Integer.MIN_VALUE means no failure has been reported yet; waitFor stops once any other value
     * is written.
     */
    private final int[] mFailure = {Integer.MIN_VALUE};
    private boolean mConnected;

    private ServiceSession build(Application app) {
        return new ServiceSessionBuilder(app, new ServiceSession.ConnectCallback() {
            @Override
            public void onSuccess(HashMap<String, Integer> flags, boolean allSupported) {
                // Only a connection where every requested service is supported counts; otherwise
                // waitFor keeps going until its deadline.
                mConnected = allSupported;
            }

            @Override
            public void onFailure(int cause) {
                mFailure[0] = cause;
            }
        }).addService("ProfileService").addService("AuthService").addService("SocialService")
                .build();
    }

    private void waitFor(ServiceSession session) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60_000;  // a minute, for a busy machine
        // Returns quietly at the deadline, leaving the assertions that follow to report the
        // failure.
        while (!mConnected && mFailure[0] == Integer.MIN_VALUE
                && System.currentTimeMillis() < deadline) {
            // Runs work posted to the main looper, and the sleep gives other threads time between
            // rounds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Registers the service's binder so that a bindService with a matching intent gets this
     * component and binder; the action is optional because the social service is addressed by
     * class alone.
     */
    private static void serve(Application app, String action, String cls, android.app.Service service) {
        Intent intent = new Intent();
        if (action != null) {
            intent.setAction(action);
        }
        intent.setClassName(AGENT, cls);
        // onBind is called once, here, and its binder is handed out for each matching bind.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(AGENT, cls), service.onBind(intent));
    }

    @Test
    public void connectWithoutAgentFailsNotInstalled() throws Exception {
        // No package is installed under the agent's name, so connect must fail with
        // CAUSE_AGENT_NOT_INSTALLED.
        ServiceSession session = build(RuntimeEnvironment.getApplication());
        session.connect();
        waitFor(session);
        assertEquals(ServiceSession.ConnectCallback.CAUSE_AGENT_NOT_INSTALLED, mFailure[0]);
    }

    @Test
    public void connectBindsAgentServicesAndReadsNoSignedInAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo agent = new PackageInfo();
        agent.packageName = AGENT;
        // An installed package under the agent's name is what lets connect go ahead to binding.
        shadowOf(app.getPackageManager()).installPackage(agent);
        serve(app, "com.samsung.android.mobileservice.common.REQUEST_SERVICE",
                "com.samsung.android.mobileservice.commonservice.CommonService",
                Robolectric.setupService(CommonService.class));
        // One sign-in service instance answers both the auth and the profile actions.
        SemsAidlService signIn = Robolectric.setupService(SemsAidlService.class);
        serve(app, "com.samsung.android.mobileservice.auth.REQUEST_SERVICE",
                "com.osp.app.signin.service.SemsAidlService", signIn);
        serve(app, "com.samsung.android.mobileservice.profile.REQUEST_SERVICE",
                "com.osp.app.signin.service.SemsAidlService", signIn);
        serve(app, null, "com.samsung.android.mobileservice.social.MobileServiceSocialService",
                Robolectric.setupService(MobileServiceSocialService.class));

        // The count is taken before the session exists, so the check after disconnect compares
        // against this baseline rather than zero.
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        ServiceSession session = build(app);
        session.connect();
        waitFor(session);

        assertTrue("connect failed with " + mFailure[0], mConnected);
        assertTrue(session.isConnected());
        AuthResult auth = new AuthApi(session).getAuthInfo();
        // The sign-in service has no account, so status code 1 with no account info is expected.
        assertEquals(1, auth.getStatus().getCode());
        assertNull(auth.getAuthAccountInfo());
        assertNotNull(((MobileServiceSession) session).getSocialService());
        // With no signed-in account, the authorized state is expected to read 0.
        assertEquals(0, ((MobileServiceSession) session).getAuthorizedState());

        // A disconnected session leaves no receiver behind in the context.
        session.disconnect();
        assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
    }
}
