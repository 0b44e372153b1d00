package com.android.incallui.operator.usa.jansky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telecom.Call;
import android.widget.TextView;

import com.android.incallui.InCallUIFeature;
import com.android.incallui.PhoneTelecom;
import com.android.incallui.R;
import com.android.incallui.service.SecInCallService;
import com.android.server.telecom.ISecInCallInterface;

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

/** USA (T-Mobile lines on several devices): the call is transferred to a number the user types. */
@RunWith(RobolectricTestRunner.class)
public class JanskyTransferTest {
    private PhoneTelecom mTelecom;

    @After
    public void tearDown() throws Exception {
        mTelecom.shutDown();
    }

    @Test
    public void callTransferredToTypedNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        // An operator whose lines can be used on several devices (Jansky)
        ShadowSystemProperties.override("CscFeature_IMS_ConfigMdmnType", "Jansky");
        InCallUIFeature.makeFeature(app, "TMB", false);
        mTelecom = new PhoneTelecom();
        // Telecom's own channel for what the standard in-call adapter lacks
        List<Bundle> asked = new ArrayList<>();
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
        ISecInCallInterface.Stub.asInterface(Robolectric.buildService(SecInCallService.class)
                .create().get().onBind(new Intent())).invoke("setSecInCallAdapter", adapter);
        mTelecom.addCall(Call.STATE_ACTIVE, "+12125550123", "Ann Lee");
        mTelecom.showCallScreen();
        PhoneTelecom.idle();  // the call screen sets up its menu
        mTelecom.settle();

        assertTrue(mTelecom.screen(), mTelecom.menuItem("Transfer call"));
        assertTrue(mTelecom.screen(), mTelecom.activity.get() instanceof JanskyTransferManager);
        AlertDialog transfer = (AlertDialog) ShadowDialog.getLatestDialog();
        transfer.findViewById(R.id.input_radio).performClick();
        ((TextView) transfer.findViewById(R.id.transfer_number)).setText("+12065550100");
        transfer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mTelecom.settle();
        Bundle request = asked.get(asked.size() - 1);
        assertEquals("requestJanskyTransfer", request.getString("method"));
        assertEquals("+12065550100", request.getString("msisdn"));
    }
}
