/*
 * Drives the in-call app's voice assistant hooks as the assistant would: deep-link actions go
 * through the assistant SDK's executeAction with a params bundle, and first-generation states go
 * to the start-state listener read out of the SDK singleton. Each test builds calls with
 * PhoneTelecom, lets it settle, then checks the JSON reply, the fake calls' states and the audio
 * route.
 */
package com.android.incallui.ai.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.TelecomManager;

import com.android.incallui.CallList;
import com.android.incallui.PhoneTelecom;
import com.samsung.android.sdk.bixby.BixbyApi;
import com.samsung.android.sdk.bixby.data.State;
import com.samsung.android.sdk.bixby2.Sbixby;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The voice assistant accepts, rejects and makes calls: its deep-link actions (InCallApp
 * registered DeepLinkHandler under their names) and its first-generation states (IAStateListener).
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantTest {
    /**
     * Stays null in acceptWithoutIncomingCallFails, which builds no fake telecom, so tearDown
     * checks it before shutting down.
     */
    private PhoneTelecom mTelecom;

    @After
    public void tearDown() throws Exception {
        if (mTelecom != null) {
            mTelecom.shutDown();
        }
    }

    /**
     * Params come in name/value pairs, so ("speaker", "true") becomes {speaker: [true]}, each
     * value in a mutable one-item list under the bundle key "params"; an odd count runs past the
     * array on the last name. The reply is caught in a one-slot array because a lambda cannot
     * assign a local, and it is read as soon as executeAction returns, so this relies on the
     * callback having run by then.
     */
    private static JSONObject deepLink(String action, String... params) throws Exception {
        HashMap<String, List<String>> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], new ArrayList<>(Collections.singletonList(params[i + 1])));
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("params", map);
        String[] response = new String[1];
        Sbixby.getInstance().executeAction(action, bundle, r -> response[0] = r);
        return new JSONObject(response[0]);
    }

    @Test
    public void acceptWithoutIncomingCallFails() throws Exception {
        // the call list is a process-wide singleton: start from an empty one, as the phone does
        CallList calls = ReflectionHelpers.getStaticField(CallList.class, "sInstance");
        // A fresh CallList means no call left by another test counts as incoming; the finally puts
        // the saved instance back even if the deep link throws.
        ReflectionHelpers.setStaticField(CallList.class, "sInstance",
                ReflectionHelpers.callConstructor(CallList.class));
        JSONObject json;
        try {
            json = deepLink("AcceptCall", "speaker", "false");
        } finally {
            ReflectionHelpers.setStaticField(CallList.class, "sInstance", calls);
        }
        // With no ringing call, AcceptCall answers failure with the reason NoIncomingCall.
        assertEquals("failure", json.getString("result"));
        assertEquals("NoIncomingCall", json.getString("description"));
    }

    @Test
    public void deepLinksRejectAcceptAndMakeCalls() throws Exception {
        mTelecom = new PhoneTelecom();
        PhoneTelecom.FakeCall first = mTelecom.addCall(Call.STATE_RINGING, "+14155550123", "Ann");
        // RejectCall takes no params and acts on the ringing call; its reply names that call's
        // number.
        JSONObject rejected = deepLink("RejectCall");
        mTelecom.settle();
        assertEquals("success", rejected.getString("result"));
        assertEquals("+14155550123", rejected.getString("phoneNumber"));
        assertEquals(Call.STATE_DISCONNECTED, first.state);

        PhoneTelecom.FakeCall second = mTelecom.addCall(Call.STATE_RINGING, "+12125550199", "Bo");
        // speaker=true both answers the call and moves the audio to the speaker, which shows once
        // the telecom has settled.
        assertEquals("success", deepLink("AcceptCall", "speaker", "true").getString("result"));
        mTelecom.settle();
        assertEquals(Call.STATE_ACTIVE, second.state);
        assertEquals(CallAudioState.ROUTE_SPEAKER, mTelecom.getAudioRoute());

        // The permission is granted before MakeCall; the placed call is then read back from
        // Robolectric's shadow TelecomManager, getSchemeSpecificPart turning its address into the
        // bare number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE);
        assertEquals("success", deepLink("MakeCall", "phoneNumber", "+13105550111")
                .getString("result"));
        ShadowTelecomManager telecomManager = shadowOf(
                RuntimeEnvironment.getApplication().getSystemService(TelecomManager.class));
        assertEquals("+13105550111",
                telecomManager.getOnlyOutgoingCall().address.getSchemeSpecificPart());
    }

    @Test
    public void assistantStatesAcceptAndRejectTheRingingCall() throws Exception {
        mTelecom = new PhoneTelecom();
        // InCallApp made the assistant's state listener known to its SDK
        BixbyApi.StartStateListener listener = ReflectionHelpers.getField(
                BixbyApi.getInstance(), "mStartStateListener");
        PhoneTelecom.FakeCall first = mTelecom.addCall(Call.STATE_RINGING, "+14155550123", "Ann");
        // CallReject disconnects the ringing call and leaves CallList with no incoming call;
        // CallAcceptSpeakerOn below answers and turns on the speaker.
        listener.onStateReceived(new State("CallReject"));
        mTelecom.settle();
        assertEquals(Call.STATE_DISCONNECTED, first.state);
        assertNull(CallList.getInstance().getIncomingCall());

        PhoneTelecom.FakeCall second = mTelecom.addCall(Call.STATE_RINGING, "+12125550199", "Bo");
        listener.onStateReceived(new State("CallAcceptSpeakerOn"));
        mTelecom.settle();
        assertEquals(Call.STATE_ACTIVE, second.state);
        assertEquals(CallAudioState.ROUTE_SPEAKER, mTelecom.getAudioRoute());
    }
}
