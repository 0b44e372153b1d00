/*
 * Stand-in for the device's IMS service client (com.sec.ims), which the firmware ships: the dialogs (calls) of one line across the user's devices.
 */
package com.sec.ims;

import java.util.ArrayList;
import java.util.List;

public class DialogEvent {
    private final String mMsisdn;
    private final List<Dialog> mDialogList;

    public DialogEvent(String msisdn, List<Dialog> dialogList) {
        mMsisdn = msisdn;
        mDialogList = dialogList == null ? new ArrayList<>() : dialogList;
    }

    public String getMsisdn() {
        return mMsisdn;
    }

    public List<Dialog> getDialogList() {
        return mDialogList;
    }
}
