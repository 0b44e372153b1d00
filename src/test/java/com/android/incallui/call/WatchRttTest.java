package com.android.incallui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.telecom.Call;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 4: RTT on the watch, the chat shown with the remote text, and typed text sent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchRttTest {
    @Test
    public void chatShowsRemoteTextAndSendsTypedText() throws Exception {
        WatchTelecom telecom = new WatchTelecom();
        WatchTelecom.FakeCall call =
                telecom.addCall(Call.STATE_DIALING, "+14155550123", "Ann Lee", 0, true);
        telecom.setState(call, Call.STATE_ACTIVE);
        assertTrue(telecom.screen(), telecom.screen().startsWith("screen: RttWelcomeDialogActivity"));
        telecom.tap("OK");
        assertTrue(telecom.screen(), telecom.screen().contains("[How's it going?]"));

        telecom.remoteTypes(call, "Hello there");
        assertTrue(telecom.screen(), telecom.screen().contains("\n  Hello there\n"));

        telecom.tap("rtt_keyboard_button");
        telecom.type("Hi Ann");

        assertEquals("Hi Ann", telecom.localText(call));
        assertTrue(telecom.screen(), telecom.screen().contains("[Hi Ann]"));
    }
}
