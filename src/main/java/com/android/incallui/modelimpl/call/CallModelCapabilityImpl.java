package com.android.incallui.modelimpl.call;

import android.telecom.Call;

import com.android.incallui.model.call.CallModelCapability;

import java.util.Objects;

/**
 * Capability checks against two bit masks fixed at construction; instances are equal when both
 * masks match.
 */
public class CallModelCapabilityImpl implements CallModelCapability {

    private final int mTelecomCallCapability;

    private final int mSamsungCallCapability;

    CallModelCapabilityImpl(final int telecomCallCapability,
                            final int samsungCallCapability) {
        mTelecomCallCapability = telecomCallCapability;
        mSamsungCallCapability = samsungCallCapability;
    }

    /**
     * True only when every bit of the argument is set, so a multi-bit argument needs all its bits.
     */
    private boolean can(final int capability) {
        return (mTelecomCallCapability & capability) == capability;
    }

    private boolean semCan(final int capability) {
        return (mSamsungCallCapability & capability) == capability;
    }

    @Override
    public boolean canDisconnectFromConference() {
        return can(8192);
    }

    @Override
    public boolean canNotDowngradeVideoToAudio() {
        return can(4194304);
    }

    @Override
    public boolean canHold() {
        return can(1);
    }

    @Override
    public boolean canManageConference() {
        return can(128);
    }

    @Override
    public boolean canMergeConference() {
        return can(4);
    }

    @Override
    public boolean canMute() {
        return can(64);
    }

    @Override
    public boolean canPullCall() {
        return can(8388608);
    }

    @Override
    public boolean canRespondViaText() {
        return can(32);
    }

    @Override
    public boolean canSeparateFromConference() {
        return can(4096);
    }

    @Override
    public boolean canSupportHold() {
        return can(2);
    }

    @Override
    public boolean canSwapConference() {
        return can(8);
    }

    @Override
    public boolean canSupportLocalVideoBidirectional() {
        // Example: 768 is 256 + 512; a mask with only 256 set returns false.
        return (mTelecomCallCapability & 768) == 768;
    }

    @Override
    public boolean canSupportRemoteVideoBidirectional() {
        // Likewise 3072 is 1024 + 2048, and both bits must be present.
        return (mTelecomCallCapability & 3072) == 3072;
    }

    @Override
    public boolean canGroupCall() {
        return semCan(4);
    }

    @Override
    public boolean canControlWaitingCall() {
        return semCan(16);
    }

    @Override
    public boolean canMergeWaitingCall() {
        return semCan(32);
    }

    @Override
    public boolean canSwapCdmaCall() {
        return semCan(64);
    }

    /**
     * Names only the bits checked in this class; other set bits appear only in the binary form
     * toString adds. 98 is just the builder's starting capacity.
     */
    private String samsungCapabilitiesToString() {
        final StringBuilder builder = new StringBuilder(98);
        builder.append("[SamsungCapabilities:");
        if (semCan(2)) {
            builder.append(" ROAMING_AREA");
        }
        if (semCan(4)) {
            builder.append(" GROUP_CALL");
        }
        if (semCan(16)) {
            builder.append(" CONTROL_WAITINGCALL");
        }
        if (semCan(32)) {
            builder.append(" MERGE_WAITINGCALL");
        }
        if (semCan(64)) {
            builder.append(" SWAP_CDMA_CALL");
        }
        builder.append(']');
        return builder.toString();
    }

    @Override
    public String toString() {
        // Each mask is printed as names and as raw binary, so set bits without a name stay
        // visible.
        return "CallModelCapability{" +
                Call.Details.capabilitiesToString(mTelecomCallCapability) + "(" +
                Integer.toBinaryString(mTelecomCallCapability) + ")" +
                samsungCapabilitiesToString() + "(" +
                Integer.toBinaryString(mSamsungCallCapability) + ")" +
                '}';
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CallModelCapabilityImpl that = (CallModelCapabilityImpl) o;
        return mTelecomCallCapability == that.mTelecomCallCapability &&
                mSamsungCallCapability == that.mSamsungCallCapability;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mTelecomCallCapability, mSamsungCallCapability);
    }
}
