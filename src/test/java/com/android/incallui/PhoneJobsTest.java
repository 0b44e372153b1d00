/*
 * Runs whole call flows against PhoneTelecom, which plays the system's side of binding
 * InCallServiceImpl. The tests check the app's singletons, notifications, audio listeners,
 * broadcasts and activities. Most tests add a fake call and drive it through the app's presenters,
 * adapter or screen. They then call settle so changes reach the fake call before the asserts. One
 * test registers a contacts provider so lookup resolves one number to a name, and any other number
 * must show as digits. tearDown shuts down whatever instance is still set; the unbind test clears
 * the field itself.
 */
package com.android.incallui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telecom.Call;
import android.telecom.CallAudioState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone program's jobs from its start: Telecom binds InCallServiceImpl (PhoneTelecom does
 * Telecom's part) and the calls run through the app's own code.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {

    /** The contacts of the phone: Ann Lee at +14155550123. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true tells the framework the provider started, so queries are routed to
            // it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            // With no projection, the cursor gets a default set of columns, so a name and number
            // can still be read.
            String[] columns = projection != null ? projection : new String[] {"_id",
                    "display_name", "number", "type", "label", "lookup", "contact_id"};
            MatrixCursor cursor = new MatrixCursor(columns);
            // Only phone_lookup URIs whose last segment ends in the one known number get a row.
            // Any other query returns an empty cursor with the same columns, which the lookup sees
            // as an unknown caller.
            if (uri.toString().contains("phone_lookup")
                    && uri.getLastPathSegment().endsWith("4155550123")) {
                List<Object> row = new ArrayList<>();
                for (String column : columns) {
                    // Columns are filled by name, so the row fits any projection order. Both ids
                    // read 7, type reads 2, and unlisted columns get null.
                    switch (column) {
                        case "display_name": row.add("Ann Lee"); break;
                        case "number": row.add("+14155550123"); break;
                        case "_id": case "contact_id": case "data_id": row.add(7L); break;
                        case "lookup": row.add("ann"); break;
                        case "type": row.add(2); break;
                        default: row.add(null); break;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // getType, insert, delete and update have no effect, since the tests only read
            // contacts.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Left null by the unbind test, so tearDown does not shut down a service that was already
     * unbound.
     */
    private PhoneTelecom telecom;

    @After
    public void tearDown() throws Exception {
        if (telecom != null) {
            telecom.shutDown();
        }
    }

    /**
     * Adds every notification's title to the screen text, because while no call screen is open a
     * ringing caller shows only in the notification.
     */
    private static String shown(PhoneTelecom telecom) {
        StringBuilder sb = new StringBuilder(telecom.screen());
        for (Notification n : telecom.notifications()) {
            sb.append(n.extras.getCharSequence(Notification.EXTRA_TITLE));
        }
        return sb.toString();
    }

    @Test
    public void telecomBindsAndUnbindsTheService() throws Exception {
        telecom = new PhoneTelecom();
        InCallPresenter presenter = InCallPresenter.getInstance();
        assertSame(CallList.getInstance(), presenter.getCallList());
        assertNotNull(presenter.getProximitySensor());
        // Unbinding must clear the presenter's proximity sensor and call list. The field is nulled
        // so tearDown skips shutDown.
        telecom.unbind();
        telecom = null;
        assertNull(presenter.getProximitySensor());
        assertNull(presenter.getCallList());
    }

    @Test
    public void incomingCallShowsContactNameOrNumber() throws Exception {
        // Registered under the contacts authority before any call is added, so the caller lookup
        // for the ringing call queries this provider.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        telecom = new PhoneTelecom();
        // No name is given, so the name shown can only come from the contact lookup.
        PhoneTelecom.FakeCall known = telecom.addCall(Call.STATE_RINGING, "+14155550123", null);
        assertFalse(telecom.notifications().isEmpty());
        assertTrue(shown(telecom), shown(telecom).contains("Ann Lee"));
        telecom.setState(known, Call.STATE_DISCONNECTED);

        telecom.addCall(Call.STATE_RINGING, "+12125550199", null);
        assertFalse(telecom.notifications().isEmpty());
        // Non-digits are stripped, so the unknown number matches however its display is formatted.
        assertTrue(shown(telecom), shown(telecom).replaceAll("[^0-9]", "").contains("2125550199"));
    }

    @Test
    public void answerDeclineAndEndReachTelecom() throws Exception {
        telecom = new PhoneTelecom();
        PhoneTelecom.FakeCall first = telecom.addCall(Call.STATE_RINGING, "+14155550123", "Ann");
        // Answer goes through the answer presenter and the hang-up through TelecomAdapter with the
        // app call's id, so each is a request from the app's own code out to the fake Telecom.
        InCallPresenter.getInstance().getAnswerPresenter().onAnswer(0);
        telecom.settle();
        assertEquals(Call.STATE_ACTIVE, first.state);
        assertNotNull(CallList.getInstance().getActiveCall());
        TelecomAdapter.getInstance().disconnectCall(
                CallList.getInstance().getActiveCall().getId());
        telecom.settle();
        assertEquals(Call.STATE_DISCONNECTED, first.state);
        assertNull(CallList.getInstance().getActiveCall());

        PhoneTelecom.FakeCall second = telecom.addCall(Call.STATE_RINGING, "+12125550199", "Bo");
        InCallPresenter.getInstance().getAnswerPresenter().onDecline(null);
        telecom.settle();
        assertEquals(Call.STATE_DISCONNECTED, second.state);
        // A decline must leave no incoming call in the list.
        assertNull(CallList.getInstance().getIncomingCall());
    }

    @Test
    public void deviceCustomizationTonePlaysOnTheActiveCall() throws Exception {
        telecom = new PhoneTelecom();
        PhoneTelecom.FakeCall call = telecom.addCall(Call.STATE_DIALING, "+14155550123", "Ann");
        telecom.setState(call, Call.STATE_ACTIVE);
        telecom.showCallScreen();
        Intent tone = new Intent("samsung.intent.action.knoxcustom.SEND_DTMF")
                .putExtra("tone", '5').putExtra("duration", 200);
        // an app that is not the device's sends a tone: the call gets none
        telecom.otherAppBroadcast(tone);
        assertEquals("", call.dtmf.toString());
        // the device's enterprise customization sends it: the tone plays
        telecom.context.sendBroadcast(tone);
        telecom.settle();
        assertEquals("5", call.dtmf.toString());
    }

    @Test
    public void audioStateReachesAudioModeListeners() throws Exception {
        telecom = new PhoneTelecom();
        List<String> heard = new ArrayList<>();
        // Records each callback as text, so the asserts can look for entries whatever their order
        // or count.
        AudioModeProvider.getInstance().addListener(new AudioModeProvider.AudioModeListener() {
            @Override
            public void onAudioMode(int mode) {
                heard.add("route " + mode);
            }

            @Override
            public void onMute(boolean muted) {
                heard.add("mute " + muted);
            }

            @Override
            public void onSupportedAudioMode(int mask) {
                heard.add("supported " + mask);
            }
        });
        telecom.addCall(Call.STATE_ACTIVE, "+14155550123", "Ann");
        // Mute and speaker go out through the app's adapter, while setSupportedRoutes and
        // setAudioRoute push changes from Telecom's side. Changes from both sides must reach the
        // listener.
        TelecomAdapter.getInstance().mute(true);
        TelecomAdapter.getInstance().setAudioRoute(CallAudioState.ROUTE_SPEAKER);
        telecom.setSupportedRoutes(CallAudioState.ROUTE_ALL);
        telecom.setAudioRoute(CallAudioState.ROUTE_BLUETOOTH);
        assertTrue(heard.toString(), heard.contains("mute true"));
        assertTrue(heard.toString(), heard.contains("route " + CallAudioState.ROUTE_SPEAKER));
        assertTrue(heard.toString(), heard.contains("route " + CallAudioState.ROUTE_BLUETOOTH));
        assertTrue(AudioModeProvider.getInstance().getMute());
    }

    @Test
    public void bringToForegroundAndAddCall() throws Exception {
        telecom = new PhoneTelecom();
        telecom.addCall(Call.STATE_ACTIVE, "+14155550123", "Ann");
        telecom.showCallScreen();
        // Add call opens the dialer to add a call
        telecom.tap("Add call");
        // The dialer intent is the last one PhoneTelecom recorded for other apps, and it must
        // carry add_call_mode set to true.
        Intent dialer = telecom.otherActivities.get(telecom.otherActivities.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dialer.getAction());
        assertTrue(dialer.getBooleanExtra("add_call_mode", false));
        // The call screen is finished first, so a non-null activity afterwards shows that
        // bringToForeground reopened it.
        if (telecom.activity != null) {
            telecom.activity.get().finish();
            telecom.settle();
        }
        telecom.binder.bringToForeground(true);
        telecom.settle();
        assertNotNull(telecom.activity);
        List<Boolean> canAdd = new ArrayList<>();
        // The method reference stores every value the listener gets, so one
        // onCanAddCallChanged(false) must leave exactly one false.
        InCallPresenter.getInstance().addCanAddCallListener(canAdd::add);
        telecom.binder.onCanAddCallChanged(false);
        telecom.settle();
        assertEquals(List.of(false), canAdd);
    }

    @Test
    public void callScreenShowsAfterACallDeclinedOnThePopup() throws Exception {
        telecom = new PhoneTelecom();
        PhoneTelecom.FakeCall ringing = telecom.addCall(Call.STATE_RINGING, "0612345678", null);
        // A ringing call with the keyguard unlocked opens no activity, only the heads-up popup.
        assertNull(telecom.activity);
        telecom.tap("Reject");  // on the heads-up popup
        assertEquals(Call.STATE_DISCONNECTED, ringing.state);
        // After a reject on the popup, a new call that dials and becomes active must still open
        // the full call screen.
        telecom.setState(telecom.addCall(Call.STATE_DIALING, "+81312345678", "Ken Sato"),
                Call.STATE_ACTIVE);
        assertTrue(telecom.screen(), telecom.activity != null
                && telecom.activity.get() instanceof InCallActivity);
    }
}
