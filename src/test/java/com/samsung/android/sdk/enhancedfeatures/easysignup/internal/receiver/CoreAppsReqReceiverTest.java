/*
 * Tests CoreAppsReqReceiver's handling of the service on and off requests broadcast for the
 * contacts agent, and the login broadcast the SDK sends to it. The first test gives the app a
 * service id of 7 in its metadata before joining, then sends an off request while the agent
 * package lacks the receiver's accepted signature and checks that no off call reaches the server.
 * After the agent is reinstalled with the first entry of the receiver's SIGNATURES, the same
 * request turns the service off and leaves 7 in the account's off list, and an on request clears
 * it. The second test checks that login targets the agent package and carries the token.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.android.incallui.coreapps.CloudDevice;
import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccount;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PackageUtils;
import com.samsung.android.sdk.server.AccountServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The contacts agent turns the joined app's service off and on; only its signed app is obeyed. The
 * SDK's login request with the access token goes to the agent alone.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreAppsReqReceiverTest {
    private CloudDevice mDevice;

    @After
    public void tearDown() {
        mDevice.stop();
    }

    private void request(String action) {
        // Each action is appended to the shared easysignup prefix; idling the main looper delivers
        // the broadcast before this returns.
        mDevice.app.sendBroadcast(new Intent("com.samsung.android.coreapps.easysignup." + action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signedAgentTurnsServiceOffAndOn() throws Exception {
        mDevice = new CloudDevice();
        // The service id that the provider assigns to an app (this app declares none; the
        // agent's on/off then ends in the SDK's empty-sid error).
        shadowOf(mDevice.app.getPackageManager()).getInternalMutablePackageInfo(
                mDevice.app.getPackageName()).applicationInfo.metaData.putInt(
                        PackageUtils.META_SERVICE_ID, 7);
        // The metadata must be in place before join, since the off request later records that same
        // id, 7.
        mDevice.join();
        AccountServer.Account account = mDevice.server.getAccountServer()
                .findByMsisdn(CloudDevice.MSISDN);
        EnhancedAccount enhancedAccount = EnhancedAccount.getInstance(
                EnhancedFeatures.getInstance(mDevice.app));
        // A freshly joined account starts with the service on.
        assertTrue(enhancedAccount.isServiceEnable());

        // An agent app without the listed signature is not obeyed.
        request("ACTION_REQ_SERVICE_OFF");
        // A request that should have no effect cannot be polled for, so it gets a fixed 300 ms and
        // one more looper idle.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The server's request log must not contain the off call.
        assertFalse(mDevice.server.getRequests().contains("POST dp/v1/off"));
        // The agent package is already present; its signatures are replaced with the receiver's
        // first listed one, read by reflection from the static SIGNATURES field, and the package
        // is reinstalled.
        PackageInfo agent = mDevice.app.getPackageManager().getPackageInfo(
                "com.samsung.android.coreapps", 0);
        agent.signatures = new Signature[] {ReflectionHelpers.<Signature[]>getStaticField(
                CoreAppsReqReceiver.class, "SIGNATURES")[0]};
        shadowOf(mDevice.app.getPackageManager()).installPackage(agent);
        request("ACTION_REQ_SERVICE_OFF");
        // waitUntil polls until the account reports the service off.
        mDevice.waitUntil(() -> !enhancedAccount.isServiceEnable());
        // The server records the off request under service id 7 alone.
        assertEquals(List.of(7), account.offSids);

        request("ACTION_REQ_SERVICE_ON");
        mDevice.waitUntil(enhancedAccount::isServiceEnable);
        // The on request empties the account's off list again.
        assertTrue(account.offSids.isEmpty());
    }

    @Test
    public void loginRequestGoesToTheAgent() throws Exception {
        mDevice = new CloudDevice();
        EasySignUpInterface.login(mDevice.app, 7, "token");
        List<Intent> sent = shadowOf(mDevice.app).getBroadcastIntents();
        // The last broadcast recorded by the shadow application is taken as the one login sent.
        Intent login = sent.get(sent.size() - 1);
        assertEquals("com.samsung.android.coreapps", login.getPackage());
        assertEquals("token", login.getStringExtra("accessToken"));
    }
}
