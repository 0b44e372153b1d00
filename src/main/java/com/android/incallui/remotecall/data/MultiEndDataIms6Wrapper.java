/*
 * Adapts a Dialog object to IRemoteCallAdapter by passing each getter straight through to the
 * wrapped dialog. Pull availability is the one exception, because it also depends on the local
 * call list.
 */
package com.android.incallui.remotecall.data;

import com.android.incallui.CallList;
import com.sec.ims.Dialog;

public class MultiEndDataIms6Wrapper implements IRemoteCallAdapter {

    Dialog mDialog;

    public MultiEndDataIms6Wrapper(Dialog dialog) {
        mDialog = dialog;
    }

    @Override
    public String getCallId() {
        return mDialog.getSipCallId();
    }

    @Override
    public int getCallState() {
        return mDialog.getCallState();
    }

    @Override
    public int getCallType() {
        return mDialog.getCallType();
    }

    @Override
    public String getDeviceId() {
        return mDialog.getDeviceId();
    }

    @Override
    public String getDialogID() {
        return mDialog.getDialogId();
    }

    @Override
    public String getRemoteDispName() {
        return mDialog.getRemoteDispName();
    }

    @Override
    public String getRemoteNumber() {
        return mDialog.getRemoteNumber();
    }

    @Override
    public String getRemoteURI() {
        return mDialog.getRemoteUri();
    }

    @Override
    public int getState() {
        return mDialog.getState();
    }

    @Override
    public int getTelephonyState() {
        return mDialog.getTelephonyState();
    }

    @Override
    public boolean isPullAvailable() {
        // Pull is reported only when the dialog allows it and the local CallList's
        // hasAllLiveCall() is false. The result can therefore change between two calls even when
        // the dialog itself has not changed.
        return mDialog.isPullAvailable() && !CallList.getInstance().hasAllLiveCall();
    }
}
