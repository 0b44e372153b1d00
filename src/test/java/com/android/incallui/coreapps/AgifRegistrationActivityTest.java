/*
 * Drives AGIF registration against the cloud SDK's servers on loopback. The registration activity
 * is launched with a request type, and the SMS authentication screen it starts sends the phone
 * number. The server's text is then fed back as a broadcast of two hand-built SMS PDUs. The same
 * activity launched with type 0 then deregisters. Each step waits on CloudDevice.waitUntil, which
 * also plays the push client.
 */
package com.android.incallui.coreapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import com.android.incallui.R;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui.SmsAuthenticatorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/**
 * The AGIF account, asked for by the contacts app through AgifRegistrationActivity: registered
 * through the SDK's SMS authentication screen, then deregistered.
 */
@RunWith(RobolectricTestRunner.class)
public class AgifRegistrationActivityTest {
    private CloudDevice mDevice;

    @After
    public void tearDown() {
        mDevice.stop();
    }

    /** An SMS-DELIVER PDU (no SMSC, GSM 7-bit text) from the given number. */
    static byte[] smsPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(0x04);
        // The address length counts digits, not bytes, so it is the number's length before any
        // padding.
        pdu.write(from.length());
        pdu.write(0x81);
        // Digits are packed two per byte, low nibble first, and an odd count is padded with F:
        // "1588" gives 0x51, 0x88 and "123" gives 0x21, 0xF3.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(0);
        pdu.write(0);
        pdu.write(new byte[] {0x62, 0x21, 0x71, 0, 0, 0, 0}, 0, 7);
        // The length byte counts characters, not the packed bytes that follow.
        pdu.write(text.length());
        int bits = 0;
        int acc = 0;
        // Each character's low 7 bits are appended at the current bit offset, and whole bytes are
        // flushed low byte first: for "AB", acc reaches 0x2141 with 14 bits, writes 0x41 and keeps
        // 0x21 in 6 bits.
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(acc & 0xff);
                acc >>= 8;
                bits -= 8;
            }
        }
        // Leftover bits go out as a final partial byte, so "AB" packs into 0x41, 0x21.
        if (bits > 0) {
            pdu.write(acc & 0xff);
        }
        return pdu.toByteArray();
    }

    /**
     * The request as the contacts app sends it; this test uses 1 to register and 0 to deregister.
     */
    private static Intent registration(int type) {
        Intent intent = new Intent();
        intent.putExtra("agif_call_registration", type);
        return intent;
    }

    @Test
    public void registerBySmsAuthenticationThenDeregister() throws Exception {
        mDevice = new CloudDevice();
        mDevice.installCoreAppsAgent();
        // The contacts app starts it: the system lets another app start only an exported one.
        assertTrue(mDevice.app.getPackageManager().getActivityInfo(
                new ComponentName(mDevice.app, AgifRegistrationActivity.class), 0).exported);
        // setup runs the activity through resume; the authentication screen it starts is caught
        // below as the next started activity.
        Activity asking = Robolectric.buildActivity(AgifRegistrationActivity.class, registration(1))
                .setup().get();
        mDevice.waitUntil(() -> shadowOf(mDevice.app).peekNextStartedActivity() != null);
        Intent auth = shadowOf(mDevice.app).getNextStartedActivity();
        SmsAuthenticatorActivity screen = Robolectric.buildActivity(SmsAuthenticatorActivity.class, auth)
                .setup().get();
        ((EditText) screen.findViewById(R.id.phoneNo2)).setText("1012345678");
        // Submits the number; the wait then lasts until the account server has texted the device's
        // number.
        screen.findViewById(R.id.button_right).performClick();
        mDevice.waitUntil(() -> mDevice.server.getAccountServer().getTextedMessage(CloudDevice.MSISDN) != null);

        // The network delivers the server's text in two parts, the code split across them; the
        // screen reads the code from the whole text.
        String text = mDevice.server.getAccountServer().getTextedMessage(CloudDevice.MSISDN);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The last two characters go in the second PDU, so the code is whole only when both parts
        // are joined; the text must be at least two characters long.
        sms.putExtra("pdus", new Object[] {smsPdu("1588", text.substring(0, text.length() - 2)),
                smsPdu("1588", text.substring(text.length() - 2))});
        sms.putExtra("format", "3gpp");
        mDevice.app.sendBroadcast(sms);
        // The activity finishes once registration completes; its result must carry
        // AGIF_SERVICE_ON, and the server must now hold the number.
        mDevice.waitUntil(asking::isFinishing);
        assertEquals(EFController.AGIF_SERVICE_ON, shadowOf(asking).getResultIntent()
                .getIntExtra("agif_call_registration", -1));
        assertNotNull(mDevice.server.getAccountServer().findByMsisdn(CloudDevice.MSISDN));

        // Deregistration needs no screen or SMS: the activity finishes with AGIF_SERVICE_OFF, and
        // the account is gone from the server.
        asking = Robolectric.buildActivity(AgifRegistrationActivity.class, registration(0)).setup().get();
        mDevice.waitUntil(asking::isFinishing);
        assertEquals(EFController.AGIF_SERVICE_OFF, shadowOf(asking).getResultIntent()
                .getIntExtra("agif_call_registration", -1));
        assertNull(mDevice.server.getAccountServer().findByMsisdn(CloudDevice.MSISDN));
    }
}
