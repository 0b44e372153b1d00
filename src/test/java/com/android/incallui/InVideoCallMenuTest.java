package com.android.incallui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telecom.Call;
import android.telecom.VideoProfile;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.android.incallui.vt.RecordingVideoProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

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

        farEnd.requests.clear();
        List<String> shown = pick("Switch camera");
        assertTrue(shown.toString(), shown.contains("Hold") && shown.contains("Keypad"));
        assertEquals("camera 0", farEnd.requests.get(farEnd.requests.size() - 1));

        pick("Hold");
        assertEquals(Call.STATE_HOLDING, call.state);
    }

    /** Opens the menu, picks the shown item of the title; gives the shown titles. */
    private List<String> pick(String title) {
        assertTrue(telecom.screen(), telecom.find("onScreenMenuIcon") != null);
        telecom.tap("onScreenMenuIcon");
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        List<String> shown = new ArrayList<>();
        MenuItem picked = null;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                shown.add(String.valueOf(menu.getItem(i).getTitle()));
                if (title.contentEquals(menu.getItem(i).getTitle())) {
                    picked = menu.getItem(i);
                }
            }
        }
        assertTrue(shown.toString(), picked != null);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(picked);
        telecom.settle();
        return shown;
    }
}
