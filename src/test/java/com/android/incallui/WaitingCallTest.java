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

/** Job: a call waiting behind the active one is answered after ending the active call. */
@RunWith(RobolectricTestRunner.class)
public class WaitingCallTest {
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
    public void endTheActiveCallThenAnswerTheWaitingOne() throws Exception {
        lockScreen();
        telecom = new PhoneTelecom();
        PhoneTelecom.FakeCall active = telecom.addCall(Call.STATE_DIALING, "+14155550123", "Ann Lee");
        telecom.setState(active, Call.STATE_ACTIVE);
        PhoneTelecom.FakeCall waiting = telecom.addCall(Call.STATE_RINGING, "+14155550199", "Bo Chen");
        telecom.showCallScreen();
        trigger(telecom, IncomingCallImageWidget.OnTriggerListener.LEFT_HANDLE);
        telecom.tapItem(telecom.context.getString(R.string.waiting_call_dialog_Ending)
                .replace("%s", "Ann Lee"));
        assertEquals(Call.STATE_DISCONNECTED, active.state);
        assertEquals(Call.STATE_ACTIVE, waiting.state);
        assertTrue(telecom.requests.toString().contains("disconnectCall"));
    }
}
