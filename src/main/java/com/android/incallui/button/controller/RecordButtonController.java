/*
 * Drives the checkable record button, whose checked state mirrors the recorder manager's
 * isRecording. A checked change is logged, reported through VoiceCallAppLogging and passed to the
 * delegate's recordClicked. Clicks and updates both need InCallPresenter to return a recorder
 * manager; without one, clicks stop after the log line and updateState leaves the button
 * untouched. The enable check takes the first matching reason code in order and enables only when
 * none matched.
 */
package com.android.incallui.button.controller;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallPresenter;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.button.CallButtonUiDelegate;
import com.android.incallui.phonevoicerecorder.PhoneVoiceRecorderManager;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.VoiceCallAppLogging;

public class RecordButtonController extends CallButtonController.SimpleCheckableButtonController {

    public RecordButtonController(CallButtonUiDelegate buttonUiDelegate) {
        super(buttonUiDelegate, 512,
                R.string.secOnscreenRecordText, R.string.secOnscreenStopText,
                R.string.secOnscreenRecordText, R.string.secOnscreenStopText,
                R.drawable.voicecall_during_ic_record, R.drawable.voicecall_during_ic_stop,
                R.color.noncheckable_labeled_button_tint_color);
    }

    @Override
    protected void doCheckedChanged(boolean isChecked) {
        Log.i(this, "[BUTTON_RECORD] recordClicked", true);
        final PhoneVoiceRecorderManager recorderMgr =
                InCallPresenter.getInstance().getRecorderMgr();
        // Without a recorder manager, neither the app logging nor the delegate runs, so the click
        // has no effect beyond the log line.
        if (recorderMgr != null) {
            VoiceCallAppLogging.fullScreen_record(InCallUtils.getCallToDisplay(), recorderMgr);
            delegate.recordClicked();
        }
    }

    @Override
    public void updateState() {
        final PhoneVoiceRecorderManager recorderMgr =
                InCallPresenter.getInstance().getRecorderMgr();
        if (recorderMgr != null) {
            // The checked state is set before the enable check, so it follows isRecording even
            // when that check then disables the button.
            setChecked(recorderMgr.isRecording());
            updateEnabledState();
        }
    }

    private void updateEnabledState() {
        final Call call = InCallUtils.getCallToDisplay();
        final PhoneVoiceRecorderManager recorderMgr =
                InCallPresenter.getInstance().getRecorderMgr();
        final int state;
        // The recorder manager is looked up again here, and a null from either lookup disables the
        // button.
        if (call == null || recorderMgr == null) {
            setEnabled(false);
            return;
        } else {
            state = call.getState();
        }

        // 0 means enabled, any other value is the reason for disabling
        int enabledState = 0;
        // Unlike the share and RTT buttons, outgoing states are not excluded here, so only the
        // canRecord check can disable the button while a call is dialing.
        if (Call.State.isIncoming(state) || Call.State.isDisconnectingOrDisconnected(state)) {
            // no need to enable
            enabledState = 1;

        } else if (CallList.getInstance().getConfCallList().isConfCallIdsExists(call)) {
            enabledState = 2;

        } else if (!recorderMgr.canRecord(call)) {
            enabledState = 3;
        }

        Log.i(this, "[BUTTON_RECORD] enabled state: " + enabledState, true);
        setEnabled(enabledState == 0);
    }
}
