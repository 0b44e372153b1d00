package com.samsung.android.sdk.ssf.share.io;

/** One recipient of a shared message: country calling code, number and its index. */
public class RecipientData {
    public String ccc;
    public String phone_number;
    public String index;

    public RecipientData(String ccc, String phoneNumber, String index) {
        this.ccc = ccc;
        this.phone_number = phoneNumber;
        this.index = index;
    }
}
