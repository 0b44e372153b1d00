/*
 * Checks that a ringing call's caller info card shows the caller's newest item, once from the call
 * log and messages and once from an action memo with a thumbnail. Fake content providers answer
 * the card's queries by authority, path and argument, with rows dated relative to the current
 * clock. Each test turns the card on through settings before adding the call. It then idles the
 * main looper five seconds, updates the call with an extra capability so the card queries again,
 * idles another five seconds and reads the card's top item.
 */
package com.android.incallui.callerinfocard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.telecom.Call;
import android.view.View;
import android.widget.TextView;

import com.android.incallui.InCallUIFeature;
import com.android.incallui.PhoneJobsTest;
import com.android.incallui.PhoneTelecom;
import com.android.incallui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Job: the caller info card of a ringing call shows the caller's newest item. */
@RunWith(RobolectricTestRunner.class)
public class CallerInfoCardTest {
    /**
     * One hour in milliseconds; the providers date their rows as offsets back from now in these
     * units.
     */
    private static final long HOUR = 3600_000L;

    /** The call log (a call two days ago) and the messages (one an hour ago) of Ann Lee. */
    public static class LogsAndMessages extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers four lookups chained by id: the call log row for the number, the number's
         * canonical address id 5, the thread 9 for that id, and thread 9's one message. Any other
         * query gets an empty cursor with the projection asked for.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            String path = uri.getPath();
            long now = System.currentTimeMillis();
            MatrixCursor cursor = new MatrixCursor(projection);
            // The logged call is 48 hours old and the message below is 1 hour old, so the message
            // is the newer of the two.
            if (uri.getAuthority().equals("logs") && "+14155550123".equals(args[0])) {
                // Row values are positional, so they must follow the order of the caller's
                // projection; a projection of another width makes addRow throw.
                cursor.addRow(new Object[] {"+14155550123", 60, 1, now - 48 * HOUR, 100});
            } else if (path.startsWith("/canonical-addresses")) {
                cursor.addRow(new Object[] {5L});
            } else if (path.startsWith("/threads") && "5".equals(args[0])) {
                cursor.addRow(new Object[] {9L});
            } else if (path.equals("/conversations/9")) {
                cursor.addRow(new Object[] {1L, "sms", now - HOUR, "See you at six", null, 0,
                        null});
            }
            // An empty cursor rather than null, so an unmatched lookup finds no row instead of
            // failing.
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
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

