/*
 * Builds the phone number list for a lookup request. Each add call wraps its strings in a
 * PhoneNumberInfo and appends it, in call order, to one list that getPhonenumberList exposes
 * directly.
 */
package com.samsung.android.sdk.ssf.message.io;

import java.util.ArrayList;

public class GetDuidRequest {

    private ArrayList<PhoneNumberInfo> phonenumberList;

    public GetDuidRequest() {
        phonenumberList = new ArrayList<PhoneNumberInfo>();
    }

    /**
     * Appends an entry whose ccc and phonenumber stay null. Duplicates are kept, since nothing
     * checks the list.
     */
    public void add(String msisdn) {
        PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo(msisdn);
        phonenumberList.add(phoneNumberInfo);
    }

    /**
     * Appends an entry whose msisdn stays null, so each entry fills either msisdn or the ccc and
     * phonenumber pair.
     */
    public void add(String ccc, String phonenumber) {
        PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo(ccc, phonenumber);
        phonenumberList.add(phoneNumberInfo);
    }

    /**
     * Returns the internal list itself, so any change made by the caller shows up in this request.
     */
    public ArrayList<PhoneNumberInfo> getPhonenumberList() {
        return phonenumberList;
    }

    public static class PhoneNumberInfo {

        private String msisdn;

        private String phonenumber;
        private String ccc;

        public PhoneNumberInfo(String msisdn) {
            this.msisdn = msisdn;
        }

        public PhoneNumberInfo(String ccc, String phonenumber) {
            this.phonenumber = phonenumber;
            this.ccc = ccc;
        }

        public String getCcc() {
            return ccc;
        }

        public String getMsisdn() {
            return msisdn;
        }

        public String getPhonenumber() {
            return phonenumber;
        }
    }
}
