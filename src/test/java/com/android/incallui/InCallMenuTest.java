package com.android.incallui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.telecom.Call;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/** Job: the voice call's overflow menu shows the items that apply, and they act on the call. */
@RunWith(RobolectricTestRunner.class)
public class InCallMenuTest {
    private PhoneTelecom telecom;

    @After
    public void tearDown() throws Exception {
        if (telecom != null) {
            telecom.shutDown();
        }
    }

    @Test
    public void menuItemsActOnTheCall() throws Exception {
        telecom = new PhoneTelecom();
        PhoneTelecom.FakeCall call = telecom.addCall(Call.STATE_DIALING, "+14155550123", "Ann Lee");
        telecom.setState(call, Call.STATE_ACTIVE);
        telecom.showCallScreen();

        List<String> shown = pick("Add to contacts");
        assertTrue(shown.toString(), shown.contains("Hold") && shown.contains("Send message"));
        Intent contact = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, contact.getAction());
        assertEquals("+14155550123", contact.getData().getSchemeSpecificPart());

        pick("Send message");
        Intent message = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, message.getAction());
        assertTrue(message.getDataString(), message.getDataString().contains("4155550123"));

        pick("Hold");
        assertEquals(Call.STATE_HOLDING, call.state);
    }

    /** Opens the menu, picks the shown item of the title; gives the shown titles. */
    private List<String> pick(String title) {
        telecom.startsActivities = false;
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
