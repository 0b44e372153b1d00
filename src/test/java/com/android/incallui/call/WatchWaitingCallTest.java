package com.android.incallui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.telecom.Call;
import android.telecom.DisconnectCause;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: a second (waiting) call, hold-and-answer, swap and end-and-answer. */
@RunWith(RobolectricTestRunner.class)
public class WatchWaitingCallTest {
    private final WatchTelecom mTelecom = new WatchTelecom();
    private final WatchTelecom.FakeCall mFirst =
            mTelecom.addCall(Call.STATE_ACTIVE, "+14155550123", "Ann Lee", 0);
    private final WatchTelecom.FakeCall mWaiting =
            mTelecom.addCall(Call.STATE_RINGING, "+14155550199", "Bob Stone", 0);

    @Test
    public void holdAndAnswerThenSwap() throws Exception {
        mTelecom.drag("accept_button");
        assertTrue(mTelecom.screen(), mTelecom.screen().contains("Answer the waiting call"));

        mTelecom.tap("Put Ann Lee on hold and answer");

        assertEquals(Call.STATE_HOLDING, mFirst.state);
        assertEquals(Call.STATE_ACTIVE, mWaiting.state);
        assertTrue(mTelecom.screen(), mTelecom.screen().contains("Bob Stone\n  Another call on hold"));

        // A second later, Swap resumes the held call; Telecom holds the active one.
        Thread.sleep(1000);
        mTelecom.tap("More options");
        mTelecom.tap("Swap");
        assertEquals(Call.STATE_ACTIVE, mFirst.state);
        assertEquals(Call.STATE_HOLDING, mWaiting.state);
        // its timer goes on from when it first became active
        assertTrue(mTelecom.screen(), mTelecom.screen().contains("Ann Lee")
                && !mTelecom.screen().contains("00:00"));
    }

    @Test
    public void endAndAnswer() {
        mTelecom.drag("accept_button");
        mTelecom.tap("\u2068End call with Ann Lee and answer\u2068");

        assertEquals(DisconnectCause.LOCAL, mFirst.disconnectCode);
        assertEquals(Call.STATE_ACTIVE, mWaiting.state);
    }
}
