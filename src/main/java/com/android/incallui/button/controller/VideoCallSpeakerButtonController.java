/*
 * Shows whether video-call audio goes to the speaker and asks for a change when pressed.
 * updateState marks the button checked when the current audio route is the speaker route. It
 * enables the button only while a video call exists and is not on hold. A checked change logs the
 * click and calls the delegate's speakerClicked, which makes the route change.
 */
package com.android.incallui.button.controller;

import android.telecom.CallAudioState;

import com.android.incallui.AudioModeProvider;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.button.CallButtonUiDelegate;
import com.android.incallui.util.AudioUtils;
import com.android.incallui.util.VideoCallAppLogging;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.VideoCallLog;

public class VideoCallSpeakerButtonController extends CallButtonController.SimpleCheckableButtonController {
    private final String TAG = "VideoCallSpeakerButtonController";

    public VideoCallSpeakerButtonController(CallButtonUiDelegate delegate) {
        super(delegate, 32773, 0, 0,
                R.string.secOnscreenSpeaker, R.string.secOnscreenSpeaker,
                R.drawable.videocall_ic_speaker, R.drawable.videocall_ic_speaker_on,
                R.color.video_call_checkable_labeled_button_tint_color);
    }

    private boolean isAudio(int mode) {
        return mode == delegate.getAudioMode();
    }

    private boolean isRouteSpeaker(int route) {
        // Route 8 is CallAudioState's speaker route, the same value updateState passes to
        // audioRouteToString for logging.
        return (route == 8);
    }

    private boolean needToEnableSpeakerButton() {
        Call callForVT = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        // A held video call keeps the button disabled even though the route can still be shown as
        // checked.
        if (callForVT == null || callForVT.getState() == Call.State.ONHOLD) {
            return false;
        }
        return true;
    }

    private void speakerClicked() {
        VideoCallLog.button("Speaker Clicked");
        Call callForVT = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        VideoCallAppLogging.clickSpeaker(callForVT,
                AudioModeProvider.getInstance().getAudioMode());
        delegate.speakerClicked();
    }

    @Override
    protected void doCheckedChanged(boolean checked) {
        // The checked argument is ignored: the delegate picks the new route, and the next
        // updateState sets the checked state from the real audio route.
        speakerClicked();
    }

    @Override
    public void updateState() {
        int audioMode = AudioUtils.getAudioMode();
        Log.v(TAG, "updateState - " + CallAudioState.audioRouteToString(audioMode));
        setChecked(isRouteSpeaker(audioMode));
        setEnabled(needToEnableSpeakerButton());
    }
}
