/*
 * Receives recorder-service messages through the IPhoneVoiceRecorderServiceCallback binder stub
 * and turns each recognized message id into work on the PhoneVoiceRecorderManager singleton.
 * Depending on the id, that work is a toast followed by a state refresh, a state refresh alone, or
 * a notification chosen by how much storage is left.
 */
package com.android.incallui.phonevoicerecorder;

import com.android.incallui.InCallApp;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.phone.IPhoneVoiceRecorderServiceCallback;

class RecorderServiceCallback extends IPhoneVoiceRecorderServiceCallback.Stub {

    private void sendNotiMessage(int msg) {
        PhoneVoiceRecorderManager.getInstance().showRecordNoti(msg);
    }

    private void sendToastMessage(String msg) {
        PhoneVoiceRecorderManager.getInstance().showRecordToast(msg);
    }

    private void showRecordStopSuccess() {
        // The notification shown depends on whether enough storage is left.
        if (PhoneVoiceRecorderManager.getInstance().hasEnoughStorage(2)) {
            sendNotiMessage(20);
        } else {
            sendNotiMessage(17);
        }
    }

    @Override
    public void messageCallback(int msgId){
        // Any id other than 22, 100 or 20 matches no case and is ignored.
        switch (msgId) {
            case 22:
                sendToastMessage(InCallApp.getInstance().getString(R.string.phone_voice_recording_failed_by_secure_call));
                PhoneVoiceRecorderManager.getInstance().updateRecorderState();
                break;
            case 100:
                Log.d(this, "IPhoneVoiceRecorderServiceCallback : INFO_STATE_CHANGED");
                PhoneVoiceRecorderManager.getInstance().updateRecorderState();
                break;
            // Id 20 only posts a notification; unlike ids 22 and 100, it does not call
            // updateRecorderState.
            case 20:
                showRecordStopSuccess();
                break;
        }
    }
}
