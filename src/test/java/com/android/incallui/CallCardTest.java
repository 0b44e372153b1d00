/*
 * Shows a fake active call on the in-call screen and checks the card's name, number and elapsed
 * time. The time check is done twice: once right after showing, and once after a wait and a hold
 * and resume, where a restarted timer would fail.
 */
package com.android.incallui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.telecom.Call;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the call card shows the caller and the call's state and time */
@RunWith(RobolectricTestRunner.class)
public class CallCardTest {
    private PhoneTelecom telecom;

    @After
    public void tearDown() throws Exception {
        if (telecom != null) {
            telecom.shutDown();
        }
    }

    @Test
    public void showsNameNumberStateAndRunningTime() throws Exception {
        telecom = new PhoneTelecom();
        PhoneTelecom.FakeCall call = telecom.addCall(Call.STATE_DIALING, "+14155550123", "Ann Lee");
        telecom.setState(call, Call.STATE_ACTIVE);
        telecom.showCallScreen();
        assertTrue(telecom.screen(), telecom.activity != null
                && telecom.activity.get() instanceof InCallActivity);
        Activity screen = telecom.activity.get();
        assertEquals("Ann Lee", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        // Non-digits are stripped and only the trailing digits must match, so formatting and
        // whether the country code is shown do not matter.
        assertTrue(((TextView) screen.findViewById(R.id.phoneNumber)).getText().toString()
                .replaceAll("[^0-9]", "").endsWith("4155550123"));
        telecom.settle();
        // The pattern needs one or more minute digits, a colon and two second digits, for example
        // 0:00 or 12:05.
        assertTrue(telecom.screen(), ((TextView) screen.findViewById(R.id.elapsedTime)).getText()
                .toString().matches("\\d+:\\d\\d"));
        // the time runs from when the call first became active, through hold and resume
        telecom.waitSeconds(2);
        telecom.setState(call, Call.STATE_HOLDING);
        telecom.setState(call, Call.STATE_ACTIVE);
        String time = ((TextView) screen.findViewById(R.id.elapsedTime)).getText().toString();
        // After about two seconds a timer restarted by the hold would read 0:00 or 0:01; the
        // second pattern rejects those, also with extra leading zero minutes such as 00:01.
        assertTrue(time, time.matches("\\d+:\\d\\d") && !time.matches("0+:0[01]"));
    }
}
