/*
 * Robolectric tests for the SDK's activities: ACS code entry, the country picker, SMS number entry
 * and the Play services update screen. Each test builds an activity, works its views by id and
 * advances the main looper when timers or posted callbacks matter. Results are read through
 * ShadowActivity as a result code and result intent, or through a Messenger for the update screen.
 * setUpSdk runs before every test so each activity finds the SDK set up and the SMS and
 * phone-state permissions granted.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.sdk.enhancedfeatures.R;
import com.andraskindler.quickscroll.TwLangIndexScrollView;
import com.android.incallui.coreapps.EFController;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {

    /** The screens open once the app has set up the SDK and granted its SMS permissions. */
    @Before
    public void setUpSdk() {
        // Called only for its effect of setting up the SDK; the return value is not used.
        EFController.getEnhancedFeatures();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void acsScreenReturnsFourCharacterCodeAndOffersResendAfterCountdown() {
        // setup() takes the activity through create, start and resume, so its views exist and its
        // timers are posted.
        Activity acs = Robolectric.buildActivity(AcsAuthenticatorActivity.class, new Intent()).setup().get();
        TextView ok = acs.findViewById(R.id.button_right);
        // OK stays disabled until a code is entered; the four characters "1234" enable it.
        assertFalse(ok.isEnabled());
        ((EditText) acs.findViewById(R.id.acs_code)).setText("1234");
        assertTrue(ok.isEnabled());

        assertFalse(acs.findViewById(R.id.resend_acs).isEnabled());
        // Advancing the main looper by 61 seconds runs every countdown tick posted in that span.
        // The label must then read 00:00, and resend must be enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("00:00", ((TextView) acs.findViewById(R.id.regi_countdown)).getText().toString());
        assertTrue(acs.findViewById(R.id.resend_acs).isEnabled());

        // The click finishes the screen with RESULT_OK and puts the typed code in the result
        // intent under EXTRA_ACS_CODE.
        ok.performClick();
        ShadowActivity shadow = shadowOf(acs);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("1234", shadow.getResultIntent().getStringExtra(AcsAuthenticatorActivity.EXTRA_ACS_CODE));
    }

    @Test
    public void countryScreenSearchesJumpsByIndexAndReturnsTheCountry() {
        CountryActivity country = Robolectric.buildActivity(CountryActivity.class, new Intent()).setup().get();
        ListView list = country.findViewById(R.id.list);
        // With no search entered, the list holds 244 countries.
        assertEquals(244, list.getAdapter().getCount());

        TwLangIndexScrollView index = country.findViewById(R.id.country_scrollview);
        // Measuring and laying out the window gives the index a real size, which the drawing and
        // the touch coordinates below depend on.
        country.getWindow().getDecorView().measure(1080, 1920);
        country.getWindow().getDecorView().layout(0, 0, 1080, 1920);
        // The index lays out its letters when drawn; a letter low on it jumps down the list.
        index.draw(new Canvas(Bitmap.createBitmap(index.getWidth(), index.getHeight(), Bitmap.Config.ARGB_8888)));
        // The same uptime serves as the down time and the event time of a single ACTION_DOWN.
        long now = SystemClock.uptimeMillis();
        // The touch lands 30 pixels in from the index's bottom-right corner, on a letter near its
        // end.
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                index.getWidth() - 30, index.getHeight() - 30, 0));
        // The selection moved off the first item, so the touch scrolled the list.
        assertTrue(list.getSelectedItemPosition() > 0);

        // +82 is in the codes of the Cook Islands (682), Korea (82) and Montenegro (382).
        ((TwSearchView) country.findViewById(R.id.editCountrySearch)).setQuery("+82", false);
        // The search narrows the list to the three countries whose codes contain 82.
        assertEquals(3, list.getAdapter().getCount());
        // The list is laid out again so that getChildAt(1), the second match, exists as a view to
        // click.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // Clicking position 1 returns "KR" as PARAMS_COUNTRY_NAME, so Korea is the second of the
        // three matches.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(country).getResultCode());
        assertEquals("KR", shadowOf(country).getResultIntent().getStringExtra("PARAMS_COUNTRY_NAME"));
    }

    @Test
    public void smsScreenTakesTheNumberAndOpensTheCountryList() {
        Activity sms = Robolectric.buildActivity(SmsAuthenticatorActivity.class, new Intent()).setup().get();
        ((EditText) sms.findViewById(R.id.phoneNo2)).setText("4155550123");
        // The view with id conutry_calling_code opens the country picker.
        sms.findViewById(R.id.conutry_calling_code).performClick();
        // getNextStartedActivity takes the intent the click started, and its component must be
        // CountryActivity.
        Intent next = shadowOf(sms).getNextStartedActivity();
        assertEquals(CountryActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void smsScreenShowsTheCountryOfTheSimAndOffersVerify() {
        // The phone's SIM, as the SDK reads it (through the context it was set up with).
        TelephonyManager tm = CommonApplication.getContext().getSystemService(TelephonyManager.class);
        // The SIM is marked ready once. Each loop pass then sets the operator before building a
        // new activity, because the label is read when the activity is set up.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        for (String[] sim : new String[][] {{"21407", "Spain (+34)"}, {"311480", "United States (+1)"}}) {
            shadowOf(tm).setSimOperator(sim[0]);
            Activity sms = Robolectric.buildActivity(SmsAuthenticatorActivity.class, new Intent()).setup().get();
            // Each pair is an operator string and the label the screen must show for it.
            assertEquals(sim[1], ((TextView) sms.findViewById(R.id.conutry_calling_code)).getText().toString());
            ((EditText) sms.findViewById(R.id.phoneNo2)).setText("612345678");
            // sim[0] is the failure message, naming which pair failed.
            assertTrue(sim[0], sms.findViewById(R.id.button_right).isEnabled());
            // The left button of this screen reads "Cancel".
            assertEquals("Cancel", ((TextView) sms.findViewById(R.id.button_left)).getText().toString());
        }
    }

    @Test
    public void playServiceUpdateReportsMissingServicesAndCloses() {
        // A one-element array lets the anonymous handler store the message for the test method to
        // read.
        Message[] result = new Message[1];
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because Looper recycles the original once handleMessage
                // returns.
                result[0] = Message.obtain(msg);
            }
        });
        // Only create() runs, since the error dialog is already showing after onCreate.
        ActivityController<PlayServiceUpdateActivity> update = Robolectric.buildActivity(
                PlayServiceUpdateActivity.class, new Intent().putExtra("extra_cb_handler", messenger)).create();
        // No Play services here: the error dialog offers no fix, and cancelling it reports failure.
        ShadowDialog.getLatestDialog().cancel();
        // Idling the main looper delivers the message the activity sent through the Messenger.
        shadowOf(Looper.getMainLooper()).idle();
        // The callback message has what 105 and arg1 RESULT_FAILED, and the activity is finishing.
        assertEquals(105, result[0].what);
        assertEquals(PlayServiceUpdateActivity.RESULT_FAILED, result[0].arg1);
        assertTrue(update.get().isFinishing());
    }
}
