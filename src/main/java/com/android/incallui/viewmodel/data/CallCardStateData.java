/*
 * Holds four flags about how a call card shows a call: multiparty, conference, group call and
 * MCID. Setters return this so calls chain, getClone copies all four into a new instance, and
 * equals compares all four values.
 */
package com.android.incallui.viewmodel.data;

import java.util.Objects;

public class CallCardStateData {
    private boolean mIsMultiparty;
    private boolean mIsConference;
    private boolean mIsGroupCall;
    private boolean mIsMcidEnabled;

    /**
     * All flags start false.
     */
    public CallCardStateData() {
        this(false, false, false, false);
    }

    /**
     * Private, so outside code starts from the all-false state and changes flags through the
     * setters; getClone uses it to copy.
     */
    private CallCardStateData(boolean isMultiparty, boolean isConferenceCall,
            boolean isGroupCall, boolean isMcidEnabled) {
        mIsMultiparty = isMultiparty;
        mIsConference = isConferenceCall;
        mIsGroupCall = isGroupCall;
        mIsMcidEnabled = isMcidEnabled;
    }

    public boolean isMultiparty() {
        return mIsMultiparty;
    }

    public CallCardStateData setMultiparty(boolean multiparty) {
        mIsMultiparty = multiparty;
        return this;
    }

    public boolean isConference() {
        return mIsConference;
    }

    public boolean isGroupCall() {
        return mIsGroupCall;
    }

    public CallCardStateData setConference(boolean conference) {
        mIsConference = conference;
        return this;
    }

    public CallCardStateData setGroupCall(boolean groupCall) {
        mIsGroupCall = groupCall;
        return this;
    }

    public boolean isMcidEnabled() {
        return mIsMcidEnabled;
    }

    /**
     * Writes the same flag that isMcidEnabled reads; no separate photo-ring value is kept.
     */
    public CallCardStateData setPhotoRingState(boolean isMcidEnabled) {
        mIsMcidEnabled = isMcidEnabled;
        return this;
    }

    public CallCardStateData getClone() {
        // Copies by value, so the clone can be changed without touching this card.
        return new CallCardStateData(mIsMultiparty, mIsConference, mIsGroupCall, mIsMcidEnabled);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName()
                + "@" + Integer.toHexString(hashCode())
                + ", mIsConference: " + mIsConference
                + ", mIsGroupCall: " + mIsGroupCall
                + ", mIsMultiparty: " + mIsMultiparty
                + ", mIsMcidEnabled: " + mIsMcidEnabled;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof CallCardStateData) {
            // Value equality over the four flags; other types fall to Object.equals.
            return equals((CallCardStateData) object);
        }
        return super.equals(object);
    }

    private boolean equals(CallCardStateData callCardStateData) {
        return Objects.equals(mIsConference, callCardStateData.isConference())
                && Objects.equals(mIsGroupCall, callCardStateData.isGroupCall())
                && Objects.equals(mIsMultiparty, callCardStateData.isMultiparty())
                && Objects.equals(mIsMcidEnabled, callCardStateData.isMcidEnabled());
    }
}
