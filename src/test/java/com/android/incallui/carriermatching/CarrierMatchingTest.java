/*
 * Runs carrier matching on a simulated two-SIM phone. twoSimPhoneAlwaysAsking sets system
 * properties, two in-service subscriptions, two registered SIM phone accounts and the carrier
 * matching settings, then rebuilds the feature set. Each test adds a call waiting for an account,
 * lets the main looper run four seconds of the countdown, and checks that the call dialed on the
 * suggested SIM's account. A shadow gives every subscription the phone-wide service state, and an
 * optional call log provider lets the suggestion follow the latest call.
 */
package com.android.incallui.carriermatching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telecom.Call;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.ServiceState;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.android.incallui.InCallUIFeature;
import com.android.incallui.PhoneTelecom;
import com.android.incallui.callerinfocard.CallerInfoCardTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Carrier matching on a two-SIM phone: a call that waits for its SIM shows the SIM choice with
 * the suggested SIM counting down, and the countdown dials on that SIM.
 */
@RunWith(RobolectricTestRunner.class)
// the countdown reads the wall clock, which the host's clock drives only in instrumented code
@Config(shadows = CarrierMatchingTest.ShadowSimServiceState.class,
        instrumentedPackages = "com.android.incallui.carriermatching")
public class CarrierMatchingTest {
    /** Host fix: a SIM's service state (a hidden API that Robolectric lacks) reads the phone's. */
    @Implements(TelephonyManager.class)
    public static class ShadowSimServiceState extends ShadowTelephonyManager {
        @Implementation
        protected ServiceState getServiceStateForSubscriber(int subId) {
            // Every subscription id gets the one service state set in twoSimPhoneAlwaysAsking, so
            // both SIMs report in service.
            return getServiceState();
        }
    }

    /** The call log: a call to +60198765432 on SIM 1, then a later one to +60123456789 on SIM 2. */
    public static class CallLog extends CallerInfoCardTest.LogsAndMessages {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only this exact selection string is answered, keyed on its first argument. The row
            // values are positional to the asked projection, and any other selection or number
            // gets an empty cursor.
            if ("number = ? or e164_number = ?".equals(selection)) {
                if ("+60198765432".equals(args[0])) {
                    cursor.addRow(new Object[] {5, 0});
                } else if ("+60123456789".equals(args[0])) {
                    cursor.addRow(new Object[] {9, 1});
                }
            }
            return cursor;
        }
    }

    /**
     * Both tests assign this before any call is added, and tearDown shuts it down after each test.
     */
    private PhoneTelecom mTelecom;

    @After
    public void tearDown() throws Exception {
        mTelecom.shutDown();
    }

    @Test
    public void simChoiceCountsDownAndDialsOnTheSuggestedSim() throws Exception {
        // The phone state is set up before the PhoneTelecom is created, so it is in place when the
        // call arrives.
        twoSimPhoneAlwaysAsking();
        mTelecom = new PhoneTelecom();

        PhoneTelecom.FakeCall call = mTelecom.addCall(Call.STATE_SELECT_PHONE_ACCOUNT,
                "+60123456789", null);
        String shown = mTelecom.screen();
        assertTrue(shown, shown.contains("Choose a SIM for this call"));
        assertTrue(shown, shown.contains("Your default SIM for calls is suggested."));

        // Four seconds of looper time covers the countdown, after which the call must be dialing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        mTelecom.settle();
        assertEquals(Call.STATE_DIALING, call.state);
        // Account id "1" is the handle registered for subscription 1, the default SIM for calls.
        assertEquals("1", call.account.getId());
    }

    @Test
    public void simChoiceSuggestsTheSimOfTheLatestCallToTheListedNumbers() throws Exception {
        // Registered only in this test, so the first test has no call log and gets the default
        // SIM.
        Robolectric.setupContentProvider(CallLog.class, "logs");
        twoSimPhoneAlwaysAsking();
        mTelecom = new PhoneTelecom();

        // The dialer gives both numbers of the contact; the latest call to either was on SIM 2.
        PhoneTelecom.FakeCall call = new PhoneTelecom.FakeCall("tc@list", "+60123456789", null,
                Call.STATE_SELECT_PHONE_ACCOUNT);
        // Both numbers travel in the call's intent extras under listNumber; the call's own number
        // is one of them.
        call.intentExtras.putStringArrayList("listNumber",
                new ArrayList<>(List.of("+60198765432", "+60123456789")));
        mTelecom.addCall(call);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        mTelecom.settle();
        assertEquals(Call.STATE_DIALING, call.state);
        // SIM 2's account wins over default SIM 1, because the latest call to either listed number
        // was on SIM 2.
        assertEquals("2", call.account.getId());
    }

    /**
     * A two-SIM phone of an operator with carrier matching, both SIMs in service, SIM 1 the
     * default for calls; carrier matching on, always asking.
     */
    private void twoSimPhoneAlwaysAsking() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override("persist.radio.multisim.config", "dsds");
        ShadowSystemProperties.override("CscFeature_Common_ConfigCarrierMatchingForMultiSim",
                "CarrierMatching");
        ShadowSystemProperties.override("gsm.sim.currentcardstatus", "3,3");
        ShadowSystemProperties.override("ril.ICC_TYPE0", "1");
        ShadowSystemProperties.override("ril.ICC_TYPE1", "1");
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setPhoneCount(2);
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        // One in-service state for the whole phone; the shadow above hands it to each subscription
        // too.
        shadowOf(telephony).setServiceState(inService);
        // Subscription ids 1 and 2 sit in slots 0 and 1; the phone account ids below use the
        // subscription ids, not the slots.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                sim(1, 0, "Celcom"), sim(2, 1, "Digi"));
        TelecomManager telecomManager = app.getSystemService(TelecomManager.class);
        // For each subscription, a telephony account handle whose id is "1" or "2" is linked to
        // that subscription id and registered as an enabled SIM account that takes tel: URIs. The
        // tests compare call.account's id against these ids.
        for (int sub = 1; sub <= 2; sub++) {
            PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName(
                    "com.android.phone",
                    "com.android.services.telephony.TelephonyConnectionService"),
                    String.valueOf(sub));
            shadowOf(telephony).setPhoneAccountHandleSubscriptionId(handle, sub);
            telecomManager.registerPhoneAccount(PhoneAccount.builder(handle, "SIM " + sub)
                    .addSupportedUriScheme(PhoneAccount.SCHEME_TEL)
                    .setCapabilities(PhoneAccount.CAPABILITY_SIM_SUBSCRIPTION).setIsEnabled(true)
                    .build());
        }
        Settings.System.putInt(app.getContentResolver(), "prefered_voice_call", 1);
        Settings.System.putInt(app.getContentResolver(), "carrier_matching_status", 1);
        Settings.System.putInt(app.getContentResolver(), "carrier_matching_always_ask", 1);
        // Runs last, so the feature set is built after all properties, SIMs and settings above are
        // in place.
        InCallUIFeature.makeFeature(app);
    }

    private static SubscriptionInfo sim(int subId, int slot, String carrier) {
        // Both SIMs share one country code; the network code is chosen by slot, so the two SIMs
        // differ by network.
        return SubscriptionInfoBuilder.newBuilder().setId(subId).setSimSlotIndex(slot)
                .setCarrierName(carrier).setMcc("502").setMnc(slot == 0 ? "19" : "16")
                .buildSubscriptionInfo();
    }
}
