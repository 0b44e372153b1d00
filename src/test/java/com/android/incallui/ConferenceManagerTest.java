/*
 * Drives a three-party conference through the manage-conference screen. Three dialing calls are
 * joined by addConference, the call screen is opened and its manage button tapped, and each row is
 * then read through its name text. The first participant is ended, then the one that moves into
 * its row is separated. Each of these taps is followed by idle and settle, so the list and the
 * fake calls show the new state before the asserts read them.
 */
package com.android.incallui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.telecom.Call;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the conference manager lists the participants; one is ended, one separated. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceManagerTest {
    /**
     * Set only inside the test, so tearDown shuts down an instance only if one was built.
     */
    private PhoneTelecom telecom;

    @After
    public void tearDown() throws Exception {
        if (telecom != null) {
            telecom.shutDown();
        }
    }

    @Test
    public void listsParticipantsThenEndsOneAndSeparatesAnother() throws Exception {
        telecom = new PhoneTelecom();
        PhoneTelecom.FakeCall ann = telecom.addCall(Call.STATE_DIALING, "+14155550123", "Ann Lee");
        PhoneTelecom.FakeCall bo = telecom.addCall(Call.STATE_DIALING, "+14155550199", "Bo Chen");
        PhoneTelecom.FakeCall cy = telecom.addCall(Call.STATE_DIALING, "+14155550177", "Cy Diaz");
        PhoneTelecom.FakeCall conference = telecom.addConference(ann, bo, cy);
        telecom.showCallScreen();
        telecom.tap("manageButton");
        // Rows have the fixed ids caller0 to caller3. Three participants fill the first three
        // rows, so the fourth must be hidden.
        View row0 = telecom.activity.get().findViewById(R.id.caller0);
        assertTrue(telecom.screen(), row0.isShown());
        assertEquals("Ann Lee", name(R.id.caller0));
        assertEquals("Bo Chen", name(R.id.caller1));
        assertEquals("Cy Diaz", name(R.id.caller2));
        assertFalse(telecom.activity.get().findViewById(R.id.caller3).isShown());

        PhoneTelecom.touch(row0.findViewById(R.id.conferenceCallerDisconnect));
        PhoneTelecom.idle();
        telecom.settle();
        assertEquals(Call.STATE_DISCONNECTED, ann.state);
        // Once the first participant is ended, the list moves up one row. Row caller0 now holds
        // the second participant, and that is the one separated next.
        assertEquals("Bo Chen", name(R.id.caller0));
        PhoneTelecom.touch(telecom.activity.get().findViewById(R.id.caller0)
                .findViewById(R.id.conferenceCallerSeparate));
        PhoneTelecom.idle();
        telecom.settle();
        // Separating is checked two ways: by the splitFromConference request that names the call's
        // id, and by its effect, where the split call becomes active and the conference goes on
        // hold.
        assertTrue(telecom.requests.contains("splitFromConference[" + bo.id + "]"));
        assertEquals(Call.STATE_ACTIVE, bo.state);
        assertEquals(Call.STATE_HOLDING, conference.state);
    }

    private String name(int row) {
        return ((TextView) telecom.activity.get().findViewById(row)
                .findViewById(R.id.conferenceCallerName)).getText().toString();
    }
}
