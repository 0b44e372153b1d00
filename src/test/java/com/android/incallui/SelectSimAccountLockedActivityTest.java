/*
 * Two Robolectric tests build the same locked phone: the multi-SIM property is set to "dsds", the
 * preferred voice-call setting to 0, and two enabled phone accounts with ids "1" and "2" that take
 * tel numbers are registered before PhoneTelecom adds a call still waiting for its account. The
 * first test checks that the locked SIM chooser opens with a two-row dialog and that the second
 * row puts the call into DIALING on account "2". The second test pauses the chooser, unregisters
 * account "1", resumes it, and taps the second row of the same dialog, expecting account "2"
 * still.
 */
package com.android.incallui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.provider.Settings;
import android.telecom.Call;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

/** Job: a locked two-SIM phone asks which SIM a call goes out on, and dials on that one. */
@RunWith(RobolectricTestRunner.class)
public class SelectSimAccountLockedActivityTest {
    private PhoneTelecom telecom;

    @After
    public void tearDown() throws Exception {
        // The field is null when a test throws before PhoneTelecom is built, and then there is
        // nothing to shut down.
        if (telecom != null) {
            telecom.shutDown();
        }
    }

    @Test
    public void lockedPhoneAsksForTheSimAndDialsOnTheChosenOne() throws Exception {
        // a locked two-SIM phone with no preferred SIM for calls
        ShadowSystemProperties.override("persist.radio.multisim.config", "dsds");
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "prefered_voice_call", 0);
        // Runs after the property override and the setting write, and before PhoneTelecom is
        // created; both tests keep this order.
        InCallUIFeature.makeFeature(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class))
                .setKeyguardLocked(true);
        TelecomManager telecomManager =
                RuntimeEnvironment.getApplication().getSystemService(TelecomManager.class);
        // Registers ids "1" and "2", labelled "SIM 1" and "SIM 2", under the telephony connection
        // service component, so that both accounts qualify for a tel number.
        for (int sim = 1; sim <= 2; sim++) {
            PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName(
                    "com.android.phone",
                    "com.android.services.telephony.TelephonyConnectionService"),
                    String.valueOf(sim));
            telecomManager.registerPhoneAccount(PhoneAccount.builder(handle, "SIM " + sim)
                    .addSupportedUriScheme(PhoneAccount.SCHEME_TEL).setIsEnabled(true).build());
        }
        telecom = new PhoneTelecom();
        // A call in STATE_SELECT_PHONE_ACCOUNT with no caller name, which is the state the chooser
        // is expected to open for.
        PhoneTelecom.FakeCall call = telecom.addCall(Call.STATE_SELECT_PHONE_ACCOUNT,
                "+14155550123", null);
        // The failure message is telecom.screen(), so a failed check reports what was on screen
        // instead of a bare false.
        assertTrue(telecom.screen(),
                telecom.activity.get() instanceof SelectSimAccountLockedActivity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.getListView();
        // One row for each registered account.
        assertEquals(2, list.getCount());
        // Position and id 1 pick the second row; the check on account "2" below relies on the rows
        // following registration order.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Lets the chosen account reach the fake call before its state and account are read.
        telecom.settle();
        assertEquals(Call.STATE_DIALING, call.state);
        assertEquals("2", call.account.getId());

    }

    @Test
    public void aSimRemovedWhileTheDialogIsAwayDialsOnTheSimTapped() throws Exception {
        ShadowSystemProperties.override("persist.radio.multisim.config", "dsds");
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "prefered_voice_call", 0);
        InCallUIFeature.makeFeature(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class))
                .setKeyguardLocked(true);
        TelecomManager telecomManager =
                RuntimeEnvironment.getApplication().getSystemService(TelecomManager.class);
        // The handles are kept so that SIM 1's handle can be unregistered later in the test.
        PhoneAccountHandle[] handles = new PhoneAccountHandle[2];
        for (int sim = 1; sim <= 2; sim++) {
            handles[sim - 1] = new PhoneAccountHandle(new ComponentName("com.android.phone",
                    "com.android.services.telephony.TelephonyConnectionService"),
                    String.valueOf(sim));
            telecomManager.registerPhoneAccount(PhoneAccount.builder(handles[sim - 1], "SIM " + sim)
                    .addSupportedUriScheme(PhoneAccount.SCHEME_TEL).setIsEnabled(true).build());
        }
        telecom = new PhoneTelecom();
        PhoneTelecom.FakeCall call = telecom.addCall(Call.STATE_SELECT_PHONE_ACCOUNT,
                "+14155550123", null);
        SelectSimAccountLockedActivity activity =
                (SelectSimAccountLockedActivity) telecom.activity.get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // SIM 1 goes away while the screen is paused; back, the same dialog still lists both
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        telecomManager.unregisterPhoneAccount(handles[0]);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        // This is the list of the dialog captured before the pause, not a newly shown one.
        ListView list = dialog.getListView();
        // Position 1 is the second of the two rows shown before the pause, and the tap must still
        // dial on SIM "2" after SIM "1" is gone.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        telecom.settle();
        assertEquals("2", call.account.getId());
    }
}
