/*
 * Stand-in for the device IMS framework's URI class com.sec.ims.util.ImsUri (sip:/tel: URI of an
 * IMS user): only the MSISDN is read.
 */
package com.sec.ims.util;

public class ImsUri {
    private final String mMsisdn;

    public ImsUri(String msisdn) {
        mMsisdn = msisdn;
    }

    public String getMsisdn() {
        return mMsisdn;
    }

    @Override
    public String toString() {
        return "tel:" + mMsisdn;
    }
}
