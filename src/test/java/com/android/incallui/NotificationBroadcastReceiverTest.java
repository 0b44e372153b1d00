package com.android.incallui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.telecom.Call;
import android.telecom.CallAudioState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The buttons of the call notification (its content view, as the shade shows it) send the app's
 * PendingIntents to NotificationBroadcastReceiver, which reaches Telecom.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationBroadcastReceiverTest {
    private PhoneTelecom telecom;

    @After
    public void tearDown() throws Exception {
        if (telecom != null) {
            telecom.shutDown();
        }
    }

    @Test
    public void notificationButtonsReachTelecom() throws Exception {
        telecom = new PhoneTelecom();
        PhoneTelecom.FakeCall first = telecom.addCall(Call.STATE_RINGING, "+14155550123", "Ann");
        // the notification says what it is for in words, and its buttons their state
        assertTrue(telecom.screen(), telecom.screen().contains("Ann | Incoming call"));
        telecom.tapNotification("Answer");
        assertEquals(Call.STATE_ACTIVE, first.state);

        telecom.tapNotification("Mute");
        assertTrue(telecom.isMuted());
        assertTrue(telecom.screen(), telecom.screen().contains("[Mute,Button,On]"));
        telecom.tapNotification("Speaker");
        assertEquals(CallAudioState.ROUTE_SPEAKER, telecom.getAudioRoute());

        // A tap on the notification's body brings back the call screen.
        if (telecom.activity != null) {
            telecom.activity.get().finish();
            telecom.settle();
        }
        telecom.tapNotification("sec_mini_controller");
        assertNotNull(telecom.activity);

        telecom.setState(first, Call.STATE_HOLDING);
        telecom.tapNotification("Resume call");
        assertEquals(Call.STATE_ACTIVE, first.state);

        telecom.tapNotification("End call");
        assertEquals(Call.STATE_DISCONNECTED, first.state);

        PhoneTelecom.FakeCall second = telecom.addCall(Call.STATE_RINGING, "+12125550199", "Bo");
        telecom.tapNotification("Decline");
        assertEquals(Call.STATE_DISCONNECTED, second.state);
    }
}
