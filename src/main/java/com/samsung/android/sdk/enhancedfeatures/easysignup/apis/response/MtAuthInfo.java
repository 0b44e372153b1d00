/*
 * Carries a phone number, an int country-code index and a list of country entries, each with a
 * name, an ISO code and a calling code. All values are set in the constructors and only read
 * through getters. The list is returned as the same object it was built with, so changes made
 * through it show up here.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response;

import java.util.ArrayList;

public class MtAuthInfo {
    private String mPhoneNumber;
    private int mCountryCodeIndex;
    private ArrayList<CountryCodeInfo> mCountryCodeInfos;

    /**
     * The index is not checked against the list, so it may be out of range or the list may be
     * null; check both before using it to pick an entry.
     */
    public MtAuthInfo(String phoneNumber, int countryCodeIndex, ArrayList<CountryCodeInfo> countryCodeInfos) {
        this.mPhoneNumber = phoneNumber;
        this.mCountryCodeIndex = countryCodeIndex;
        this.mCountryCodeInfos = countryCodeInfos;
    }

    public int getCountryCodeIndex() {
        return this.mCountryCodeIndex;
    }

    public ArrayList<CountryCodeInfo> getCountryCodeInfos() {
        return this.mCountryCodeInfos;
    }

    public String getPhoneNumber() {
        return this.mPhoneNumber;
    }




    public static class CountryCodeInfo {
        private String mCountryName;
        private String mIsoCountryCode;
        private String mCountryCallingCode;

        /**
         * All three arguments are Strings taken in the order name, ISO code, calling code, so a
         * call that swaps them still compiles.
         */
        public CountryCodeInfo(String mCountryName, String mIsoCountryCode, String mCountryCallingCode) {
            this.mCountryName = mCountryName;
            this.mIsoCountryCode = mIsoCountryCode;
            this.mCountryCallingCode = mCountryCallingCode;
        }

        public String getCountryCallingCode() {
            return this.mCountryCallingCode;
        }

        public String getCountryName() {
            return this.mCountryName;
        }

        public String getIsoCountryCode() {
            return this.mIsoCountryCode;
        }
    }
}
