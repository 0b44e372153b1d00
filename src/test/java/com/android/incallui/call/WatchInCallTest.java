package com.android.incallui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.telecom.Call;
import android.telecom.DisconnectCause;
import android.view.View;

import com.android.incallui.PhoneTelecom;
import com.android.incallui.view.widget.InCallButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.ArrayList;
import java.util.List;

/**
 * In call, the call card, mute, volume, end call and dialpad DTMF; the menu over the call
 * screen; a hands-free call switched to the phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WatchInCallTest.ShadowVolumePanel.class)
public class WatchInCallTest {
    /** The host's audio service: records what the app asks of it (direction/flags). */
    @Implements(AudioManager.class)
    public static class ShadowVolumePanel extends ShadowAudioManager {
        final List<String> adjustments = new ArrayList<>();

        @Implementation
        protected void adjustVolume(int direction, int flags) {
            adjustments.add(direction + "/" + flags);
        }
    }

    private static final String AUDIO =
            "com.samsung.android.clientconnection.BLUETOOTH_CLIENT_AUDIO_CONNECTIVITY";

    private final WatchTelecom mTelecom = new WatchTelecom();
    private final WatchTelecom.FakeCall mCall =
            mTelecom.addCall(Call.STATE_DIALING, "+14155550123", "Ann Lee", 0);

    @Test
    public void callCardMuteVolumeAndEnd() {
        assertTrue(mTelecom.screen(), mTelecom.screen().contains("Dialing"));
        // while dialling Mute is off and prints as plain text
        assertTrue(mTelecom.screen(), mTelecom.screen().contains("\n  Mute\n"));
        mTelecom.setState(mCall, Call.STATE_ACTIVE);
        String screen = mTelecom.screen();
        assertTrue(screen, screen.contains("Ann Lee") && screen.matches("(?s).*\\n  \\d\\d:\\d\\d\\n.*"));
        assertTrue(screen, screen.contains("[Volume]"));

        mTelecom.tap("Mute");
        assertTrue(mTelecom.screen().contains("[Unmute]"));
        assertTrue(mTelecom.isMuted());

        // Volume asks the system for its volume panel, leaving the volume as it is.
        mTelecom.tap("Volume");
        ShadowVolumePanel audio =
                Shadow.extract(mTelecom.context.getSystemService(AudioManager.class));
        assertEquals(List.of(AudioManager.ADJUST_SAME + "/" + AudioManager.FLAG_SHOW_UI),
                audio.adjustments);

        mTelecom.tap("End call");
        assertEquals(DisconnectCause.LOCAL, mCall.disconnectCode);
        assertFalse(mTelecom.screen(), mTelecom.screen().contains("[End call]"));
    }

    @Test
    public void dialpadSendsDtmf() {
        mTelecom.setState(mCall, Call.STATE_ACTIVE);
        mTelecom.tap("More options");
        // the menu covers the call screen: its buttons neither print nor take a tap
        assertFalse(mTelecom.screen(), mTelecom.screen().contains("Mute"));
        assertThrows(IllegalArgumentException.class, () -> mTelecom.tap("Mute"));
        // the menu shows the options it has, with no blank slots under them
        List<View> shown = new ArrayList<>();
        PhoneTelecom.collect(mTelecom.root(), shown);
        for (View view : shown) {
            assertFalse(mTelecom.screen(), view instanceof InCallButton
                    && ((InCallButton) view).getText().length() == 0);
        }
        mTelecom.tap("Keypad");
        mTelecom.tap("1");
        mTelecom.tap("#");

        assertEquals("1#", mCall.dtmf.toString());
        assertTrue(mTelecom.screen().contains("\n  1#\n"));
    }

    @Test
    public void audioBackOnWatchLeavesConfirmationOnTop() {
        // a call over hands-free, its audio on the watch
        mCall.extras.putInt("com.samsung.android.clientconnection.CONNECTION_MODE", 1);
        mCall.extras.putInt(AUDIO, 2);
        mTelecom.setState(mCall, Call.STATE_ACTIVE);
        mTelecom.tap("More options");
        mTelecom.tap("Switch to phone");
        // the audio goes to the phone and comes back while the app confirms the switch
        mCall.extras.putInt(AUDIO, 0);
        mTelecom.setState(mCall, Call.STATE_ACTIVE);
        mCall.extras.putInt(AUDIO, 2);
        mTelecom.setState(mCall, Call.STATE_ACTIVE);

        // the full-screen check finds the app's confirmation on top and starts no call screen
        assertTrue(mTelecom.screen(), mTelecom.screen().startsWith(
                "screen: ConfirmationActivity\n  Check your phone\n"));
    }
}
