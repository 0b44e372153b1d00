/*
 * Holds a duid, an msisdn and an int service id for one service profile.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

public class ServiceProfileDetails {
    protected String duid;
    protected String msisdn;
    /**
     * Stays 0 until setServiceId; the accessors call it ServiceId rather than sids.
     */
    protected int sids;
    
    public String getDuid() {
        return duid;
    }
    
    public String getMsisdn() {
        return msisdn;
    }
    
    public int getServiceId() {
        return sids;
    }
    
    public void setDuid(String duid) {
        this.duid = duid;
    }
    
    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }
    
    public void setServiceId(int sids) {
        this.sids = sids;
    }

}
