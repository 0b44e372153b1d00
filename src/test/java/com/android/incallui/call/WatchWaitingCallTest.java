package com.android.incallui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.telecom.Call;
import android.telecom.DisconnectCause;
import android.view.View;

import com.android.incallui.OnScreen;
import com.android.incallui.PhoneTelecom;
import com.android.incallui.view.widget.InCallButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A second (waiting) call, hold-and-answer, swap and end-and-answer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchWaitingCallTest {
    private final WatchTelecom mTelecom = new WatchTelecom();
    private final WatchTelecom.FakeCall mFirst =
            mTelecom.addCall(Call.STATE_ACTIVE, "+14155550123", "Ann Lee", 0);
    private final WatchTelecom.FakeCall mWaiting =
            mTelecom.addCall(Call.STATE_RINGING, "+14155550199", "Bob Stone", 0);

    @Test
    public void holdAndAnswerThenSwap() throws Exception {
        long active = System.currentTimeMillis();  // the first call is active since before
        mTelecom.drag("accept_button");
        assertTrue(mTelecom.screen(), mTelecom.screen().contains("Answer the waiting call"));

        mTelecom.tap("Put Ann Lee on hold and answer");

        assertEquals(Call.STATE_HOLDING, mFirst.state);
        assertEquals(Call.STATE_ACTIVE, mWaiting.state);
        assertTrue(mTelecom.screen(), mTelecom.screen().contains("Bob Stone\n  Another call on hold"));

        // Two seconds later, Swap resumes the held call; Telecom holds the active one.
        Thread.sleep(2000);
        long swapped = System.currentTimeMillis();
        mTelecom.tap("More options");
        mTelecom.tap("Swap");
        assertEquals(Call.STATE_ACTIVE, mFirst.state);
        assertEquals(Call.STATE_HOLDING, mWaiting.state);
        assertTrue(mTelecom.screen(), mTelecom.screen().contains("Ann Lee"));
        // with the held call ended by the far end, its timer shows: it counts from when the call
        // first became active, not from the swap
        mWaiting.disconnectCode = DisconnectCause.REMOTE;
        mTelecom.setState(mWaiting, Call.STATE_DISCONNECTED);
        Matcher timer = Pattern.compile("Ann Lee\n  (\\d\\d):(\\d\\d)\n").matcher(mTelecom.screen());
        assertTrue(mTelecom.screen(), timer.find() && Integer.parseInt(timer.group(1)) * 60
                + Integer.parseInt(timer.group(2)) >= (swapped - active) / 1000);
        // with one call left, the menu offers no swap
        mTelecom.tap("More options");
        assertFalse(mTelecom.screen(), mTelecom.screen().contains("Swap"));
    }

    @Test
    public void heldCallShowsItsTextsOverTheButtons() {
        mTelecom.drag("accept_button");
        mTelecom.tap("Put Ann Lee on hold and answer");
        mTelecom.setState(mWaiting, Call.STATE_DISCONNECTED);
        assertTrue(mTelecom.screen(), mTelecom.screen().contains("Ann Lee\n  On Hold\n"));

        // the card's name, state and timer lie inside the window, clear of the call buttons
        List<View> shown = new ArrayList<>();
        PhoneTelecom.collect(mTelecom.root(), shown);
        for (String text : new String[] {"name", "on_hold_text", "call_time"}) {
            for (View v : shown) {
                if (v instanceof InCallButton) {
                    OnScreen.assertApart(mTelecom.find(text), v);
                }
            }
        }
    }

    @Test
    public void endAndAnswer() {
        mTelecom.drag("accept_button");
        mTelecom.tap("\u2068End call with Ann Lee and answer\u2069");

        assertEquals(DisconnectCause.LOCAL, mFirst.disconnectCode);
        assertEquals(Call.STATE_ACTIVE, mWaiting.state);
    }
}
