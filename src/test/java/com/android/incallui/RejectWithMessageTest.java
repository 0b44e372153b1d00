package com.android.incallui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.telecom.Call;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: the incoming call screen rejects the call with a message chosen from the list. */
@RunWith(RobolectricTestRunner.class)
public class RejectWithMessageTest {
    private PhoneTelecom telecom;

    @After
    public void tearDown() throws Exception {
        if (telecom != null) {
            telecom.shutDown();
        }
    }

    /** The phone is locked, so a ringing call gets the full call screen, not the popup. */
    private static void lockScreen() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class))
                .setKeyguardLocked(true);
    }

    @Test
    public void rejectWithAMessageFromTheList() throws Exception {
        lockScreen();
        telecom = new PhoneTelecom();
        PhoneTelecom.FakeCall call = telecom.addCall(Call.STATE_RINGING, "+14155550123", "Ann Lee");
        telecom.showCallScreen();
        telecom.tap("reject_call_with_message_handle");
        telecom.tapItem("I'll call you right back.");
        assertEquals(Call.STATE_DISCONNECTED, call.state);
        assertEquals("I'll call you right back.", call.rejectMessage);
    }
}
