package com.samsung.android.sdk.mobileservice.social.buddy;

/**
 * A contact of the mobile service agent that shares its profile: number, name, status message and
 * photo.
 */
public class BuddyInfo {
    private final String mPhoneNumber;
    private final String mName;
    private final String mStatus;
    private final byte[] mImage;

    public BuddyInfo(String phoneNumber, String name, String status, byte[] image) {
        mPhoneNumber = phoneNumber;
        mName = name;
        mStatus = status;
        mImage = image;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getName() {
        return mName;
    }

    public String getStatus() {
        return mStatus;
    }

    public byte[] getImage() {
        return mImage;
    }
}
