/*
 * Gson-serialized payload holding three caller labels under the keys incomingLabel, activeLabel
 * and backgroundLabel. Each setter replaces null with an empty string, so values set through the
 * setters are never null. equals compares all three strings, and toString masks each one through
 * Logger.makePrivateString.
 */
package com.android.incallui.common.data;

import androidx.annotation.Nullable;

import com.android.incallui.common.logmodule.Logger;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class CompanionPrimaryCallerInfoData {
    @SerializedName("incomingLabel")
    private String mIncomingLabel = "";
    @SerializedName("activeLabel")
    private String mActiveLabel = "";
    @SerializedName("backgroundLabel")
    private String mBackgroundLabel = "";

    public void setIncomingLabel(@Nullable String label) {
        // Storing "" for null keeps equals and serialization working with an empty label instead
        // of a missing one.
        mIncomingLabel = ((label == null) ? "" : label);
    }

    public String getIncomingLabel() {
        return mIncomingLabel;
    }

    public void setActiveLabel(@Nullable String label) {
        mActiveLabel = ((label == null) ? "" : label);
    }

    public String getActiveLabel() {
        return mActiveLabel;
    }

    public void setBackgroundLabel(@Nullable String label) {
        mBackgroundLabel = ((label == null) ? "" : label);
    }

    public String getBackgroundLabel() {
        return mBackgroundLabel;
    }

    @Override
    public boolean equals(Object other) {
        // The cast makes Java pick the private overload below; any other type falls to Object's
        // identity check, which is false for null or a different class.
        return ((other instanceof CompanionPrimaryCallerInfoData) ?
                equals((CompanionPrimaryCallerInfoData) other) : super.equals(other));
    }

    private boolean equals(CompanionPrimaryCallerInfoData data) {
        return (Objects.equals(mIncomingLabel, data.getIncomingLabel()) &&
                Objects.equals(mBackgroundLabel, data.getBackgroundLabel()) &&
                Objects.equals(mActiveLabel, data.getActiveLabel()));
    }

    @Override
    public String toString() {
        // Each label prints as [NULL] or [EMPTY] when absent and as [XXX] on ship builds, so
        // caller text stays out of release logs.
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) +
                ", mIncomingLabel: " + Logger.makePrivateString(mIncomingLabel) +
                ", mActiveLabel: " + Logger.makePrivateString(mActiveLabel) +
                ", mBackgroundLabel: " + Logger.makePrivateString(mBackgroundLabel);
    }
}
