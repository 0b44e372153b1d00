/*
 * Checks three watch screens through WatchTelecom's text rendering of them: an external call
 * opened from its notification, the dialog for a disconnect with an error, and the SIM picker
 * dialling on the chosen account.
 */
package com.android.incallui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.telecom.Call;
import android.telecom.DisconnectCause;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An external call shows InExternalCallActivity; the disconnect-cause and SIM-picker dialogs
 * show.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchExternalCallTest {
    private final WatchTelecom mTelecom = new WatchTelecom();

    @Test
    public void externalCallActivity() throws Exception {
        // The last argument is the call's property mask; PROPERTY_IS_EXTERNAL_CALL brings up the
        // "Ongoing remote call" notification.
        mTelecom.addCall(Call.STATE_ACTIVE, "+14155550123", "Ann Lee",
                Call.Details.PROPERTY_IS_EXTERNAL_CALL);
        assertTrue(mTelecom.screen(), mTelecom.screen().contains("Ongoing remote call"));

        // Index 0 is the first notification.
        mTelecom.tapNotification(0);

        String screen = mTelecom.screen();
        assertTrue(screen, screen.startsWith("screen: InExternalCallActivity")
                && screen.contains("Ann Lee"));
    }

    @Test
    public void disconnectCauseDialog() {
        WatchTelecom.FakeCall call =
                mTelecom.addCall(Call.STATE_DIALING, "+14155550188", "Cat Hill", 0);
        // Code and description are set before the state change so the disconnect carries them into
        // the dialog.
        call.disconnectCode = DisconnectCause.ERROR;
        call.disconnectDescription = "Call not sent. Network busy.";
        mTelecom.setState(call, Call.STATE_DISCONNECTED);

        String screen = mTelecom.screen();
        assertTrue(screen, screen.startsWith("screen: DisconnectCauseDialogActivity + dialog")
                && screen.contains("Call not sent. Network busy."));
    }

    @Test
    public void selectSimDialogDialsOnChosenSim() {
        // Two SIMs and a call still selecting its account make the app list both SIMs, in order.
        mTelecom.twoSims();
        WatchTelecom.FakeCall call = mTelecom.addCall(Call.STATE_SELECT_PHONE_ACCOUNT,
                "+14155550123", "Ann Lee", 0);
        assertTrue(mTelecom.screen(), mTelecom.screen().startsWith(
                "screen: SelectPhoneAccountDialogActivity + dialog\n  Call with\n"
                        + "  SIM 1\n  SIM 2\n"));

        mTelecom.tap("SIM 2");

        assertEquals(Call.STATE_DIALING, call.state);
        // Choosing "SIM 2" dials on the account whose id is "2".
        assertEquals("2", call.account.getId());
        assertTrue(mTelecom.screen(), mTelecom.screen().startsWith("screen: InCallActivity"));
    }
}
