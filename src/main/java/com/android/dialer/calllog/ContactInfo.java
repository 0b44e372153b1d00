package com.android.dialer.calllog;

import android.net.Uri;

/**
 * What is known of the contact behind a number.
 */
public class ContactInfo {
    public String name;
    public int type;
    public String label;
    public String number;
    public String normalizedNumber;
    public Uri photoUri;
    public long userType;
}
