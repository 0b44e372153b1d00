package com.android.incallui.vt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.telecom.Call;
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

import java.util.Arrays;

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
        // A video call: its far end records what the app asks of the call's video provider.
        PhoneTelecom.FakeCall call = mTelecom.addCall(Call.STATE_ACTIVE, "+14155550123", "Ann Lee",
                true, false);
        RecordingVideoProvider farEnd = call.farEnd;
        mTelecom.showCallScreen();

        // the video call buttons show in their rows
        for (String button : new String[] {"switchCameraButton", "muteButton", "speakerButton",
                "endCallButton"}) {
            OnScreen.assertInWindow(mTelecom.find(button));
        }
        // the card shows the caller, the time and the options over the video
        OnScreen.assertInWindow(mTelecom.find("Ann Lee"));
        OnScreen.assertInWindow(mTelecom.find("elapsedTime"));
        OnScreen.assertInWindow(mTelecom.find("More options"));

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

        // Hide me sends the still image in place of the camera; the button then offers Show me.
        mTelecom.tap("Hide me");
        assertNotNull(mTelecom.find("Show me"));
        mTelecom.tap("Show me");
        assertNotNull(mTelecom.find("Hide me"));

        // Downgrade on the video screen: the network takes it and the voice screen comes back.
        farEnd.requests.clear();
        mTelecom.tap("downgradeButton");
        assertEquals("request 0", farEnd.requests.get(0));
        assertEquals(VideoProfile.STATE_AUDIO_ONLY, call.videoState);
        assertNull(mTelecom.find("switchCameraButton"));

        // The far end asks for video: the user declines.
        farEnd.requests.clear();
        mTelecom.remoteVideo(call, "upgrade");
        OnScreen.assertInWindow(mTelecom.find("Decline"));
        OnScreen.assertInWindow(mTelecom.find("Accept"));
        mTelecom.tap("Decline");
        assertNull(mTelecom.find("Decline"));

        // Upgrade to video; the far end agrees and the video screen shows.
        ModifyCallUtils.sendSessionModifyRequest(VideoProfile.STATE_BIDIRECTIONAL);
        mTelecom.settle();
        mTelecom.remoteVideo(call, "accept");
        assertEquals(VideoProfile.STATE_BIDIRECTIONAL,
                CallList.getInstance().getActiveCall().getVideoState());
        assertNotNull(mTelecom.find("switchCameraButton"));
        OnScreen.assertInWindow(mTelecom.find("Ann Lee"));
        assertTrue(farEnd.requests.toString(),
                farEnd.requests.containsAll(Arrays.asList("response 0", "request 3")));

        // The far end asks for voice: the app agrees at once.
        farEnd.requests.clear();
        mTelecom.remoteVideo(call, "downgrade");
        assertTrue(farEnd.requests.toString(), farEnd.requests.contains("response 0"));
        assertEquals(VideoProfile.STATE_AUDIO_ONLY, call.videoState);
    }
}
