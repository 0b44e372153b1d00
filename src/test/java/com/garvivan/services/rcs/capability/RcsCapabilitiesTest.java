package com.garvivan.services.rcs.capability;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.telecom.Call;

import com.android.incallui.PhoneTelecom;
import com.android.incallui.secrcs.RcsBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** RCS share: a call with a contact whose capabilities include sharing shows the share controls. */
@RunWith(RobolectricTestRunner.class)
public class RcsCapabilitiesTest {

    @Test
    public void shareCapableContactGetsTheShareControlsOnTheCallScreen() throws Exception {
        // An operator with RCS and its enriched calling; the IMS service registered this phone
        // for RCS with shared map and sketch.
        PhoneTelecom.prop("CscFeature_IMS_ConfigRcsFeatures", "RCS_CPR");
        PhoneTelecom.prop("CscFeature_IMS_EnableRCSe", "true");
        PhoneTelecom.setting("system", "ims_rcs_own_features", String.valueOf(
                com.sec.ims.options.Capabilities.FEATURE_ENRICHED_SHARED_MAP
                        | com.sec.ims.options.Capabilities.FEATURE_ENRICHED_SHARED_SKETCH));
        PhoneTelecom.install("ims");

        PhoneTelecom telecom = new PhoneTelecom();
        // the heads-up popup shows the incoming call, which is then answered
        PhoneTelecom.FakeCall call = telecom.addCall(Call.STATE_RINGING, "+14155550123", "Ann Lee");
        telecom.setState(call, Call.STATE_ACTIVE);
        telecom.showCallScreen();
        PhoneTelecom.idle();
        telecom.settle();
        // The call plus (share) button shows; it waits for the contact's capabilities.
        assertFalse(telecom.find("Call plus").isEnabled());
        telecom.rcs("+14155550123", Arrays.asList("gsma.sharedmap", "gsma.sharedsketch"));
        assertTrue(telecom.find("Call plus").isEnabled());

        // An app that is not the phone's own asks for mute: the call stays unmuted; the RCS
        // service's own request mutes it.
        telecom.otherAppBroadcast(new Intent(RcsBroadcastReceiver.ACTION_MUTE_ON));
        assertFalse(telecom.isMuted());
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(RcsBroadcastReceiver.ACTION_MUTE_ON));
        telecom.settle();
        assertTrue(telecom.isMuted());

        // The user leaves the call screen for home, then the contact shares an image: the app
        // brings the call screen back for it.
        telecom.activity.pause().saveInstanceState(new Bundle()).stop();
        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Home");
        home.baseActivity = home.topActivity;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setTasks(List.of(home));
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.sec.rcs.mediatransfer.ish.notification.SHARE_INCOMING"));
        telecom.settle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.samsung.incallui.ACTION_SHOW_CALL_SCREEN".equals(i.getAction())));
        telecom.shutDown();
    }
}