    /** An action memo that mentions Ann Lee's number, a minute old, and its wide thumbnail. */
    public static class ActionMemos extends LogsAndMessages {
        /**
         * Static because Robolectric creates the provider, not the test; the test must set the
         * file before the call is added, since openFile reads it.
         */
        static File sThumbnail;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            long now = System.currentTimeMillis();
            // Queries on the memo authority get one memo whose text contains the caller's number
            // and whose time is one minute old; the three values follow the asked projection's
            // order.
            if (uri.getAuthority().equals("com.samsung.android.memo")) {
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[] {"Call +14155550123", now - 60_000L, "/memo.spd"});
                return cursor;
            }
            // Every other authority, here the note provider, gets a fixed two-column cursor with
            // the same minute-old time and file path, whatever projection was asked for.
            MatrixCursor cursor = new MatrixCursor(new String[] {"lastmodified", "filepath"});
            cursor.addRow(new Object[] {now - 60_000L, "/memo.spd"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // Every open returns the same read-only PNG whatever the URI, so the card's
                // thumbnail always decodes from the 80 by 40 image the test wrote.
                return ParcelFileDescriptor.open(sThumbnail, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (java.io.FileNotFoundException e) {
                // openFile here declares no checked exception, so a missing thumbnail file is
                // rethrown unchecked; it means sThumbnail was not written first.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Kept in a field so tearDown can shut it down even when an assertion fails; it stays null if
     * the test stopped before creating it.
     */
    private PhoneTelecom telecom;

    @After
    public void tearDown() throws Exception {
        if (telecom != null) {
            telecom.shutDown();
        }
    }

    @Test
    public void ringingCallShowsTheNewestItemOfTheCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The fake providers are registered before the call exists; the same LogsAndMessages class
        // serves both the log and the SMS/MMS authorities and tells them apart by authority and
        // path.
        Robolectric.setupContentProvider(PhoneJobsTest.Contacts.class, "com.android.contacts");
        Robolectric.setupContentProvider(LogsAndMessages.class, "logs");
        Robolectric.setupContentProvider(LogsAndMessages.class, "mms-sms");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.mms");
        // the card is on, and the locked phone shows messages' text
        Settings.System.putInt(app.getContentResolver(), "display_caller_info_card", 1);
        Settings.Secure.putInt(app.getContentResolver(), "lock_screen_show_notifications", 1);
        Settings.Secure.putInt(app.getContentResolver(),
                "lock_screen_allow_private_notifications", 1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);

        telecom = new PhoneTelecom();
        PhoneTelecom.FakeCall call = telecom.addCall(Call.STATE_RINGING, "+14155550123", null);
        telecom.showCallScreen();
        // The card shows its queries' results at the latest after five seconds. (Here the
        // queries answer inside startQuery, before the card holds its request mask, so they wait
        // for those five seconds, and the screen's first state change clears them; the call's
        // next update, here the network's speed-up of its audio, queries again and fills the card.)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        call.moreCapabilities |= Call.Details.CAPABILITY_SPEED_UP_MT_AUDIO;
        telecom.update(call);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        telecom.settle();
        View card = telecom.activity.get().findViewById(R.id.caller_info_card_view);
        // The screen dump is the failure message, so a failing run shows what was on screen.
        assertTrue(telecom.screen(), card != null && card.isShown());
        // The one-hour-old message beats the two-day-old call, so its text is the card's top item.
        assertEquals("See you at six",
                ((TextView) card.findViewById(R.id.top_item_content)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // the thumbnail is decoded and cropped for real
    public void ringingCallShowsTheCallersActionMemoWithAWideThumbnail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PhoneJobsTest.Contacts.class, "com.android.contacts");
        Robolectric.setupContentProvider(ActionMemos.class, "com.samsung.android.memo");
        Robolectric.setupContentProvider(ActionMemos.class, "com.samsung.android.snoteprovider");
        // The thumbnail is written to the app's cache directory and handed to the provider through
        // the static field before any query can open it.
        ActionMemos.sThumbnail = new File(app.getCacheDir(), "thumbnail.png");
        try (FileOutputStream out = new FileOutputStream(ActionMemos.sThumbnail)) {
            // 80 by 40 pixels is wider than tall, the wide case this test covers; the quality
            // value is ignored for lossless PNG.
            Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // a phone with action memos and the memo app
        ShadowSystemProperties.override("SEC_FLOATING_FEATURE_VOICECALL_SUPPORT_ACTION_MEMO",
                "true");
        // Called after the property override above, so the feature set is built with the override
        // in place.
        InCallUIFeature.makeFeature(app);
        PackageInfo snote = new PackageInfo();
        snote.packageName = "com.samsung.android.snote";
        // Installing a package by that name makes the note app visible to the package manager.
        shadowOf(app.getPackageManager()).installPackage(snote);
        Settings.System.putInt(app.getContentResolver(), "display_caller_info_card", 1);

        telecom = new PhoneTelecom();
        PhoneTelecom.FakeCall call = telecom.addCall(Call.STATE_RINGING, "+14155550123", null);
        telecom.showCallScreen();
        // The same two-step wait as the first test: five seconds, a capability update that queries
        // again, five more seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        call.moreCapabilities |= Call.Details.CAPABILITY_SPEED_UP_MT_AUDIO;
        telecom.update(call);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        telecom.settle();
        View card = telecom.activity.get().findViewById(R.id.caller_info_card_view);
        assertTrue(telecom.screen(), card != null && card.isShown());
        // Only the contacts, memo and note providers are registered here, so the memo is the
        // caller's item, and the card shows it by the memo title string rather than by its text.
        assertEquals(app.getString(R.string.caller_info_card_memo_title),
                ((TextView) card.findViewById(R.id.top_item_content)).getText().toString());
    }
}
