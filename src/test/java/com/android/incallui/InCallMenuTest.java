/*
 * Opens the voice call's overflow menu, checks which items it lists and picks them one at a time.
 * Each pick is checked by the intent it starts or the call state it changes. Intents are recorded
 * rather than launched, so each one can be read back from the application shadow right after its
 * pick.
 */
package com.android.incallui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.telecom.Call;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

        String shown = pick("Add to contacts");
        // The screen text lists the open menu's items on one line in order. For an active single
        // call that line must be exactly Hold, Add to contacts and Send message.
        assertTrue(shown, shown.contains("\nmenu: [Hold] [Add to contacts] [Send message]\n"));
        Intent contact = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, contact.getAction());
        assertEquals("+14155550123", contact.getData().getSchemeSpecificPart());
        // The pick must have closed the menu, so openMenu is expected to find nothing open.
        assertNull(telecom.openMenu());

        pick("Send message");
        Intent message = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, message.getAction());
        assertTrue(message.getDataString(), message.getDataString().contains("4155550123"));

        pick("Hold");
        assertEquals(Call.STATE_HOLDING, call.state);
    }

    /** Opens the menu and taps its item of the title; gives the screen with the menu open. */
    private String pick(String title) {
        // Cleared before every tap so the picked item's intent can be read back with
        // getNextStartedActivity.
        telecom.startsActivities = false;
        telecom.tap("More options");
        // Captured while the menu is still open, because the tap on the item closes it.
        String shown = telecom.screen();
        telecom.tap(title);
        return shown;
    }
}
