/*
 * Checks, under Robolectric, that an active call can be transferred to another device on its line
 * and then to a number the user types. The test first seeds the NSDS provider with one active
 * account (id 3), one line on that account and two devices, and sets the operator properties. It
 * then registers a fake Telecom-side binder through SecInCallService, and that binder records
 * every invoke call with its method name. The test shows the call screen and uses the transfer
 * menu item twice. After each confirm it reads the last recorded Bundle to check the method,
 * msisdn and deviceId that were sent. The provider rows and properties are set before PhoneTelecom
 * is created and before the call is shown.
 */
package com.android.incallui.operator.usa.jansky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telecom.Call;
import android.widget.ListView;
import android.widget.TextView;

import com.android.incallui.InCallUIFeature;
import com.android.incallui.OnScreen;
import com.android.incallui.PhoneTelecom;
import com.android.incallui.R;
import com.android.incallui.service.SecInCallService;
import com.android.server.telecom.ISecInCallInterface;
import com.samsung.nsds.provider.NsdsProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * USA (T-Mobile lines on several devices): the call is transferred to another device of its line,
 * or to a number the user types.
 */
@RunWith(RobolectricTestRunner.class)
public class JanskyTransferTest {
    private PhoneTelecom mTelecom;

    @After
    public void tearDown() throws Exception {
        mTelecom.shutDown();
    }

    @Test
    public void callTransferredToLineDeviceOrTypedNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the line provider of the NSDS app, as it is after a sync with the operator's server:
        // the call's line 12065550111 is on this phone and on a tablet
        Robolectric.setupContentProvider(NsdsProvider.class, JanskyContract.PROVIDER_NAME);
        ContentValues values = new ContentValues();
        // Turns the NSDS service on with an update through the service-status URI, not an insert.
        values.put("nsds_service_status", "1");
        app.getContentResolver().update(JanskyContract.Devices.buildNsdsServiceStatusUri(),
                values, null, null);
        values = new ContentValues();
        // Account id 3 is the key that ties the line and both devices below to one account through
        // their account_id columns.
        values.put("_id", 3);
        values.put("is_active", 1);
        app.getContentResolver().insert(JanskyContract.Accounts.CONTENT_URI, values);
        values = new ContentValues();
        values.put("msisdn", "12065550111");
        values.put("status", 1);
        values.put("is_native", 0);
        // The call card is expected to show this friendly name for a call whose linemsisdn extra
        // is 12065550111.
        values.put("friendly_name", "Work");
        values.put("account_id", 3);
        app.getContentResolver().insert(JanskyContract.Lines.CONTENT_URI, values);
        // Each row is {device_uid, device_name, is_local}. The local "own" row stands for this
        // phone, and the later check expects the non-local Tablet at position 0 of the device
        // list.
        for (String[] device : new String[][] {{"tab-1", "Tablet", "0"}, {"own", "Phone", "1"}}) {
            values = new ContentValues();
            values.put("device_uid", device[0]);
            values.put("device_name", device[1]);
            values.put("is_local", device[2]);
            values.put("account_id", 3);
            app.getContentResolver().insert(JanskyContract.Devices.CONTENT_URI, values);
        }
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        // An operator whose lines can be used on several devices (Jansky)
        ShadowSystemProperties.override("CscFeature_IMS_ConfigMdmnType", "Jansky");
        InCallUIFeature.makeFeature(app, "TMB", false);
        mTelecom = new PhoneTelecom();
        // Telecom's own channel for what the standard in-call adapter lacks
        List<Bundle> asked = new ArrayList<>();
        // Fake Telecom side: it tags each request Bundle with its method name under the "method"
        // key and keeps it, so the test can read the latest request after each confirm. The UI
        // gets an empty Bundle back.
        ISecInCallInterface telecomSide = new ISecInCallInterface.Stub() {
            @Override
            public Bundle invoke(String method, Bundle data) {
                data.putString("method", method);
                asked.add(data);
                return new Bundle();
            }
        };
        Bundle adapter = new Bundle();
        adapter.putBinder("secInCallAdapter", telecomSide.asBinder());
        // Binds SecInCallService and gives it the fake binder under the "secInCallAdapter" key.
        // From here on, the in-call UI's requests to Telecom land in asked.
        ISecInCallInterface.Stub.asInterface(Robolectric.buildService(SecInCallService.class)
                .create().get().onBind(new Intent())).invoke("setSecInCallAdapter", adapter);
        PhoneTelecom.FakeCall call = new PhoneTelecom.FakeCall("tc@1", "+12125550123", "Ann Lee",
                Call.STATE_ACTIVE);
        // Links the call to the seeded line; this value is expected back as msisdn when the call
        // is transferred to a device.
        call.extras.putString("linemsisdn", "12065550111");
        mTelecom.addCall(call);
        mTelecom.showCallScreen();
        PhoneTelecom.idle();  // the call screen sets up its menu
        mTelecom.settle();

        // the call card shows the line the call is on
        OnScreen.assertWithin(mTelecom.find("Work"),
                mTelecom.activity.get().findViewById(R.id.callInfoContainer));
        assertTrue(mTelecom.screen(), mTelecom.menuItem("Transfer call"));
        // The transfer menu item opens JanskyTransferManager, and that activity shows the dialog
        // read next.
        assertTrue(mTelecom.screen(), mTelecom.activity.get() instanceof JanskyTransferManager);
        AlertDialog transfer = (AlertDialog) ShadowDialog.getLatestDialog();
        // Telecom updates the call's details while the user picks: the dialog stays for the call
        call.moreCapabilities |= Call.Details.CAPABILITY_SUPPORT_DEFLECT;
        // Pushes a details change while the dialog is open, to check that an update alone does not
        // dismiss it.
        mTelecom.update(call);
        assertTrue(mTelecom.screen(), transfer.isShowing());
        ListView devices = transfer.findViewById(R.id.device_list);
        assertEquals(mTelecom.screen(), "Tablet", devices.getAdapter().getItem(0));
        // Selects the first device (Tablet) before confirming, so the request should carry
        // deviceId tab-1 and the line's msisdn.
        devices.getChildAt(0).performClick();
        transfer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mTelecom.settle();
        // Only the newest recorded request is checked; earlier entries in asked are not examined.
        Bundle request = asked.get(asked.size() - 1);
        assertEquals("requestJanskyTransfer", request.getString("method"));
        assertEquals("12065550111", request.getString("msisdn"));
        assertEquals("tab-1", request.getString("deviceId"));

        assertTrue(mTelecom.screen(), mTelecom.menuItem("Transfer call"));
        transfer = (AlertDialog) ShadowDialog.getLatestDialog();
        // Switches the dialog to the typed-number option. The typed text then replaces the line's
        // msisdn in the request, and deviceId is not checked.
        transfer.findViewById(R.id.input_radio).performClick();
        ((TextView) transfer.findViewById(R.id.transfer_number)).setText("+12065550100");
        transfer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mTelecom.settle();
        request = asked.get(asked.size() - 1);
        assertEquals("requestJanskyTransfer", request.getString("method"));
        assertEquals("+12065550100", request.getString("msisdn"));
    }
}
