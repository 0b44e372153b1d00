/*
 * Carries the body of a two-factor confirmation request: the constructor sets every field but
 * pdid, which setPdid adds afterwards.
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.CommonInfo;

/** Asks another device of the account to confirm this one (two-factor authentication). */
public class Req2FAuthParams extends CommonInfo {
    private String device_id;
    private String imsi;
    private PushInfo[] push_info;
    private ReceiverInfo[] receiver_info;
    private String country;
    private String pdid;

    /**
     * Stores the arrays as passed, without copying, so later changes the caller makes to them show
     * in this body.
     */
    public Req2FAuthParams(String deviceId, String imsi, PushInfo[] pushInfo, ReceiverInfo[] receiverInfo,
            String country) {
        this.device_id = deviceId;
        this.imsi = imsi;
        this.push_info = pushInfo;
        this.receiver_info = receiverInfo;
        this.country = country;
    }

    public void setPdid(String pdid) {
        this.pdid = pdid;
    }
}
