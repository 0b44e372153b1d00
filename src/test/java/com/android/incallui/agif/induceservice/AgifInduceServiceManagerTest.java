/*
 * Tests the sticker tip notifications of the AgifInduceServiceManager singleton, reading the tip
 * posted under notification id 1121 back from Robolectric's notification shadow. The first test
 * checks the tip after a rejected call, after ten outgoing calls (which also leave two alarms
 * scheduled), and after the alarm action is broadcast. The second test sends the tip's tap action
 * and expects the profile screen to start. A broadcast reaches its receiver only once the main
 * looper is idled.
 */
package com.android.incallui.agif.induceservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.incallui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgifInduceServiceManagerTest {

    /**
     * Applies the tip's content view into a throwaway FrameLayout parent and reads its title; this
     * throws if nothing is posted under 1121.
     */
    private static String tipTitle(Application app) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification tip = shadowOf(manager).getNotification(1121);
        // The tip shows its own view.
        View shown = tip.contentView.apply(app, new FrameLayout(app));
        return ((TextView) shown.findViewById(R.id.agif_induce_notification_title)).getText().toString();
    }

    @Test
    public void postsStickerTipsOnRejectTenthOutgoingCallAndAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        // The singleton's counts carry over between the calls below within the test.
        AgifInduceServiceManager manager = AgifInduceServiceManager.getInstance();

        manager.onRejectCall();
        assertEquals(app.getString(R.string.agif_induce_notification_get_more_stickers_title), tipTitle(app));

        // Ten outgoing calls are what bring up the second tip.
        for (int i = 0; i < 10; i++) {
            manager.onOutgoingCall();
        }
        assertEquals(app.getString(R.string.agif_induce_notification_brighten_up_your_call_with_a_sticker_title),
                tipTitle(app));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Two alarms are scheduled by this point.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        Intent alarm = new Intent("com.samsung.android.incallui.Action.NOTIFY_SAY_MORE_WITH_ASTICKER");
        // Setting the class makes the broadcast explicit, so it goes to the receiver.
        alarm.setClass(app, AgifInduceServiceManager.AgifInduceAlarmReceiver.class);
        app.sendBroadcast(alarm);
        // Delivers the queued broadcast before the tip is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.agif_induce_notification_say_more_with_a_sticker_title), tipTitle(app));
    }

    @Test
    public void tappingTheMoreStickersTipOpensTheProfileScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent tap = new Intent("com.samsung.android.incallui.Action.ON_NOTIFY_WANT_TO_SEND_MORE_STICKERS");
        tap.setClass(app, AgifInduceServiceManager.AgifInduceAlarmReceiver.class);
        app.sendBroadcast(tap);
        shadowOf(Looper.getMainLooper()).idle();
        // The tap must start the profile activity, found here by its class name.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.samsung.contacts.detail.ShowMyProfileActivity", started.getComponent().getClassName());
    }
}
