/*
 * Pairs a phone number with an integer index; both are set in the constructor and can be replaced
 * later.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

/**
 * This class consists of recipient info request data.
 */
public class RecipientInfo {

    private String mPhoneNumber = null;
    private int mIndex = 0;

    /**
     * Stores the arguments unchecked, so a null number or a negative index is kept as given.
     */
    public RecipientInfo(String mPhoneNumber, int mIndex) {
        this.mPhoneNumber = mPhoneNumber;
        this.mIndex = mIndex;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    public void setPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }
}
