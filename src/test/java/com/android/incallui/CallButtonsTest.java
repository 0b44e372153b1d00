/*
 * Drives the in-call screen through the PhoneTelecom fake: a call is added, made active and shown,
 * then buttons are tapped by label and both the fake's state (mute, audio route, call state) and
 * the button's checked state are asserted. Each test shuts the fake down afterwards.
 */
package com.android.incallui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.telecom.Call;
import android.telecom.CallAudioState;
import android.view.View;
import android.widget.Checkable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the call buttons reach the call and the audio route, and their state follows. */
@RunWith(RobolectricTestRunner.class)
public class CallButtonsTest {
    private PhoneTelecom telecom;

    @After
    public void tearDown() throws Exception {
        // The field stays null if a test failed before creating the fake, so there is nothing to
        // shut down.
        if (telecom != null) {
            telecom.shutDown();
        }
    }

    @Test
    public void muteSpeakerHoldAndEndCall() throws Exception {
        telecom = new PhoneTelecom();
        PhoneTelecom.FakeCall call = telecom.addCall(Call.STATE_DIALING, "+14155550123", "Ann Lee");
        telecom.setState(call, Call.STATE_ACTIVE);
        telecom.showCallScreen();
        // The screen dump is the failure message, so a wrong or missing activity shows what was on
        // screen.
        assertTrue(telecom.screen(), telecom.activity != null
                && telecom.activity.get() instanceof InCallActivity);

        telecom.tap("Mute");
        assertTrue(telecom.muted());
        assertTrue(((Checkable) button(telecom, "Mute")).isChecked());

        telecom.tap("Speaker");
        assertEquals(CallAudioState.ROUTE_SPEAKER, telecom.audioRoute());
        assertTrue(((Checkable) button(telecom, "Speaker")).isChecked());

        // Hold and resume may be a shown button or only an overflow menu item; tapOrMenu tries
        // both.
        tapOrMenu("Hold");
        assertEquals(Call.STATE_HOLDING, call.state);
        tapOrMenu("Resume call");
        assertEquals(Call.STATE_ACTIVE, call.state);

        telecom.tap("end_call_button");
        assertEquals(Call.STATE_DISCONNECTED, call.state);
    }

    /** Taps the shown button with the label, else picks the overflow menu item. */
    private void tapOrMenu(String label) {
        if (telecom.find(label) != null) {
            telecom.tap(label);
        } else {
            // A false result from menuItem fails the test with the screen dump as its message.
            assertTrue(telecom.screen(), telecom.menuItem(label));
        }
    }

    private static View button(PhoneTelecom telecom, String label) {
        View view = telecom.find(label);
        // The found view may be a label inside the button; the loop climbs parents to the nearest
        // Checkable and stops at the root, which is returned even when not Checkable, so the cast
        // in the test then fails.
        while (!(view instanceof Checkable) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }
}
