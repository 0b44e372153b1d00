/*
 * Drives the call popup window that a ringing call brings up when the call_popup setting is 1. It
 * covers reject, reject with a message, accept, mute, speaker, end and full screen. popup() checks
 * that a SecCallPopupService was started, runs pending work and returns the newest window. tap()
 * touches a button in that window and lets the fake Telecom settle before the call state is
 * checked. One popup is reused for the accept, mute, speaker and end taps, and a fresh one is
 * fetched after each new ringing call.
 */
package com.android.incallui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.provider.Settings;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.view.View;
import android.view.WindowManager;

import com.android.incallui.InCallActivity;
import com.android.incallui.PhoneTelecom;
import com.android.incallui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SecCallPopupServiceTest {
    private PhoneTelecom mTelecom;

    @After
    public void tearDown() throws Exception {
        mTelecom.shutDown();
    }

    /** The popup that the ringing call started. */
    private View popup() {
        Application app = RuntimeEnvironment.getApplication();
        boolean started = false;
        // Any started service of this type satisfies the check; the whole list is scanned instead
        // of only its last entry.
        for (ServiceController<? extends Service> service : mTelecom.services) {
            started |= service.get() instanceof SecCallPopupService;
        }
        assertTrue(started);
        PhoneTelecom.idle();
        ShadowWindowManagerImpl windowManager =
                Shadow.extract(app.getSystemService(WindowManager.class));
        List<View> views = windowManager.getViews();
        return views.get(views.size() - 1);
    }

    private void tap(View popup, int id) {
        View button = popup.findViewById(id);
        assertTrue(button.isShown());
        PhoneTelecom.touch(button);
        // Settling after the touch lets the resulting call-state change reach the fake call before
        // the caller asserts on it.
        mTelecom.settle();
    }

    @Test
    public void popupActsOnTheCall() throws Exception {
        // The user keeps the popup during calls.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "call_popup", 1);
        mTelecom = new PhoneTelecom();
        PhoneTelecom.FakeCall first = mTelecom.addCall(Call.STATE_RINGING, "+14155550123", "Ann Lee");
        View popup = popup();
        tap(popup, R.id.popup_call_reject);
        assertEquals(Call.STATE_DISCONNECTED, first.state);

        PhoneTelecom.FakeCall second = mTelecom.addCall(Call.STATE_RINGING, "+14155550126", "Di Fox");
        tap(popup(), R.id.reject_with_message_button);
        // Reject-with-message opens a list of quick replies, and tapping one sets the fake call's
        // rejectMessage to that text.
        mTelecom.tapItem("I'll call you right back.");
        assertEquals("I'll call you right back.", second.rejectMessage);

        PhoneTelecom.FakeCall call = mTelecom.addCall(Call.STATE_RINGING, "+14155550124", "Bob Roe");
        popup = popup();
        tap(popup, R.id.popup_call_accept);
        assertEquals(Call.STATE_ACTIVE, call.state);
        tap(popup, R.id.popup_call_mute);
        assertTrue(mTelecom.isMuted());
        tap(popup, R.id.popup_call_speaker);
        assertEquals(CallAudioState.ROUTE_SPEAKER, mTelecom.getAudioRoute());
        tap(popup, R.id.popup_call_end);
        assertEquals(Call.STATE_DISCONNECTED, call.state);

        mTelecom.addCall(Call.STATE_RINGING, "+14155550125", "Cy Doe");
        popup = popup();
        // No call screen activity exists yet; the full-screen button is what brings up
        // InCallActivity.
        assertNull(mTelecom.activity);
        tap(popup, R.id.popup_call_full_screen);
        assertEquals(InCallActivity.class, mTelecom.activity.get().getClass());
    }
}
