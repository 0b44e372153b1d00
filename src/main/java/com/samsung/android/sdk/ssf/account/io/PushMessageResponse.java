package com.samsung.android.sdk.ssf.account.io;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class PushMessageResponse {
    private int leftBlockingHour;
    private ReceiverInfo.ReceiverInfoResp[] reciverInformation;

    public int getLeftBlockingHour() {
        return leftBlockingHour;
    }

    public ReceiverInfo.ReceiverInfoResp[] getReciverInformation() {
        return reciverInformation;
    }

}
