package com.android.incallui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.telecom.Call;

import com.android.incallui.widget.incomingwidget.IncomingCallImageWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: the incoming call screen answers and declines. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallScreenTest {
    private PhoneTelecom telecom;

    @After
    public void tearDown() throws Exception {
        if (telecom != null) {
            telecom.shutDown();
        }
    }

    private static void trigger(PhoneTelecom telecom, int handle) {
        assertNotNull(telecom.screen(), telecom.activity);
        IncomingCallImageWidget widget =
                telecom.activity.get().findViewById(R.id.incomingCallImageWidget);
        assertNotNull(telecom.screen(), widget);
        widget.dispatchTriggerEvent(handle);
        telecom.settle();
    }

    /** The phone is locked, so a ringing call gets the full call screen, not the popup. */
    private static void lockScreen() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class))
                .setKeyguardLocked(true);
    }

    @Test
    public void answerAndDecline() throws Exception {
        lockScreen();
        telecom = new PhoneTelecom();
        PhoneTelecom.FakeCall first = telecom.addCall(Call.STATE_RINGING, "+14155550123", "Ann Lee");
        telecom.showCallScreen();
        assertTrue("the incoming call screen opens\n" + telecom.screen(),
                telecom.activity != null && telecom.activity.get() instanceof InCallActivity);
        trigger(telecom, IncomingCallImageWidget.OnTriggerListener.LEFT_HANDLE);
        assertEquals(Call.STATE_ACTIVE, first.state);

        telecom.setState(first, Call.STATE_DISCONNECTED);
        PhoneTelecom.FakeCall second = telecom.addCall(Call.STATE_RINGING, "+14155550199", "Bo Chen");
        telecom.showCallScreen();
        trigger(telecom, IncomingCallImageWidget.OnTriggerListener.RIGHT_HANDLE);
        assertEquals(Call.STATE_DISCONNECTED, second.state);
        assertEquals(null, second.rejectMessage);
    }
}
