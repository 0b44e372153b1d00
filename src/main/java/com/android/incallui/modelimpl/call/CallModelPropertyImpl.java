/*
 * Wraps two bit sets for a call, the standard telecom property flags and a second set of extra
 * flags. Each property question is answered by testing bits in one of them. Instances are
 * immutable and compare equal to any CallModelProperty with the same two values. toString prints
 * both sets by name and in binary.
 */
package com.android.incallui.modelimpl.call;

import android.os.Build;
import android.telecom.Call;

import com.android.incallui.model.call.CallModelProperty;

public class CallModelPropertyImpl implements CallModelProperty {
    private final int mTelecomCallProperties;
    private final int mSamsungCallProperties;

    CallModelPropertyImpl(int telecomCallProperties, int samsungCallProperties) {
        mTelecomCallProperties = telecomCallProperties;
        mSamsungCallProperties = samsungCallProperties;
    }

    /**
     * True only when every bit of the mask is set: with properties 0b110, mask 0b010 gives true
     * and mask 0b011 gives false.
     */
    private boolean hasProperty(int properties) {
        return ((mTelecomCallProperties & properties) == properties);
    }

    /**
     * Same all-bits test, run against the second set.
     */
    private boolean semProperty(int properties) {
        return ((mSamsungCallProperties & properties) == properties);
    }

    @Override
    public int getTelecomCallProperties() {
        return mTelecomCallProperties;
    }

    @Override
    public int getSamsungCallProperties() {
        return mSamsungCallProperties;
    }

    @Override
    public boolean isConference() {
        return hasProperty(Call.Details.PROPERTY_CONFERENCE);
    }

    @Override
    public boolean isEmergencyCallbackMode() {
        return hasProperty(Call.Details.PROPERTY_EMERGENCY_CALLBACK_MODE);
    }

    @Override
    public boolean isWifiCall() {
        return hasProperty(Call.Details.PROPERTY_WIFI);
    }

    @Override
    public boolean isHdAudioCall() {
        return hasProperty(Call.Details.PROPERTY_HIGH_DEF_AUDIO);
    }

    @Override
    public boolean isEnterpriseCall() {
        return hasProperty(Call.Details.PROPERTY_ENTERPRISE_CALL);
    }

    @Override
    public boolean isExternalCall() {
        return hasProperty(Call.Details.PROPERTY_IS_EXTERNAL_CALL);
    }

    @Override
    public boolean hasCdmaVoicePrivacy() {
        return hasProperty(Call.Details.PROPERTY_HAS_CDMA_VOICE_PRIVACY);
    }

    @Override
    public boolean isSelfManaged() {
        return hasProperty(Call.Details.PROPERTY_SELF_MANAGED);
    }

    @Override
    public boolean isHdPlusAudioCall() {
        return semProperty(1);
    }

    @Override
    public boolean isDowngradedConference() {
        return semProperty(2);
    }

    /**
     * From Android R on, the flag is read from bit 512 of the telecom set; on earlier releases it
     * comes from bit 4 of the second set.
     */
    @Override
    public boolean isAssistedDialing() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return hasProperty(512);
        } else {
            return semProperty(4);
        }
    }

    /**
     * Names each of the three known bits that is set; any other bit in the second set gets no name
     * but still shows in the binary form that toString appends.
     */
    private String samsungPropertiesToString() {
        StringBuilder builder = new StringBuilder(91);
        builder.append("[SamsungProperties:");
        if (semProperty(1)) {
            builder.append(" SEM_PROPERTY_HIGH_DEF_PLUS_AUDIO");
        }
        if (semProperty(2)) {
            builder.append(" SEM_PROPERTY_IS_DOWNGRADED_CONFERENCE");
        }
        if (semProperty(4)) {
            builder.append(" SEM_PROPERTY_ASSISTED_DIALING_USED");
        }
        builder.append(']');
        return builder.toString();
    }

    @Override
    public String toString() {
        return "CallModelProperty{" +
                Call.Details.propertiesToString(mTelecomCallProperties)
                + "(" + Integer.toBinaryString(mTelecomCallProperties) + "), "
                + samsungPropertiesToString() + "(" + Integer.toBinaryString(mSamsungCallProperties) + ")}";
    }

    /**
     * Compares through the interface getters, so a different CallModelProperty implementation with
     * the same two values is equal; hashCode combines the same two fields.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof CallModelProperty) &&
                (getTelecomCallProperties() == ((CallModelProperty)o).getTelecomCallProperties()) &&
                (getSamsungCallProperties() == ((CallModelProperty)o).getSamsungCallProperties());
    }

    @Override
    public int hashCode() {
        return 31 * mTelecomCallProperties + mSamsungCallProperties;
    }
}
