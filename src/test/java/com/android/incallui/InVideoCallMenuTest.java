/*
 * Sets up an active bidirectional video call whose video provider records each request it gets.
 * The test then opens the on-screen menu and picks items, checking the far end's last recorded
 * request and the call's state.
 */
package com.android.incallui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.telecom.Call;
import android.telecom.VideoProfile;

import com.android.incallui.vt.RecordingVideoProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the video call's overflow menu: its items act on the call and its video. */
@RunWith(RobolectricTestRunner.class)
public class InVideoCallMenuTest {
    private PhoneTelecom telecom;

    @After
    public void tearDown() throws Exception {
        if (telecom != null) {
            telecom.shutDown();
        }
    }

    @Test
    public void menuItemsActOnTheVideoCall() throws Exception {
        telecom = new PhoneTelecom();
        RecordingVideoProvider farEnd = new RecordingVideoProvider();
        PhoneTelecom.FakeCall call = new PhoneTelecom.FakeCall("tc@9", "+14155550123", "Ann Lee",
                Call.STATE_ACTIVE);
        call.extras.putInt("call_domain", 2);
        call.videoState = VideoProfile.STATE_BIDIRECTIONAL;
        call.videoProvider = farEnd.getInterface();
        telecom.addCall(call);
        telecom.showCallScreen();

        // Requests made while the call was being set up are dropped, so afterwards the last entry
        // can only come from the Switch camera pick.
        farEnd.requests.clear();
        String menu = pick("Switch camera");
        assertTrue(menu, menu.contains(" [Hold]") && menu.contains(" [Keypad]"));
        // The camera switch is read as the newest recorded request, which must name camera 0.
        assertEquals("camera 0", farEnd.requests.get(farEnd.requests.size() - 1));

        pick("Hold");
        assertEquals(Call.STATE_HOLDING, call.state);
    }

    /** Opens the menu and taps its item of the title; gives the open menu's line of the screen. */
    private String pick(String title) {
        telecom.tap("onScreenMenuIcon");
        String shown = telecom.screen();
        // Fails with the whole screen if there is no menu line. Otherwise only the text from the
        // menu line onward is returned, so item checks can't match other parts of the screen.
        assertTrue(shown, shown.contains("\nmenu:"));
        telecom.tap(title);
        return shown.substring(shown.indexOf("\nmenu:"));
    }
}
