/*
 * Checks that a call held on another device of the same line is announced in a popup window, and
 * that pulling it asks IMS to transfer the call here. The test feeds a dialog event into
 * ImsManager and runs RemoteCallIntentService directly. It then starts the RemoteCallPopupService
 * that the intent service asked for and takes the newest window from the shadow window manager.
 * Tapping the pull button is expected to record one transfer request made of the remote number and
 * the dialog id.
 */
package com.android.incallui.remotecall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.incallui.PhoneTelecom;
import com.android.incallui.R;
import com.sec.ims.Dialog;
import com.sec.ims.DialogEvent;
import com.sec.ims.ImsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteCallPullTest {

    @Test
    public void callOnAnotherDeviceShowsAndPullTransfersIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The network reports a call with Ann Lee on another device of this line.
        ImsManager.notifyDialogEvent(new DialogEvent("+14155550100", List.of(new Dialog(
                "dialog-1", "device-2", "sip-1", "local", "remote", "tel:+14155550123",
                "tel:+14155550100", "Ann Lee", "+14155550123", "Me", 1, 0, 1, 1, 2, 0, true,
                false))));
        // Called on the test thread with an empty intent; it handles the event queued above and is
        // expected to start the popup service.
        new RemoteCallIntentService().onHandleIntent(new Intent());
        PhoneTelecom.idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RemoteCallPopupService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start request, so the test creates the service and delivers
        // its start command itself.
        Robolectric.buildService(RemoteCallPopupService.class, started).create()
                .startCommand(0, 1);
        PhoneTelecom.idle();
        ShadowWindowManagerImpl windowManager =
                Shadow.extract(app.getSystemService(WindowManager.class));
        List<View> views = windowManager.getViews();
        View popup = views.get(views.size() - 1);
        // The name field is expected to show the remote number, not the display name carried in
        // the event.
        assertEquals("+14155550123",
                ((TextView) popup.findViewById(R.id.name)).getText().toString());

        popup.findViewById(R.id.popup_remotecall_pull).performClick();
        PhoneTelecom.idle();
        assertEquals(List.of("+14155550123 dialog-1"), ImsManager.getTransferRequests());
    }
}
