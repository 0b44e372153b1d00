/*
 * Checks that the in-call UI's bound services reach the UI's call state: a telecom-side binder
 * answers a ringing call and reports full-screen status, a video call's session events switch the
 * camera button on and off, and the MCID binder hands photoring state to InCallPresenter. Each
 * test builds its own PhoneTelecom in mTelecom before any call or service exists, and tearDown
 * shuts it down, so every test must assign mTelecom or tearDown fails.
 */
package com.android.incallui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.telecom.Call;
import android.telecom.VideoProfile;

import com.android.incallui.InCallPresenter;
import com.android.incallui.PhoneTelecom;
import com.android.incallui.vt.RecordingVideoProvider;
import com.android.phone.IMCIDService;
import com.android.server.telecom.ISecInCallInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecInCallServiceTest {
    private PhoneTelecom mTelecom;

    @After
    public void tearDown() throws Exception {
        mTelecom.shutDown();
    }

    @Test
    public void telecomInvokeAnswersRingingCallAndAsksForFullScreen() throws Exception {
        mTelecom = new PhoneTelecom();
        // The ringing call is added before the service is created and bound, so there is a call
        // for "answerRingingCallInUI" to answer.
        PhoneTelecom.FakeCall call = mTelecom.addCall(Call.STATE_RINGING, "+14155550123", "Ann Lee");

        SecInCallService service = Robolectric.buildService(SecInCallService.class).create().get();
        // Stub.asInterface wraps the binder that onBind returns, so invoke goes through the
        // service's AIDL entry point by method name and Bundle.
        ISecInCallInterface binder = ISecInCallInterface.Stub.asInterface(
                service.onBind(new Intent()));
        binder.invoke("answerRingingCallInUI", new Bundle());
        // The state is read only after PhoneTelecom.idle(), so work the invoke posted has a chance
        // to run first.
        PhoneTelecom.idle();
        assertEquals(Call.STATE_ACTIVE, call.state);

        Bundle result = binder.invoke("needToShowAsFullScreen", new Bundle());
        // Only the presence of "retValue" is checked, not its value.
        assertTrue(result.containsKey("retValue"));
    }

    @Test
    public void sessionMessageOfAVideoCallReachesItsButtons() throws Exception {
        mTelecom = new PhoneTelecom();
        PhoneTelecom.FakeCall call = new PhoneTelecom.FakeCall("tc@9", "+14155550123", "Ann Lee",
                Call.STATE_ACTIVE);
        // Extras, video state and the video provider are all set before addCall, so the call
        // reaches the app as a video call from its first update.
        call.extras.putInt("call_domain", 2);
        call.videoState = VideoProfile.STATE_BIDIRECTIONAL;
        RecordingVideoProvider farEnd = new RecordingVideoProvider();
        // Session events that farEnd raises go to the app through this interface.
        call.videoProvider = farEnd.getInterface();
        mTelecom.addCall(call);
        mTelecom.showCallScreen();
        farEnd.handleCallSessionEvent(301);  // the camera started
        // settle() lets the event's work finish before the button is read.
        mTelecom.settle();
        assertTrue(mTelecom.find("switchCameraButton").isEnabled());

        // Telecom tells of the call's video session: the camera stopped.
        mTelecom.sessionMessage(call, "302");
        assertFalse(mTelecom.find("switchCameraButton").isEnabled());
    }

    @Test
    public void photoringStateReachesPresenter() throws Exception {
        mTelecom = new PhoneTelecom();
        MCIDService service = Robolectric.buildService(MCIDService.class).create().get();
        IMCIDService binder = IMCIDService.Stub.asInterface(service.onBind(new Intent()));
        // Of the three arguments, the assertions below check only the second and the path.
        binder.updatePhotoringState(1, 2, "/sdcard/photoring.jpg");
        PhoneTelecom.idle();
        assertEquals(2, InCallPresenter.getInstance().getPhotoringBlocked());
        assertEquals("/sdcard/photoring.jpg", InCallPresenter.getInstance().getPhotoringContentPath());
    }
}
