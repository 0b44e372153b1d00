/*
 * Sets up a China-configured phone with service objects bound for number location and number
 * marks, plus a reminder activity. It then checks three things in one call sequence: the location
 * shown on a ringing call, the reminder intent sent from the notification of a call rejected with
 * a message, and the mark label on a call from a marked number. All settings and bindings are made
 * before PhoneTelecom is created, so they exist when the first call arrives.
 */
package com.android.incallui.operator.chn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telecom.Call;

import com.android.incallui.InCallUIFeature;
import com.android.incallui.PhoneTelecom;
import com.android.incallui.R;
import com.bst.spamcall.numbermark.GetNumInfoService;
import com.meltabex.phonenumberlocatorservice.location.PhoneNumberLocatorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * China: the caller's number location on the incoming call, a reminder after a reject, the mark
 * that users gave a number.
 */
@RunWith(RobolectricTestRunner.class)
public class ChnOperatorTest {
    private PhoneTelecom mTelecom;

    @After
    public void tearDown() throws Exception {
        mTelecom.shutDown();
    }

    /**
     * Registers a PackageInfo that carries only the package name with Robolectric's package
     * manager, so lookups of that package find it installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void numberLocationReminderAfterRejectAndSpamMark() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A China phone with the number locator app (which knows 138 0013 numbers are from
        // Beijing) and the reminder app; the user has number locations on.
        install("com.meltabex.phonenumberlocatorservice");
        PhoneNumberLocatorService locator = new PhoneNumberLocatorService();
        // The ringing number +8613800138000, after its 86 country code, begins with 1380013, the
        // prefix mapped here.
        locator.put("1380013", "Beijing");
        // Any bindService to this component in the app is answered with the locator object.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(
                "com.meltabex.phonenumberlocatorservice",
                "com.meltabex.phonenumberlocatorservice.location.PhoneNumberLocatorService"),
                locator);
        ComponentName reminder = new ComponentName("com.samsung.android.app.sreminder",
                "com.samsung.android.app.sreminder.cardproviders.mycard.activity.MyCardReminderActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(reminder);
        // The reminder activity is registered for the CREATE_REMINDER action, so an intent with
        // that action resolves to it.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(reminder,
                new IntentFilter("com.samsung.android.app.sreminder.intent.action.CREATE_REMINDER"));
        // ... and the number-mark app, where users marked another number as a scam
        GetNumInfoService marks = new GetNumInfoService();
        marks.mark("+8613900139000", "Scam", 54);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(
                "com.bst.spamcall", "com.bst.spamcall.numbermark.GetNumInfoService"), marks);
        Settings.Global.putInt(app.getContentResolver(), "spam_call_enable", 1);
        ShadowSystemProperties.override("CscFeature_VoiceCall_ConfigOpStyleForSpamCall", "DELAYEDRING");
        ShadowSystemProperties.override("CscFeature_VoiceCall_ConfigOpStyleForRoaming", "PNL");
        InCallUIFeature.makeFeature(app, "CHN", false);
        Settings.System.putInt(app.getContentResolver(), "number_region_activation_preference", 1);

        mTelecom = new PhoneTelecom();
        PhoneTelecom.FakeCall call = mTelecom.addCall(Call.STATE_RINGING, "+8613800138000", null);
        // The screen() text is the failure message, so a missing location prints what the call
        // screen showed.
        assertTrue(mTelecom.screen(), mTelecom.find("Beijing") != null);

        // rejected with a message: the rejected-call notification offers a reminder to call back
        mTelecom.tap("reject_with_message_button");
        mTelecom.tapItem("I'll call you right back.");
        assertEquals(Call.STATE_DISCONNECTED, call.state);
        PhoneTelecom.idle();
        // Keeps the last notification with exactly two actions, whose second action is the
        // reminder offer; if none has two, rejected stays null and the send below throws.
        Notification rejected = null;
        for (Notification n : mTelecom.notifications()) {
            rejected = n.actions != null && n.actions.length == 2 ? n : rejected;
        }
        rejected.actions[1].actionIntent.send();
        mTelecom.settle();
        // The newest entry of otherActivities is the intent that the notification action started
        // outside this app.
        Intent created = mTelecom.otherActivities.get(mTelecom.otherActivities.size() - 1);
        assertEquals("com.samsung.android.app.sreminder.intent.action.CREATE_REMINDER",
                created.getAction());
        assertEquals("+8613800138000", created.getStringExtra("EXTRA_PHONE_NUMBER"));

        // a call from the marked number is labelled with its mark
        mTelecom.addCall(Call.STATE_RINGING, "+8613900139000", null);
        // The expected label is spam_call_type_and_count formatted with the scam report label and
        // a count of 1.
        assertTrue(mTelecom.screen(), mTelecom.find(app.getString(R.string.spam_call_type_and_count,
                app.getString(R.string.spam_call_report_dialog_scam), 1)) != null);
    }
}
