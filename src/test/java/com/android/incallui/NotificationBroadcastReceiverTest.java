package com.android.incallui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.telecom.Call;
import android.telecom.CallAudioState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The actions of the call notification reach Telecom through NotificationBroadcastReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationBroadcastReceiverTest {

    private static void send(PhoneTelecom telecom, String action) {
        new NotificationBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(action));
        telecom.settle();
    }

    private PhoneTelecom telecom;

    @After
    public void tearDown() throws Exception {
        if (telecom != null) {
            telecom.shutDown();
        }
    }

    @Test
    public void job6_notificationActionsReachTelecom() throws Exception {
        telecom = new PhoneTelecom();
        PhoneTelecom.FakeCall first = telecom.addCall(Call.STATE_RINGING, "+14155550123", "Ann");
        send(telecom, NotificationBroadcastReceiver.ACTION_ANSWER_VOICE_INCOMING_CALL);
        assertEquals(Call.STATE_ACTIVE, first.state);

        send(telecom, NotificationBroadcastReceiver.ACTION_CALL_MUTE);
        assertTrue(AudioModeProvider.getInstance().getMute());
        send(telecom, NotificationBroadcastReceiver.ACTION_CALL_SPEAKER);
        assertEquals(CallAudioState.ROUTE_SPEAKER, AudioModeProvider.getInstance().getAudioMode());

        if (telecom.activity != null) {
            telecom.activity.get().finish();
            telecom.settle();
        }
        send(telecom, NotificationBroadcastReceiver.ACTION_SHOW_CALL_SCREEN);
        assertNotNull(telecom.activity);

        send(telecom, NotificationBroadcastReceiver.ACTION_HANG_UP_ONGOING_CALL);
        assertEquals(Call.STATE_DISCONNECTED, first.state);

        PhoneTelecom.FakeCall second = telecom.addCall(Call.STATE_RINGING, "+12125550199", "Bo");
        send(telecom, NotificationBroadcastReceiver.ACTION_DECLINE_INCOMING_CALL);
        assertEquals(Call.STATE_DISCONNECTED, second.state);
    }
}
