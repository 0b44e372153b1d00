package com.android.incallui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.telecom.Call;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * RTT on the watch, the chat shown with the remote text, and typed text sent; the RTT hint
 * when the call screen closes on an RTT call.
 */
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

    @Test
    public void hintWhenPhoneAnswersRttCall() throws Exception {
        WatchTelecom telecom = new WatchTelecom();
        // An RTT call of the paired phone shown over hands-free, its audio on the phone.
        WatchTelecom.FakeCall call = new WatchTelecom.FakeCall(telecom.nextId(), "+14155550123",
                "Ann Lee", Call.STATE_RINGING);
        call.extras.putInt("com.samsung.android.clientconnection.CONNECTION_MODE", 1);
        call.extras.putInt(
                "com.samsung.android.clientconnection.BLUETOOTH_CLIENT_AUDIO_CONNECTIVITY", 0);
        telecom.addCall(call, 0, true);
        // answered on the phone: the watch's call screen closes
        telecom.setState(call, Call.STATE_ACTIVE);

        assertTrue(telecom.screen(), telecom.screen().startsWith(
                "screen: RttHintDialogActivity + dialog"));

        // OK opens the RTT settings of the device's call settings app
        telecom.tap("OK");
        assertEquals("com.samsung.android.app.telephonyui.action.OPEN_CALL_SETTINGS",
                telecom.otherActivities.get(0).getAction());
        assertEquals("REAL_TIME_TEXT", telecom.otherActivities.get(0).getStringExtra("root_key"));
    }
}
