package com.android.incallui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.telecom.Call;
import android.telecom.VideoProfile;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.android.incallui.InCallActivity;
import com.android.incallui.PhoneTelecom;
import com.android.incallui.R;
import com.android.incallui.vt.RecordingVideoProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallWindowServicesTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private PhoneTelecom mTelecom;

    @After
    public void tearDown() throws Exception {
        mTelecom.shutDown();
    }

    private View lastWindow() {
        ShadowWindowManagerImpl windowManager =
                Shadow.extract(mApp.getSystemService(WindowManager.class));
        List<View> views = windowManager.getViews();
        return views.get(views.size() - 1);
    }

    private static void touch(View view, int action, long downTime, long eventTime) {
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void videoPipShowsTimerAndTapReturnsToCall() throws Exception {
        mTelecom = new PhoneTelecom();
        mTelecom.startsActivities = false;
        mTelecom.addCall(Call.STATE_ACTIVE, "+14155550123", "Ann Lee",
                VideoProfile.STATE_BIDIRECTIONAL, new RecordingVideoProvider().getInterface());
        Robolectric.buildService(VideoPipService.class).create().startCommand(0, 1);
        PhoneTelecom.idle();
        View pip = lastWindow();
        assertTrue(pip.findViewById(R.id.pip_call_time).isShown());

        while (shadowOf(mApp).getNextStartedActivity() != null) {
            // Only the screen that the tap starts counts.
        }
        long now = SystemClock.uptimeMillis();
        touch(pip, MotionEvent.ACTION_DOWN, now, now);
        touch(pip, MotionEvent.ACTION_UP, now, now + 50);
        PhoneTelecom.idle();
        Intent screen = shadowOf(mApp).getNextStartedActivity();
        assertEquals(InCallActivity.class.getName(), screen.getComponent().getClassName());
    }

    @Test
    public void lockScreenBlocksTouchesUntilDoubleTap() throws Exception {
        mTelecom = new PhoneTelecom();
        mTelecom.addCall(Call.STATE_ACTIVE, "+14155550123", "Ann Lee");
        ServiceController<LockScreenDuringCall> lock =
                Robolectric.buildService(LockScreenDuringCall.class).create();
        View overlay = lastWindow();
        View screenLock = overlay.findViewById(R.id.screen_lock);
        long now = SystemClock.uptimeMillis();
        touch(screenLock, MotionEvent.ACTION_DOWN, now, now);
        touch(screenLock, MotionEvent.ACTION_UP, now, now + 50);
        assertTrue(!shadowOf(lock.get()).isStoppedBySelf());
        touch(screenLock, MotionEvent.ACTION_DOWN, now + 150, now + 150);
        touch(screenLock, MotionEvent.ACTION_UP, now + 150, now + 200);
        assertTrue(shadowOf(lock.get()).isStoppedBySelf());
    }
}
