package com.samsung.android.sdk.mobileservice.social.buddy.result;

import com.samsung.android.sdk.mobileservice.model.Status;
import com.samsung.android.sdk.mobileservice.social.buddy.BuddyInfo;

/** Status of a buddy lookup and the buddy found, null when the number shares no profile. */
public class BuddyInfoResult {
    private final Status mStatus;
    private final BuddyInfo mBuddyInfo;

    public BuddyInfoResult(Status status, BuddyInfo buddyInfo) {
        mStatus = status;
        mBuddyInfo = buddyInfo;
    }

    public Status getStatus() {
        return mStatus;
    }

    public BuddyInfo getBuddyInfo() {
        return mBuddyInfo;
    }
}
