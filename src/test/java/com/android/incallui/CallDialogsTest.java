/*
 * Checks the call screen's alert dialogs in one run: the post-dial wait prompt, whose positive
 * button must send a continue request to the fake, then the error dialog shown when the call
 * disconnects with an explained error, which the positive button closes.
 */
package com.android.incallui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.telecom.Call;
import android.telecom.DisconnectCause;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job: the call screen's dialogs: the post-dial wait and the network's error. */
@RunWith(RobolectricTestRunner.class)
public class CallDialogsTest {
    private PhoneTelecom telecom;

    @After
    public void tearDown() throws Exception {
        if (telecom != null) {
            telecom.shutDown();
        }
    }

    private static AlertDialog shownDialog() {
        // Takes the most recent dialog created; fails when none was created or the latest one is
        // no longer showing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    @Test
    public void postDialWaitThenTheNetworksError() throws Exception {
        telecom = new PhoneTelecom();
        PhoneTelecom.FakeCall call = telecom.addCall(Call.STATE_DIALING, "+14155550123", "Ann Lee");
        // the number goes on with "1234#" once the user agrees
        telecom.setState(call, Call.STATE_ACTIVE);
        telecom.showCallScreen();
        telecom.binder.setPostDialWait(call.id, "1234#");
        telecom.settle();
        AlertDialog wait = shownDialog();
        // The message must end with a newline followed by the remaining digits, so prompt text
        // such as a question followed by the digits "1234#" on their own line passes.
        assertTrue(shadowOf(wait).getMessage().toString().endsWith("\n1234#"));
        wait.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        telecom.settle();
        // The failure message lists every recorded request; the expected entry carries the call id
        // and true for the agreed continue.
        assertTrue(telecom.requests.toString(),
                telecom.requests.contains("postDialContinue[" + call.id + ", true]"));

        // the network ends the call with an error it explains
        call.disconnectCode = DisconnectCause.ERROR;
        call.disconnectMessage = "Outgoing calls are barred.";
        // The cause and its message are set on the fake call before the state change so the
        // disconnect carries them.
        telecom.setState(call, Call.STATE_DISCONNECTED);
        AlertDialog error = shownDialog();
        assertEquals("Outgoing calls are barred.", shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        telecom.settle();
        // The positive button must close the error dialog.
        assertFalse(error.isShowing());
    }
}
