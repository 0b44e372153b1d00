package com.android.incallui.vt;

import static org.junit.Assert.assertEquals;

import android.telecom.Call;
import android.telecom.Connection;
import android.telecom.VideoProfile;

import com.android.incallui.CallList;
import com.android.incallui.PhoneTelecom;
import com.android.incallui.VideoPauseController;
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
    public void videoRequestsReachTheCallsVideoProvider() throws Exception {
        // An operator whose video calls can be paused.
        ShadowSystemProperties.override("CscFeature_VT_ConfigCapability", "rx_held");
        VideoCallFeature.makeFeature();
        mTelecom = new PhoneTelecom();
        mTelecom.startsActivities = false;
        RecordingVideoProvider farEnd = new RecordingVideoProvider();
        PhoneTelecom.FakeCall call = new PhoneTelecom.FakeCall("tc@9", "+14155550123", "Ann Lee",
                Call.STATE_ACTIVE);
        call.extras.putInt("call_domain", 2);
        call.videoProvider = farEnd.getInterface();
        mTelecom.addCall(call);

        // Upgrade to video; the far end agrees. With the call screen not showing, the app pauses
        // its outgoing video at once.
        ModifyCallUtils.sendSessionModifyRequest(VideoProfile.STATE_BIDIRECTIONAL);
        PhoneTelecom.idle();
        farEnd.receiveSessionModifyResponse(Connection.VideoProvider.SESSION_MODIFY_REQUEST_SUCCESS,
                new VideoProfile(VideoProfile.STATE_AUDIO_ONLY),
                new VideoProfile(VideoProfile.STATE_BIDIRECTIONAL));
        mTelecom.setVideoState(call, VideoProfile.STATE_BIDIRECTIONAL);
        PhoneTelecom.idle();
        com.android.incallui.Call appCall = CallList.getInstance().getActiveCall();
        assertEquals(VideoProfile.STATE_BIDIRECTIONAL, appCall.getVideoState());
        assertEquals(Arrays.asList("request 3", "camera 1", "request 7"), farEnd.requests);

        // Resume, then switch from the front camera to the back one.
        farEnd.requests.clear();
        VideoPauseController.getInstance().sendRequest(appCall, true);
        PhoneTelecom.idle();
        appCall.getVideoAdapter().switchCamera();
        PhoneTelecom.idle();
        assertEquals(Arrays.asList("request 3", "camera 0"), farEnd.requests);

        // Downgrade to voice.
        farEnd.requests.clear();
        ModifyCallUtils.sendSessionModifyRequest(VideoProfile.STATE_AUDIO_ONLY);
        PhoneTelecom.idle();
        mTelecom.setVideoState(call, VideoProfile.STATE_AUDIO_ONLY);
        PhoneTelecom.idle();
        assertEquals("request 0", farEnd.requests.get(0));

        // The far end asks for video twice: declined, then accepted.
        farEnd.requests.clear();
        farEnd.receiveSessionModifyRequest(new VideoProfile(VideoProfile.STATE_BIDIRECTIONAL));
        PhoneTelecom.idle();
        VideoCallButtonControl.handleModifyDeclineButton();
        farEnd.receiveSessionModifyRequest(new VideoProfile(VideoProfile.STATE_BIDIRECTIONAL));
        PhoneTelecom.idle();
        VideoCallButtonControl.handleModifyAcceptVideoButton();
        PhoneTelecom.idle();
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
