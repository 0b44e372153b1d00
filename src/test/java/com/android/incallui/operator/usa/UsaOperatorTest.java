package com.android.incallui.operator.usa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Bundle;
import android.telecom.Call;
import android.widget.ImageView;

import com.android.incallui.InCallUIFeature;
import com.android.incallui.OnScreen;
import com.android.incallui.PhoneTelecom;
import com.android.incallui.R;
import com.android.incallui.service.SecInCallService;
import com.android.server.telecom.ISecInCallInterface;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** USA: HD voice and Wi-Fi call labels, call transfer, the caller's geocoded location. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)  // the first call screen of the process comes first
public class UsaOperatorTest {
    private PhoneTelecom mTelecom;
    private final List<String> mAsked = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        mTelecom.shutDown();
    }

    /** Telecom's own channel for what the standard in-call adapter lacks: it keeps what is asked. */
    private void connectTelecomChannel() throws Exception {
        ISecInCallInterface telecomSide = new ISecInCallInterface.Stub() {
            @Override
            public Bundle invoke(String method, Bundle data) {
                mAsked.add(method);
                return new Bundle();
            }
        };
        Bundle adapter = new Bundle();
        adapter.putBinder("secInCallAdapter", telecomSide.asBinder());
        ISecInCallInterface.Stub.asInterface(Robolectric.buildService(SecInCallService.class)
                .create().get().onBind(new Intent())).invoke("setSecInCallAdapter", adapter);
    }

    private int shownIcon(PhoneTelecom.FakeCall call) throws Exception {
        mTelecom.addCall(call);
        mTelecom.showCallScreen();
        ImageView icon = mTelecom.activity.get().findViewById(R.id.HdWifiIcon);
        assertTrue(mTelecom.screen(), icon.isShown());
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void hdAndWifiLabelsAndCallTransfer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        // A US operator with VoLTE, HD voice icons from the call's details and calls over Wi-Fi.
        ShadowSystemProperties.override("CscFeature_IMS_EnableIMS", "true");
        ShadowSystemProperties.override("CscFeature_VoiceCall_ConfigOpStyleForVolte", "VZW_");
        ShadowSystemProperties.override("CscFeature_VoiceCall_ConfigOpStyleForHdIcon", "VZW_HD");
        ShadowSystemProperties.override("CscFeature_RIL_SupportEpdg", "true");
        InCallUIFeature.makeFeature(app, "VZW", false);
        mTelecom = new PhoneTelecom();
        connectTelecomChannel();

        PhoneTelecom.FakeCall hd = new PhoneTelecom.FakeCall("tc@1", "+12125550123", null,
                Call.STATE_RINGING);
        hd.extras.putString("hdicon", "true");
        assertEquals(R.drawable.voicecall_hd_common, shownIcon(hd));
        mTelecom.setState(hd, Call.STATE_DISCONNECTED);

        PhoneTelecom.FakeCall wifi = new PhoneTelecom.FakeCall("tc@2", "+12125550199", null,
                Call.STATE_RINGING);
        HashMap<String, String> secCallExtra = new HashMap<>();
        secCallExtra.put("IsEpdgCall", "true");
        wifi.extras.putSerializable("SecCallExtra", secCallExtra);
        assertEquals(R.drawable.voicecall_wifi_vzw, shownIcon(wifi));
        mTelecom.setState(wifi, Call.STATE_ACTIVE);

        // one call active, one held: the menu transfers them to each other
        mTelecom.addCall(Call.STATE_HOLDING, "+12125550111", null);
        assertTrue(mTelecom.screen(), mTelecom.menuItem("Transfer call"));
        assertTrue(mAsked.toString(), mAsked.contains("explicitCallTransfer"));
    }

    @Test
    public void namedCallerShowsGeocodedLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        // An operator that shows where a named caller's number is from.
        InCallUIFeature.makeFeature(app, "SPR", false);
        mTelecom = new PhoneTelecom();
        mTelecom.addCall(Call.STATE_RINGING, "+16502530000", "Ann Lee");
        mTelecom.showCallScreen();
        // the geocoder runs in the background (a minute at most, for a busy machine)
        long deadline = System.currentTimeMillis() + 60_000;
        while (mTelecom.find("Mountain View, CA") == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            mTelecom.settle();
        }
        mTelecom.settle();
        // the place shows on the call card, with the caller
        OnScreen.assertWithin(mTelecom.find("Mountain View, CA"),
                mTelecom.activity.get().findViewById(R.id.callInfoContainer));
    }
}
