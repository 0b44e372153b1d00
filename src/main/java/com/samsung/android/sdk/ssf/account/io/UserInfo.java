/*
 * Collects device and subscriber identifiers (device id, duid, imsi and msisdn) plus csc and
 * push_muid, through a constructor or setters; toString prints all six fields on one line.
 */
package com.samsung.android.sdk.ssf.account.io;

public class UserInfo {
    private String device_id;
    private String duid;
    private String imsi;
    private String msisdn;
    /**
     * csc and push_muid have setters but no getters, so code outside this package and its
     * subclasses can see them only through toString.
     */
    protected String csc;

    protected int push_muid;

    public UserInfo() {}

    /**
     * Takes duid first and deviceId third; swapping them still compiles, because both parameters
     * are strings.
     */
    public UserInfo(String duid, String msisdn, String deviceId, String imsi) {
        this.duid = duid;
        this.msisdn = msisdn;
        this.device_id = deviceId;
        this.imsi = imsi;

        // This matches the int default, so both constructors start push_muid at 0.
        push_muid = 0;
    }

    public String getDeviceId() {
        return device_id;
    }

    public String getDeviceUniqueId() {
        return duid;
    }

    public String getImsi() {
        return imsi;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setCsc(String csc) {
        this.csc = csc;
    }

    public void setDeviceId(String deviceId) {
        this.device_id = deviceId;
    }

    public void setDeviceuniqueId(String duid) {
        this.duid = duid;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setPush_muid(int push_muid) {
        this.push_muid = push_muid;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("UserInfo [duid=").append(duid).append(", msisdn=").append(msisdn).append(", device_id=")
                .append(device_id).append(", imsi=").append(imsi).append(", push_muid=").append(push_muid)
                .append(", csc").append(csc).append("]");
        return builder.toString();
    }
}
