package com.android.incallui.callerinfocard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telecom.Call;
import android.view.View;
import android.widget.TextView;

import com.android.incallui.PhoneJobsTest;
import com.android.incallui.PhoneTelecom;
import com.android.incallui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import java.time.Duration;

/** Job: the caller info card of a ringing call shows the caller's newest item. */
@RunWith(RobolectricTestRunner.class)
public class CallerInfoCardTest {
    private static final long HOUR = 3600_000L;

    /** The call log (a call two days ago) and the messages (one an hour ago) of Ann Lee. */
    public static class LogsAndMessages extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            String path = uri.getPath();
            long now = System.currentTimeMillis();
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getAuthority().equals("logs") && "+14155550123".equals(args[0])) {
                cursor.addRow(new Object[] {"+14155550123", 60, 1, now - 48 * HOUR, 100});
            } else if (path.startsWith("/canonical-addresses")) {
                cursor.addRow(new Object[] {5L});
            } else if (path.startsWith("/threads") && "5".equals(args[0])) {
                cursor.addRow(new Object[] {9L});
            } else if (path.equals("/conversations/9")) {
                cursor.addRow(new Object[] {1L, "sms", now - HOUR, "See you at six", null, 0,
                        null});
            }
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
        assertTrue(telecom.screen(), card != null && card.isShown());
        assertEquals("See you at six",
                ((TextView) card.findViewById(R.id.top_item_content)).getText().toString());
    }
}
