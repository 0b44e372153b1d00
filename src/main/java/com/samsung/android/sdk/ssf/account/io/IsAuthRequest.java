/*
 * Mutable request payload filled field by field through setters, carrying device ID, IMSI, csc,
 * mn, type, pdid, guid and a message format version.
 */
package com.samsung.android.sdk.ssf.account.io;

public class IsAuthRequest {
    private String csc;
    private String device_id;
    private String mn;
    private String type;
    private String imsi;
    private String pdid;
    /**
     * Being an Integer, this stays null rather than 0 until setMoMsgFmtVer is called.
     */
    private Integer mo_msg_fmt_ver;
    /**
     * guid and mo_msg_fmt_ver can be set but have no getters.
     */
    private String guid;

    public String getCsc() {
        return csc;
    }

    public String getDeviceId() {
        return device_id;
    }

    public String getImsi() {
        return imsi;
    }

    public String getMn() {
        return mn;
    }

    public String getPdid() {
        return pdid;
    }

    public String getType() {
        return type;
    }

    public void setCsc(String csc) {
        this.csc = csc;
    }

    public void setDeviceId(String deviceId) {
        this.device_id = deviceId;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPdid(String pdid) {
        this.pdid = pdid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setMoMsgFmtVer(Integer mo_msg_fmt_ver) {
        this.mo_msg_fmt_ver = mo_msg_fmt_ver;
    }
    @Override
    public String toString() {
        return "IsAuthRequest{" +
                "type='" + type + '\'' +
                ", device_id='" + device_id + '\'' +
                ", imsi='" + imsi + '\'' +
                ", csc='" + csc + '\'' +
                ", mn='" + mn + '\'' +
                ", mo_msg_fmt_ver=" + mo_msg_fmt_ver +
                ", guid='" + guid + '\'' +
                '}';
    }
}
