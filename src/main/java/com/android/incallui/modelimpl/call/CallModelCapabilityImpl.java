/*
 * Answers capability questions for a call from two int bit masks that stay fixed after
 * construction: the platform Call.Details capability flags, and a second mask checked through
 * semCan. Every query is a mask test that needs all bits of the flag to be set. That rule matters
 * for multi-bit flags such as the bidirectional video ones. equals and hashCode compare both
 * masks, and toString prints the named flags followed by each mask in binary.
 */
package com.android.incallui.modelimpl.call;

import android.telecom.Call;

import com.android.incallui.model.call.CallModelCapability;

import java.util.Objects;

public class CallModelCapabilityImpl implements CallModelCapability {

    private final int mTelecomCallCapability;

    private final int mSamsungCallCapability;

    CallModelCapabilityImpl(final int telecomCallCapability,
                            final int samsungCallCapability) {
        mTelecomCallCapability = telecomCallCapability;
        mSamsungCallCapability = samsungCallCapability;
    }

    private boolean can(final int capability) {
        // All bits of the flag must be present. Example: mask 0b0110 with flag 0b0010 gives true;
        // with flag 0b0011 the AND is 0b0010, which is not 0b0011, so it gives false.
        return (mTelecomCallCapability & capability) == capability;
    }

    /**
     * Same all-bits rule, applied to the second mask.
     */
    private boolean semCan(final int capability) {
        return (mSamsungCallCapability & capability) == capability;
    }

    @Override
    public boolean canDisconnectFromConference() {
        return can(Call.Details.CAPABILITY_DISCONNECT_FROM_CONFERENCE);
    }

    @Override
    public boolean canNotDowngradeVideoToAudio() {
        return can(Call.Details.CAPABILITY_CANNOT_DOWNGRADE_VIDEO_TO_AUDIO);
    }

    @Override
    public boolean canHold() {
        return can(Call.Details.CAPABILITY_HOLD);
    }

    @Override
    public boolean canManageConference() {
        return can(Call.Details.CAPABILITY_MANAGE_CONFERENCE);
    }

    @Override
    public boolean canMergeConference() {
        return can(Call.Details.CAPABILITY_MERGE_CONFERENCE);
    }

    @Override
    public boolean canMute() {
        return can(Call.Details.CAPABILITY_MUTE);
    }

    @Override
    public boolean canPullCall() {
        return can(Call.Details.CAPABILITY_CAN_PULL_CALL);
    }

    @Override
    public boolean canRespondViaText() {
        return can(Call.Details.CAPABILITY_RESPOND_VIA_TEXT);
    }

    @Override
    public boolean canSeparateFromConference() {
        return can(Call.Details.CAPABILITY_SEPARATE_FROM_CONFERENCE);
    }

    @Override
    public boolean canSupportHold() {
        return can(Call.Details.CAPABILITY_SUPPORT_HOLD);
    }

    @Override
    public boolean canSwapConference() {
        return can(Call.Details.CAPABILITY_SWAP_CONFERENCE);
    }

    @Override
    public boolean canSupportLocalVideoBidirectional() {
        // A mask with only VT_LOCAL_RX set returns false.
        return (mTelecomCallCapability & Call.Details.CAPABILITY_SUPPORTS_VT_LOCAL_BIDIRECTIONAL) == Call.Details.CAPABILITY_SUPPORTS_VT_LOCAL_BIDIRECTIONAL;
    }

    @Override
    public boolean canSupportRemoteVideoBidirectional() {
        // Likewise both bits must be present.
        return (mTelecomCallCapability & Call.Details.CAPABILITY_SUPPORTS_VT_REMOTE_BIDIRECTIONAL) == Call.Details.CAPABILITY_SUPPORTS_VT_REMOTE_BIDIRECTIONAL;
    }

    @Override
    public boolean canGroupCall() {
        // These literal bit values are the same ones samsungCapabilitiesToString tests, so a
        // change here must be matched there.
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

    private String samsungCapabilitiesToString() {
        // The capacity is only a starting size; the builder grows if the text is longer.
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
        // Call.Details.capabilitiesToString names the platform flags. Each mask is then printed in
        // binary, and a zero mask prints as "0".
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
        // The exact class check means an instance of a subclass is never equal to one of this
        // class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CallModelCapabilityImpl that = (CallModelCapabilityImpl) o;
        return mTelecomCallCapability == that.mTelecomCallCapability &&
                mSamsungCallCapability == that.mSamsungCallCapability;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal objects share a hash.
        return Objects.hash(mTelecomCallCapability, mSamsungCallCapability);
    }
}
