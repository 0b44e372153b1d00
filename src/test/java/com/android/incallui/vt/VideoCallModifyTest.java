package com.android.incallui.vt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.telecom.Call;
import android.telecom.Connection;
import android.telecom.VideoProfile;

import com.android.incallui.CallList;
import com.android.incallui.OnScreen;
import com.android.incallui.PhoneTelecom;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.util.ModifyCallUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoCallModifyTest {
    private PhoneTelecom mTelecom;

    @After
    public void tearDown() throws Exception {
        mTelecom.shutDown();
        ShadowSystemProperties.override("CscFeature_VT_ConfigCapability", "");
        VideoCallFeature.makeFeature();
    }

    @Test
    public void videoRequestsReachTheCallsVideoProviderAndTheScreenFollows() throws Exception {
        // An operator whose video calls can be paused.
        ShadowSystemProperties.override("CscFeature_VT_ConfigCapability", "rx_held");
        VideoCallFeature.makeFeature();
        mTelecom = new PhoneTelecom();
        RecordingVideoProvider farEnd = new RecordingVideoProvider();
        PhoneTelecom.FakeCall call = new PhoneTelecom.FakeCall("tc@9", "+14155550123", "Ann Lee",
                Call.STATE_ACTIVE);
        call.extras.putInt("call_domain", 2);
        // The device's Telecom lets the call change its type (capability 268435456).
        call.moreCapabilities = 268435456;
        call.videoProvider = farEnd.getInterface();
        mTelecom.addCall(call);
        mTelecom.showCallScreen();

        // Upgrade to video; the far end agrees and the video screen shows.
        ModifyCallUtils.sendSessionModifyRequest(VideoProfile.STATE_BIDIRECTIONAL);
        PhoneTelecom.idle();
        farEnd.receiveSessionModifyResponse(Connection.VideoProvider.SESSION_MODIFY_REQUEST_SUCCESS,
                new VideoProfile(VideoProfile.STATE_AUDIO_ONLY),
                new VideoProfile(VideoProfile.STATE_BIDIRECTIONAL));
        mTelecom.setVideoState(call, VideoProfile.STATE_BIDIRECTIONAL);
        assertEquals(VideoProfile.STATE_BIDIRECTIONAL,
                CallList.getInstance().getActiveCall().getVideoState());
        assertEquals(Arrays.asList("request 3", "camera 1"), farEnd.requests);
        // the video call buttons show in their rows
        for (String button : new String[] {"switchCameraButton", "muteButton", "speakerButton",
                "endCallButton"}) {
            OnScreen.assertInWindow(mTelecom.find(button));
        }

        // Switch from the front camera to the back one.
        farEnd.requests.clear();
        mTelecom.tap("switchCameraButton");
        assertEquals(Arrays.asList("camera 0"), farEnd.requests);

        // Leaving the call screen pauses the outgoing video; coming back resumes it.
        farEnd.requests.clear();
        mTelecom.activity.pause().stop();
        mTelecom.settle();
        mTelecom.activity.start().resume();
        mTelecom.settle();
        assertEquals(Arrays.asList("request 7", "request 3"), farEnd.requests);

        // Downgrade on the video screen: the voice screen comes back.
        farEnd.requests.clear();
        mTelecom.tap("downgradeButton");
        mTelecom.setVideoState(call, VideoProfile.STATE_AUDIO_ONLY);
        assertEquals("request 0", farEnd.requests.get(0));
        assertNull(mTelecom.find("switchCameraButton"));

        // The far end asks for video twice: the user declines, then accepts.
        farEnd.requests.clear();
        farEnd.receiveSessionModifyRequest(new VideoProfile(VideoProfile.STATE_BIDIRECTIONAL));
        mTelecom.settle();
        OnScreen.assertInWindow(mTelecom.find("Decline"));
        OnScreen.assertInWindow(mTelecom.find("Accept"));
        mTelecom.tap("Decline");
        assertNull(mTelecom.find("Decline"));
        farEnd.receiveSessionModifyRequest(new VideoProfile(VideoProfile.STATE_BIDIRECTIONAL));
        mTelecom.settle();
        mTelecom.tap("Accept");
        assertEquals(Arrays.asList("response 0", "response 3"), responses(farEnd.requests));
    }

    private static List<String> responses(List<String> requests) {
        List<String> out = new ArrayList<>();
        for (String request : requests) {
            if (request.startsWith("response")) {
                out.add(request);
            }
        }
        return out;
    }
}
