/*
 * Covers two overlay windows that the call screen starts from services: the video
 * picture-in-picture window, and the touch-lock window used when the proximity sensor setting is
 * off. Both tests build an active call on the fake Telecom, show the call screen and take the
 * overlay as the last view added to the shadow window manager. Touches are synthetic MotionEvents
 * with explicit down and event times, so the test, not the clock, sets tap and double-tap timing.
 * tearDown clears the video capability property and rebuilds VideoCallFeature so this
 * configuration does not reach later tests.
 */
package com.android.incallui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telecom.Call;
import android.telecom.VideoProfile;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.android.incallui.InCallActivity;
import com.android.incallui.PhoneTelecom;
import com.android.incallui.R;
import com.android.incallui.vt.RecordingVideoProvider;
import com.android.incallui.vt.config.VideoCallFeature;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallWindowServicesTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private PhoneTelecom mTelecom;

    @After
    public void tearDown() throws Exception {
        mTelecom.shutDown();
        ShadowSystemProperties.override("CscFeature_VT_ConfigCapability", "");
        VideoCallFeature.makeFeature();
    }

    /**
     * Overlays are added through the window manager, so the newest one is the last view in its
     * list.
     */
    private View lastWindow() {
        ShadowWindowManagerImpl windowManager =
                Shadow.extract(mApp.getSystemService(WindowManager.class));
        List<View> views = windowManager.getViews();
        return views.get(views.size() - 1);
    }

    private static void touch(View view, int action, long downTime, long eventTime) {
        // Makes an event at (10, 10) with meta state 0 and recycles it after dispatch so it
        // returns to the event pool.
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void videoPipShowsTimerAndTapReturnsToCall() throws Exception {
        // An operator with video picture-in-picture; the user lets the phone draw over other apps.
        ShadowSystemProperties.override("CscFeature_VT_ConfigCapability", "pip_peer");
        // Rebuilds the video feature set so it reads the pip_peer value just set.
        VideoCallFeature.makeFeature();
        ShadowSettings.setCanDrawOverlays(true);
        mTelecom = new PhoneTelecom();
        PhoneTelecom.FakeCall call = new PhoneTelecom.FakeCall("tc@9", "+14155550123", "Ann Lee",
                Call.STATE_ACTIVE);
        // The call_domain extra, a bidirectional video state and a recording video provider
        // together are what make this a video call for the screen.
        call.extras.putInt("call_domain", 2);
        call.videoState = VideoProfile.STATE_BIDIRECTIONAL;
        call.videoProvider = new RecordingVideoProvider().getInterface();
        mTelecom.addCall(call);
        mTelecom.showCallScreen();

        // Leaving the video call screen starts the PiP window.
        mTelecom.activity.pause().stop();
        mTelecom.settle();
        View pip = lastWindow();
        assertTrue(pip.findViewById(R.id.pip_call_time).isShown());

        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart make one tap, which the PiP window answers by starting
        // InCallActivity.
        touch(pip, MotionEvent.ACTION_DOWN, now, now);
        touch(pip, MotionEvent.ACTION_UP, now, now + 50);
        PhoneTelecom.idle();
        Intent screen = shadowOf(mApp).getNextStartedActivity();
        assertEquals(InCallActivity.class.getName(), screen.getComponent().getClassName());
    }

    @Test
    public void lockScreenBlocksTouchesUntilDoubleTap() throws Exception {
        // The user turned the proximity sensor off: the call screen locks itself instead.
        Settings.System.putInt(mApp.getContentResolver(), "proximity_sensor", 0);
        mTelecom = new PhoneTelecom();
        mTelecom.addCall(Call.STATE_ACTIVE, "+14155550123", "Ann Lee");
        mTelecom.showCallScreen();
        // the system gives the call screen's window the focus; then three seconds with no touch
        mTelecom.activity.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        mTelecom.settle();
        // The lock service is taken as the last service the fake Telecom started.
        ServiceController<? extends Service> lock = mTelecom.services.get(
                mTelecom.services.size() - 1);
        assertEquals(LockScreenDuringCall.class, lock.get().getClass());
        View overlay = lastWindow();
        View screenLock = overlay.findViewById(R.id.screen_lock);
        long now = SystemClock.uptimeMillis();
        // One tap alone must not stop the service. A second tap whose down is 150 ms after the
        // first makes a double tap, and then the service stops itself.
        touch(screenLock, MotionEvent.ACTION_DOWN, now, now);
        touch(screenLock, MotionEvent.ACTION_UP, now, now + 50);
        assertTrue(!shadowOf(lock.get()).isStoppedBySelf());
        touch(screenLock, MotionEvent.ACTION_DOWN, now + 150, now + 150);
        touch(screenLock, MotionEvent.ACTION_UP, now + 150, now + 200);
        assertTrue(shadowOf(lock.get()).isStoppedBySelf());
    }
}
