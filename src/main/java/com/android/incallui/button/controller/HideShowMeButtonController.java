/*
 * Drives the checkable hide/show-me button of a video call, which uses the same label and video
 * icon as the camera button. The constructor subscribes to InCallSharedData, so destroyButton must
 * be called to unsubscribe before the controller is dropped. Shared-data events 104 and 105
 * refresh checked and enabled from VideoCallButtonControl. A toggle only calls
 * VideoCallButtonControl.hideShowMeButtonClicked and ignores the requested value.
 */
package com.android.incallui.button.controller;

import com.android.incallui.InCallSharedData;
import com.android.incallui.R;
import com.android.incallui.button.CallButtonUiDelegate;
import com.android.incallui.vt.VideoCallButtonControl;

public class HideShowMeButtonController extends CallButtonController.SimpleCheckableButtonController
    implements InCallSharedData.SharedDataListener {

    private final String TAG = "HideShowMeButtonController";

    public HideShowMeButtonController(CallButtonUiDelegate delegate) {
        super(delegate,
                32768,
                0,
                0,
                R.string.secOnscreenCameraText,
                R.string.secOnscreenCameraText,
                R.drawable.videocall_ic_video,
                R.drawable.videocall_ic_video_on,
                R.color.video_call_checkable_labeled_button_tint_color);

        //For subscribe shared data, Register is needed.
        InCallSharedData.getInstance().addListener(this);
    }

    @Override
    public void destroyButton() {
        //For subscribe shared data, UnRegister is needed.
        InCallSharedData.getInstance().removeListener(this);
    }

    @Override
    protected void doCheckedChanged(boolean isChecked) {
        VideoCallButtonControl.hideShowMeButtonClicked();
    }

    @Override
    public void onInCallSharedDataChanged(final int eventType) {
        switch (eventType) {
            case 104:
            case 105:
                updateState();
                break;
        }
    }

    @Override
    public void updateState() {
        // Both values come straight from VideoCallButtonControl with no local call lookup, so this
        // refresh never returns early.
        setChecked(VideoCallButtonControl.needToCheckHideShowMeButton());
        setEnabled(VideoCallButtonControl.needToEnableHideShowMeButton());
    }

}
