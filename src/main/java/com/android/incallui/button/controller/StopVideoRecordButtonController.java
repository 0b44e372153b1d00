/*
 * Drives a non-checkable stop button for video call recording. A click finds the video call to
 * display; only when its video adapter reports far-end recording does it stop the recording and
 * notify the delegate's stopVideoRecordClicked, and otherwise it only logs. updateState computes
 * nothing new and passes the current enabled value back through setEnabled.
 */
package com.android.incallui.button.controller;

import android.view.View;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.button.CallButtonUiDelegate;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.VideoCallLog;

public class StopVideoRecordButtonController
        extends CallButtonController.SimpleNonCheckableButtonController {
    private final String TAG = "StopVideoRecordButtonController";

    public StopVideoRecordButtonController(CallButtonUiDelegate buttonUiDelegate) {
        super(buttonUiDelegate, 32770,
                0, R.string.secOnscreenStopText, R.drawable.videocall_ic_stop,
                R.color.video_call_checkable_labeled_button_tint_color);
    }

    @Override
    public void onClick(View v) {
        stopRecordingClicked();
    }

    @Override
    public void updateState() {
        setEnabled(isEnabled());
    }

    private void stopRecordingClicked() {
        boolean isFarEndRecording = false;
        VideoCallLog.button("Recording stop Clicked");

        Call call = VideoCallUtils.getCallToDisplay(CallList.getInstance(),
                null, false);
        // With no call, isFarEndRecording stays false, so the stop branch is skipped and the null
        // call is never used.
        if (call != null) {
            isFarEndRecording = call.getVideoAdapter().isFarEndRecord();
        }

        if (isFarEndRecording) {
            call.getVideoAdapter().stopRecord();
            delegate.stopVideoRecordClicked();
        } else {
            Log.d(TAG, "stopRecordingClicked skip isFarEndRecord - " + isFarEndRecording);
        }
    }
}
