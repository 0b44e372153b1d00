package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.CommonInfo;

/** Asks the server to send an authentication code to the number (MT authentication). */
public class MtAuthReqInfo extends CommonInfo {
    private String device_id;
    private String imsi;
    private String ccc;
    private String msisdn;
    private String language;
    private String pdid;

    /** The callers pass the device id, IMSI, country calling code, number and locale. */
    public MtAuthReqInfo(String deviceId, String imsi, String ccc, String msisdn, String language) {
        this.device_id = deviceId;
        this.imsi = imsi;
        this.ccc = ccc;
        this.msisdn = msisdn;
        this.language = language;
    }

    public void setPdid(String pdid) {
        this.pdid = pdid;
    }
}
