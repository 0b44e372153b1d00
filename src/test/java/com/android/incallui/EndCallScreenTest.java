package com.android.incallui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

    /** The buttons fill the screen's lower part as the code weighs it, clear of the card's texts. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-port")
    public void buttonsTakeTheirWeightOfTheHeightBelowTheCard() throws Exception {
        telecom = new PhoneTelecom();
        endCall();
        android.view.View buttons = telecom.find("endCallButtonContainer");
        android.view.View screen = (android.view.View) buttons.getParent();
        int buttonWeight = telecom.context.getResources().getInteger(R.integer.call_button_area_height_weight);
        int cardWeight = telecom.context.getResources().getInteger(R.integer.call_card_area_height_weight);
        assertEquals(screen.getHeight() * buttonWeight / (buttonWeight + cardWeight), buttons.getHeight(), 1);
        for (String button : new String[] {"voiceCallButton", "videoCallButton", "messageButton"}) {
            for (String text : new String[] {"callStateLabel", "name", "phoneNumber", "endcall_contact_btn"}) {
                OnScreen.assertApart(telecom.find(button), telecom.find(text));
            }
        }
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
