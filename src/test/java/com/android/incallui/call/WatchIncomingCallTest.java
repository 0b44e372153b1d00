/*
 * Each test starts from a ringing call made in a field initialiser, which JUnit repeats per test,
 * then checks answering and both ways of declining through the rendered screen and the fake call's
 * record.
 */
package com.android.incallui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.telecom.Call;
import android.telecom.DisconnectCause;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An incoming call shows the watch incoming screen and notification. */
@RunWith(RobolectricTestRunner.class)
public class WatchIncomingCallTest {
    private final WatchTelecom mTelecom = new WatchTelecom();
    private final WatchTelecom.FakeCall mCall =
            mTelecom.addCall(Call.STATE_RINGING, "+14155550123", "Ann Lee", 0);

    @Test
    public void incomingScreenAndNotification_answer() {
        String screen = mTelecom.screen();
        assertTrue(screen, screen.startsWith("screen: InCallActivity"));
        assertTrue(screen, screen.contains("Incoming call") && screen.contains("Ann Lee")
                && screen.contains("[Answer]") && screen.contains("[Decline]"));
        assertTrue(screen, screen.contains("notification: Ongoing call, call, ongoing"));

        // Answer and decline are drags on the button ids, not taps.
        mTelecom.drag("accept_button");

        assertEquals(Call.STATE_ACTIVE, mCall.state);
        assertTrue(mTelecom.screen().contains("[End call]"));
    }

    @Test
    public void decline() {
        mTelecom.drag("reject_button");

        // A plain decline records REJECTED with no message, drops the call from mTelecom.calls and
        // leaves no screen.
        assertEquals(DisconnectCause.REJECTED, mCall.disconnectCode);
        assertNull(mCall.rejectMessage);
        assertFalse(mTelecom.calls.containsKey(mCall.id));
        assertTrue(mTelecom.screen().startsWith("screen: (none)"));
    }

    @Test
    public void declineWithMessage() {
        // The menu entry opens the quick replies; the chosen text becomes the call's reject
        // message.
        mTelecom.tap("Decline with message");
        mTelecom.tap("I'll call you right back.");

        assertEquals("I'll call you right back.", mCall.rejectMessage);
        assertFalse(mTelecom.calls.containsKey(mCall.id));
    }
}
