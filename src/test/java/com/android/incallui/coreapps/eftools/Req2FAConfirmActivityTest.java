/*
 * Drives the 2FA confirmation flow end to end against the fake cloud. A second device posts an
 * auth request that names this phone's number. The push that follows opens Req2FAConfirmActivity,
 * and a tap on confirm or refuse sends the new device a push whose auth_result the test reads. For
 * each request, requestFromNewDevice, pushedScreen and authResult must run in that order, since
 * each waits on what the one before set off.
 */
package com.android.incallui.coreapps.eftools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.android.incallui.R;
import com.android.incallui.coreapps.CloudDevice;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** A new device of the same number asks to join: this phone confirms it, then refuses another. */
@RunWith(RobolectricTestRunner.class)
public class Req2FAConfirmActivityTest {
    private CloudDevice mDevice;

    @After
    public void tearDown() {
        mDevice.stop();
    }

    /** The new device's 2FA request; its pushes come to the returned registration id. */
    private String requestFromNewDevice(String imsi) throws Exception {
        // The new device's registration on the fake push service; the request hands this token to
        // the server in push_info, so the answer lands here.
        String token = mDevice.push().register("new-device");
        JsonObject body = new JsonObject();
        body.addProperty("device_id", "IMEI:" + imsi);
        body.addProperty("imsi", imsi);
        JsonArray pushInfo = new JsonArray();
        JsonObject spp = new JsonObject();
        spp.addProperty("push_type", "SPP");
        spp.addProperty("push_token", token);
        pushInfo.add(spp);
        body.add("push_info", pushInfo);
        JsonArray receivers = new JsonArray();
        // The receiver entry names this phone by country calling code and number.
        JsonObject me = new JsonObject();
        me.addProperty("ccc", "82");
        me.addProperty("phone_number", "1012345678");
        receivers.add(me);
        body.add("receiver_info", receivers);
        mDevice.post("dp/v3/reqauth?auth_type=2FA", body, null, null);
        return token;
    }

    /** The confirmation screen that the 2FA push opens. */
    private Req2FAConfirmActivity pushedScreen() throws Exception {
        // Exactly one push must reach this phone; getNextStartedActivity then consumes the intent
        // that push started, so the next call finds the next one.
        assertEquals(1, mDevice.deliverPushes());
        mDevice.waitUntil(() -> shadowOf(mDevice.app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(mDevice.app).getNextStartedActivity();
        return Robolectric.buildActivity(Req2FAConfirmActivity.class, intent).setup().get();
    }

    private int authResult(String token) throws Exception {
        // take removes what it returns, so a later wait on the same token starts from an empty
        // queue.
        mDevice.waitUntil(() -> !mDevice.push().peek(token).isEmpty());
        List<Map<String, String>> pushes = mDevice.push().take(token);
        return JsonParser.parseString(pushes.get(0).get("msg")).getAsJsonObject().get("auth_result").getAsInt();
    }

    @Test
    public void confirmLetsTheNewDeviceInAndRefuseDoesNot() throws Exception {
        mDevice = new CloudDevice();
        mDevice.join();

        String first = requestFromNewDevice("450051111111111");
        Req2FAConfirmActivity screen = pushedScreen();
        assertEquals(6, ((TextView) screen.findViewById(R.id.req2facode)).getText().length());
        screen.findViewById(R.id.confirm2fa).performClick();
        assertEquals(1, authResult(first));
        mDevice.waitUntil(screen::isFinishing);

        String second = requestFromNewDevice("450052222222222");
        screen = pushedScreen();
        screen.findViewById(R.id.refuse2fa).performClick();
        assertEquals(0, authResult(second));
        // Refusing the second device leaves this phone's account in place.
        assertTrue(mDevice.server.getAccountServer().findByMsisdn(CloudDevice.MSISDN) != null);
    }
}
