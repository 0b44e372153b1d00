package com.android.incallui;

import android.telephony.PhoneNumberUtils;

/**
 * Presenter of the dialpad: a key shows its digit and plays its DTMF tone on the active call.
 */
public class DialpadPresenter extends Presenter<DialpadUi> {

    private Call mCall;

    /**
     * Only the 12 keypad characters (0-9, * and #) are sent, and only while a call is active.
     */
    public void processDtmf(char c) {
        mCall = CallList.getInstance().getActiveCall();
        if (!PhoneNumberUtils.is12Key(c) || mCall == null) {
            Log.d(this, "ignoring dtmf request for '" + c + "'");
            return;
        }
        Log.d(this, "updating display and sending dtmf tone for '" + c + "'");
        if (getUi() != null) {
            getUi().appendDigitsToField(c);
        }
        TelecomAdapter.getInstance().playDtmfTone(mCall.getId(), c);
    }

    public void stopDtmf() {
        if (mCall != null) {
            Log.d(this, "stopping remote tone");
            TelecomAdapter.getInstance().stopDtmfTone(mCall.getId());
        }
    }
}
