package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.CommonInfo;

/** Asks the server to send an authentication code to the number (MT authentication). */
public class MtAuthReqInfo extends CommonInfo {
    private String mcc;
    private String imsi;
    private String msisdn;
    private String mnc;
    private String appid;
    private String pdid;

    public MtAuthReqInfo(String mcc, String imsi, String msisdn, String mnc, String appId) {
        this.mcc = mcc;
        this.imsi = imsi;
        this.msisdn = msisdn;
        this.mnc = mnc;
        this.appid = appId;
    }

    public void setPdid(String pdid) {
        this.pdid = pdid;
    }
}
