package com.android.incallui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.telecom.Call;
import android.telecom.DisconnectCause;
import android.telecom.TelecomManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: the end-of-call screen redials the number or opens a message to it. */
@RunWith(RobolectricTestRunner.class)
public class EndCallScreenTest {
    private PhoneTelecom telecom;

    @After
    public void tearDown() throws Exception {
        if (telecom != null) {
            telecom.startsActivities = true;
            telecom.shutDown();
        }
    }

    @Test
    public void redialAndMessageTheNumberOfTheEndedCall() throws Exception {
        // the phone's messaging app
        ComponentName messages = new ComponentName("com.android.mms", "com.android.mms.Compose");
        IntentFilter smsto = new IntentFilter(Intent.ACTION_SENDTO);
        smsto.addCategory(Intent.CATEGORY_DEFAULT);
        smsto.addDataScheme("smsto");
        smsto.addDataScheme("sms");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(messages);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(messages, smsto);
        telecom = new PhoneTelecom();
        endCall();
        // a next call ends soon after; this one, still listed as ended, leaves the list while the
        // next one's end screen shows, and the buttons stay on
        PhoneTelecom.FakeCall next = telecom.addCall(Call.STATE_ACTIVE, "+14155550177", "Bo Chen");
        next.disconnectCode = DisconnectCause.REMOTE;
        telecom.setState(next, Call.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        telecom.startsActivities = false;
        telecom.tap("messageButton");
        Intent message = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, message.getAction());
        assertTrue(message.getDataString(), message.getDataString().contains("4155550177"));

        // a tapped button disables the others: the redial is tapped on the next call's end
        telecom.startsActivities = true;
        endCall();
        telecom.tap("voiceCallButton");
        TelecomManager telecomManager =
                RuntimeEnvironment.getApplication().getSystemService(TelecomManager.class);
        assertEquals("+14155550123",
                shadowOf(telecomManager).getLastOutgoingCall().address.getSchemeSpecificPart());
        // Telecom answers with a new outgoing call to the number, which the app dials
        com.android.incallui.Call redial = CallList.getInstance().getOutgoingCall();
        assertEquals(telecom.screen(), "+14155550123", redial == null ? null : redial.getNumber());
    }

    /** A call with Ann Lee ends on the far side: the end-of-call screen shows. */
    private void endCall() throws Exception {
        PhoneTelecom.FakeCall call = telecom.addCall(Call.STATE_DIALING, "+14155550123", "Ann Lee");
        telecom.setState(call, Call.STATE_ACTIVE);
        telecom.showCallScreen();
        call.disconnectCode = DisconnectCause.REMOTE;
        telecom.setState(call, Call.STATE_DISCONNECTED);
        assertTrue(telecom.screen(), telecom.find("voiceCallButton") != null);
    }
}
