/*
 * Builds a held call plus a second active call, so the call screen shows the secondary card with
 * swap and merge. Swap is checked by the two calls trading active and held states. Merge is
 * checked by a mergeConference request and a shared parent call. The main looper is then run past
 * the merge's timed display before the conference card and its manage screen are checked.
 */
package com.android.incallui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.telecom.Call;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Job: a second call shows on the multi-party card, whose swap and merge reach the calls. */
@RunWith(RobolectricTestRunner.class)
public class MultipartyCallCardTest {
    private PhoneTelecom telecom;

    @After
    public void tearDown() throws Exception {
        if (telecom != null) {
            telecom.shutDown();
        }
    }

    @Test
    public void secondCallShowsTheMultipartyCardWithSwapAndMergeIntoAConference() throws Exception {
        telecom = new PhoneTelecom();
        PhoneTelecom.FakeCall held = telecom.addCall(Call.STATE_DIALING, "+14155550123", "Ann Lee");
        telecom.setState(held, Call.STATE_ACTIVE);
        telecom.setState(held, Call.STATE_HOLDING);
        // Added after the first call is on hold, so the new call is the foreground one and the
        // held call shows in the secondary name.
        PhoneTelecom.FakeCall active = telecom.addCall(Call.STATE_DIALING, "+14155550199", "Bo Chen");
        telecom.setState(active, Call.STATE_ACTIVE);
        telecom.showCallScreen();
        Activity screen = telecom.activity.get();
        assertTrue(telecom.screen(), screen.findViewById(R.id.swapButton).isShown());
        assertEquals("Ann Lee",
                ((TextView) screen.findViewById(R.id.secondaryName)).getText().toString());
        // More options shows clear of the call buttons
        Rect menu = new Rect();
        Rect addCall = new Rect();
        OnScreen.assertInWindow(telecom.find("More options"));
        telecom.find("More options").getGlobalVisibleRect(menu);
        telecom.find("Add call").getGlobalVisibleRect(addCall);
        // Both rectangles are in screen coordinates and must not intersect, so More options is not
        // drawn over Add call.
        assertFalse(menu + " over Add call at " + addCall, Rect.intersects(menu, addCall));
        telecom.tap("swapButton");
        assertEquals(Call.STATE_HOLDING, active.state);
        assertEquals(Call.STATE_ACTIVE, held.state);
        telecom.tap("mergeButton");
        assertTrue(telecom.requests.toString(), telecom.requests.toString().contains("mergeConference"));
        // After the merge, both calls must report the same non-null parent.
        assertTrue(held.parent != null && held.parent == active.parent);
        // past the merge's animation and its 5 s the card stays on the conference
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        telecom.settle();
        OnScreen.assertInWindow(telecom.find("Conference call"));

        // the conference's manager lists the two, each to separate or end
        telecom.tap("Manage");
        // With two participants, the second row, caller1, must still offer separate.
        assertTrue(telecom.screen(), telecom.activity.get().findViewById(R.id.caller1)
                .findViewById(R.id.conferenceCallerSeparate).isShown());
    }
}
