/*
 * Identifies a message receiver by country code and phone number, optionally with an app id;
 * ReceiverInfoResp extends it with result fields for one receiver.
 */
package com.samsung.android.sdk.ssf.account.io;

public class ReceiverInfo {
    protected String ccc;
    protected String phone_number;

    protected String primary_appid;

    /**
     * Both arguments are required; a null in either one throws IllegalArgumentException with both
     * values in the message.
     */
    public ReceiverInfo(String countryCode, String phoneNumber) {
        if (countryCode == null || phoneNumber == null) {
            throw new IllegalArgumentException(" values passed cannot be null.. phoneNumber= " + phoneNumber
                    + " ccc= " + countryCode);
        }

        this.ccc = countryCode;
        this.phone_number = phoneNumber;
    }

    /**
     * Applies the same null check as the two-argument form; appid alone may be null.
     */
    public ReceiverInfo(String ccc, String phoneNumber, String appid) {
        if (ccc == null || phoneNumber == null) {
            throw new IllegalArgumentException(" values passed cannot be null.. phoneNumber= " + phoneNumber
                    + " ccc= " + ccc);
        }

        this.ccc = ccc;
        this.phone_number = phoneNumber;
        this.primary_appid = appid;
    }

    public String getCcc() {
        return ccc;
    }

    public String getPhoneNumber() {
        return phone_number;
    }


    /**
     * Unlike the constructors, the setters accept null.
     */
    public void setCcc(String countryCode) {
        this.ccc = countryCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phone_number = phoneNumber;
    }

    /**
     * Adds public rcode, rmsg and st fields. Its constructor is protected, so only this package
     * and subclasses can create one.
     */
    public static class ReceiverInfoResp extends ReceiverInfo {
        public long rcode;
        public String rmsg;
        public int st;

        protected ReceiverInfoResp(String countryCode, String phoneNumber) {
            super(countryCode, phoneNumber);
        }
    }

}
