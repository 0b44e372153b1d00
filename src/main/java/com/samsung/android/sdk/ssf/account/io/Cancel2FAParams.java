/*
 * Stores the device id, IMSI and receivers passed to the constructor unchanged, while pdid stays
 * null unless setPdid is called, and nothing here reads any field back.
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.CommonInfo;

/** Withdraws a two-factor request sent to the receivers. */
public class Cancel2FAParams extends CommonInfo {
    private String device_id;
    private String imsi;
    private ReceiverInfo[] receiver_info;
    private String pdid;

    public Cancel2FAParams(String deviceId, String imsi, ReceiverInfo[] receiverInfo) {
        this.device_id = deviceId;
        this.imsi = imsi;
        this.receiver_info = receiverInfo;
    }

    public void setPdid(String pdid) {
        this.pdid = pdid;
    }
}
