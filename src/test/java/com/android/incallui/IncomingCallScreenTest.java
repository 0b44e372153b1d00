/*
 * Checks the full-screen incoming-call UI in a phone-sized portrait configuration. Answer and
 * decline are driven by firing the slide widget's trigger events directly, and layout is checked
 * against the window bounds with OnScreen. The first test locks the keyguard so a ringing call
 * opens the call screen itself. The second leaves it unlocked: it accepts from the heads-up popup,
 * and a later video call then rings over the open call screen. Each trigger is followed by settle,
 * so the fake calls hold the state that Telecom applied before they are asserted.
 */
package com.android.incallui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.telecom.Call;
import android.telecom.VideoProfile;
import android.view.View;

import com.android.incallui.widget.incomingwidget.IncomingCallImageWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job: the incoming call screen answers and declines. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallScreenTest {
    private PhoneTelecom telecom;

    @After
    public void tearDown() throws Exception {
        if (telecom != null) {
            telecom.shutDown();
        }
    }

    /**
     * Fires the widget's trigger rather than simulating a slide gesture, then settles so the
     * answer or reject reaches the fake call. If there is no activity or widget, it fails with a
     * dump of the screen.
     */
    private static void trigger(PhoneTelecom telecom, int handle) {
        assertNotNull(telecom.screen(), telecom.activity);
        IncomingCallImageWidget widget =
                telecom.activity.get().findViewById(R.id.incomingCallImageWidget);
        assertNotNull(telecom.screen(), widget);
        widget.dispatchTriggerEvent(handle);
        telecom.settle();
    }

    /** The phone is locked, so a ringing call gets the full call screen, not the popup. */
    private static void lockScreen() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class))
                .setKeyguardLocked(true);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    public void answerAndDecline() throws Exception {
        // Must run before PhoneTelecom is built and the call rings, so the app sees a locked phone
        // when it picks which screen to show.
        lockScreen();
        telecom = new PhoneTelecom();
        PhoneTelecom.FakeCall first = telecom.addCall(Call.STATE_RINGING, "+14155550123", "Ann Lee");
        telecom.showCallScreen();
        assertTrue("the incoming call screen opens\n" + telecom.screen(),
                telecom.activity != null && telecom.activity.get() instanceof InCallActivity);
        // the caller, the slide widget's answer and decline sides and Send message, with no call
        // buttons over them
        OnScreen.assertInWindow(telecom.find("Ann Lee"));
        View answer = telecom.find(telecom.context.getString(R.string.description_target_answer) + ". "
                + telecom.context.getString(R.string.slide_right_to_answer_content_description));
        View decline = telecom.find(telecom.context.getString(R.string.description_target_decline) + ". "
                + telecom.context.getString(R.string.slide_left_to_reject_content_description));
        OnScreen.assertInWindow(answer);
        OnScreen.assertInWindow(decline);
        // Both targets are compared in window coordinates. The answer target's right edge must be
        // at or left of where decline starts, so the two don't overlap across the width.
        int[] answerAt = new int[2];
        int[] declineAt = new int[2];
        answer.getLocationInWindow(answerAt);
        decline.getLocationInWindow(declineAt);
        assertTrue(telecom.screen(), answerAt[0] + answer.getWidth() <= declineAt[0]);
        OnScreen.assertInWindow(telecom.find("Send message"));
        // Mute is one of the in-call buttons, so finding none shows that no call buttons are drawn
        // over the ringing screen.
        assertNull(telecom.screen(), telecom.find("Mute"));
        // Here the left handle answers and the right handle declines.
        trigger(telecom, IncomingCallImageWidget.OnTriggerListener.LEFT_HANDLE);
        assertEquals(Call.STATE_ACTIVE, first.state);

        // The first call is ended so the second ringing call is the only call, and its answer UI
        // shows on the screen.
        telecom.setState(first, Call.STATE_DISCONNECTED);
        PhoneTelecom.FakeCall second = telecom.addCall(Call.STATE_RINGING, "+14155550199", "Bo Chen");
        telecom.showCallScreen();
        trigger(telecom, IncomingCallImageWidget.OnTriggerListener.RIGHT_HANDLE);
        assertEquals(Call.STATE_DISCONNECTED, second.state);
        // A plain decline through the widget sends no reject message.
        assertEquals(null, second.rejectMessage);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    public void videoCallRingsOverTheCallScreen() throws Exception {
        telecom = new PhoneTelecom();
        PhoneTelecom.FakeCall first = telecom.addCall(Call.STATE_RINGING, "+14155550123", "Ann Lee");
        telecom.tap("Accept");  // on the heads-up popup, which opens the call screen
        telecom.setState(first, Call.STATE_DISCONNECTED);
        // the call screen, with its video metrics, shows the video call's answer screen
        PhoneTelecom.FakeCall video = telecom.addCall(Call.STATE_RINGING, "+12125550199", "Bo Chen",
                true, false);
        // The video call rings while the call screen is open. Its answer screen must show the
        // caller and the Hide me option fully inside the window.
        OnScreen.assertInWindow(telecom.find("Bo Chen"));
        OnScreen.assertInWindow(telecom.find("Hide me"));
        trigger(telecom, IncomingCallImageWidget.OnTriggerListener.LEFT_HANDLE);
        assertEquals(Call.STATE_ACTIVE, video.state);
        // The left handle accepts with bidirectional video, not audio only.
        assertEquals(VideoProfile.STATE_BIDIRECTIONAL, video.videoState);
    }
}
