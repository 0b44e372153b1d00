/*
 * Request payload of device and subscriber identifiers plus an auth type, with three constructors
 * that each fill a different subset of fields. Unset fields stay null; mo_msg_fmt_ver, being an
 * Integer, stays null rather than 0. pdid can only be set afterwards, through setPdid.
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.CommonInfo;

public class AuthReqInfo extends CommonInfo {

    private String auth_code;
    private String auth_type;
    private String device_id;
    private String imsi;
    private String pdid;
    private Integer mo_msg_fmt_ver;
    private String msisdn;
    private String sa_duid;
    private String guid;


    /**
     * Basic form: device ID, IMSI, auth type and auth code only.
     */
    public AuthReqInfo(String deviceId, String imsi, String authType, String authCode) {
        this.device_id = deviceId;
        this.imsi = imsi;
        this.auth_type = authType;
        this.auth_code = authCode;
    }

    /**
     * Adds a message format version and an MSISDN to the basic form.
     */
    public AuthReqInfo(String deviceId, String imsi, String authType, String authCode, Integer mo_msg_fmt_ver, String msisdn) {
        this.device_id = deviceId;
        this.imsi = imsi;
        this.auth_type = authType;
        this.auth_code = authCode;
        this.mo_msg_fmt_ver = mo_msg_fmt_ver;
        this.msisdn = msisdn;
    }

    /**
     * Takes sa_duid and guid instead of an auth code, so auth_code stays null. A call passing a
     * bare null as the fifth argument is ambiguous with the Integer overload unless the null is
     * cast.
     */
    public AuthReqInfo(String deviceId, String imsi, String authType, String sa_duid, String guid, String msisdn) {
        this.device_id = deviceId;
        this.sa_duid = sa_duid;
        this.imsi = imsi;
        this.auth_type = authType;
        this.guid = guid;
        this.msisdn = msisdn;
    }

    public String getAuthType() {
        return auth_type;
    }

    public String getDeviceId() {
        return device_id;
    }

    public String getImsi() {
        return imsi;
    }

    public void setPdid(String pdid) {
        this.pdid = pdid;
    }

    @Override
    public String toString() {
        return "AuthReqInfo{" +
                "device_id='" + device_id + '\'' +
                ", imsi='" + imsi + '\'' +
                ", auth_type='" + auth_type + '\'' +
                ", auth_code='" + auth_code + '\'' +
                ", mo_msg_fmt_ver=" + mo_msg_fmt_ver +
                ", msisdn='" + msisdn + '\'' +
                ", sa_duid='" + sa_duid + '\'' +
                ", guid='" + guid + '\'' +
                '}';
    }
}
