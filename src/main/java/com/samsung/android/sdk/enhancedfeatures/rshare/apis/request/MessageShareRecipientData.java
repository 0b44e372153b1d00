/*
 * Holds one recipient's country calling code, phone number and an index string that lets the
 * client tell results apart per recipient; all three can be changed after construction.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

/**
 * This class consists of the recipient information.
 */
public class MessageShareRecipientData {
    private String countryCallingCode;
    private String phoneNumber;
    private String index;

    /**
     * Defaults the index to "0", so recipients built this way all share that index unless setIndex
     * is called.
     */
    public MessageShareRecipientData(String countryCallingCode, String phoneNumber) {
        this.countryCallingCode = countryCallingCode;
        this.phoneNumber = phoneNumber;
        this.index = "0";
    }

    /**
     * Stores the index as given, without checks, so null or duplicate values pass through.
     */
    public MessageShareRecipientData(String countryCallingCode, String phoneNumber, String index) {
        this.countryCallingCode = countryCallingCode;
        this.phoneNumber = phoneNumber;
        this.index = index;
    }

    public String getCountryCallingCode() {
        return countryCallingCode;
    }

    public String getIndex() {
        return index;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setCountryCallingCode(String countryCallingCode) {
        this.countryCallingCode = countryCallingCode;
    }

    /**
     * Index for client to identify the result from each recipient.
     *
     * @param index recipient index
     */
    public void setIndex(String index) {
        this.index = index;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
