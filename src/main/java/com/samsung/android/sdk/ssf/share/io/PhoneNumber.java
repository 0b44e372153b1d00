/*
 * Represents one recipient number as a country code plus a number, optionally with an update type
 * or an index. Each of the three constructors rejects a null or empty country code or number with
 * IllegalArgumentException. Each constructor also fills a different extra field, leaving the
 * others at 0.
 */
package com.samsung.android.sdk.ssf.share.io;

import android.text.TextUtils;

public class PhoneNumber {

    /**
     * Fields are package-private, so code in this package can read to_index, which has no getter.
     */
    int to_index;
    String to_ccc;
    String to_number;
    long update_type;

    /**
     * The update type must be 0 or 1; 2 or any negative value throws IllegalArgumentException,
     * although ContentForUpdate accepts 2.
     */
    public PhoneNumber(String to_ccc, String to_number,long update_type) throws IllegalArgumentException
    {
        if (TextUtils.isEmpty(to_ccc)) {
            throw new IllegalArgumentException("Country code can not be null or empty");
        } else if (TextUtils.isEmpty(to_number)) {
            throw new IllegalArgumentException("Number can not be null or empty");
        }

        if (update_type < 0 || update_type > 1) {
            throw new IllegalArgumentException("Invalid update type");
        }

        this.update_type = update_type;
        this.to_ccc = to_ccc;
        this.to_number = to_number;
    }

    public PhoneNumber(String to_ccc, String to_number, String destination_index_attr) throws IllegalArgumentException
    {
        if (TextUtils.isEmpty(to_ccc)) {
            throw new IllegalArgumentException("Country code can not be null or empty");
        } else if (TextUtils.isEmpty(to_number)) {
            throw new IllegalArgumentException("Number can not be null or empty");
        }

        this.to_ccc = to_ccc;
        this.to_number = to_number;
        try {
            // Integer.parseInt throws NumberFormatException for null, empty or non-numeric text,
            // and all of these fall back to index 0; "3" gives 3, while "x" gives 0.
            this.to_index = Integer.parseInt(destination_index_attr);
        } catch (NumberFormatException e) {
            this.to_index = 0;
        }
    }

    public PhoneNumber(String to_ccc, String to_number) throws IllegalArgumentException
    {
        if (TextUtils.isEmpty(to_ccc)) {
            throw new IllegalArgumentException("Country code can not be null or empty");
        } else if (TextUtils.isEmpty(to_number)) {
            throw new IllegalArgumentException("Number can not be null or empty");
        }
        this.to_ccc = to_ccc;
        this.to_number = to_number;
    }

    public String getTo_ccc() {
        return to_ccc;
    }

    public String getTo_number() {
        return to_number;
    }

    public long getUpdate_type() {
        return update_type;
    }

    public void setTo_ccc(String to_ccc) {
        this.to_ccc = to_ccc;
    }

    public void setTo_index(int to_index) {
        this.to_index = to_index;
    }

    public void setTo_number(String to_number) {
        this.to_number = to_number;
    }

    public void setUpdate_type(long update_type) {
        this.update_type = update_type;
    }

    @Override
    public String toString()
    {
        // to_index is not printed, so numbers that differ only by index give the same string.
        StringBuilder sb = new StringBuilder("PhoneNumber{");
        sb.append("to_ccc='").append(to_ccc).append('\'');
        sb.append(", to_number='").append(to_number).append('\'');
        sb.append(", update_type='").append(update_type).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
