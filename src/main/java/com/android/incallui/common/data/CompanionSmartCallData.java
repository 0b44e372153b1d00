/*
 * Gson-serialized payload describing a call's name, number, type code and category code, each a
 * string under its SerializedName key. Setters replace null with an empty string, and equals
 * compares all four fields. toString masks the name and number through Logger.makePrivateString
 * but prints both codes unmasked.
 */
package com.android.incallui.common.data;

import androidx.annotation.Nullable;

import com.android.incallui.common.logmodule.Logger;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class CompanionSmartCallData {
    /**
     * Defaults are empty strings, so an object that is never filled still serializes all four keys
     * instead of omitting null fields.
     */
    @SerializedName("smartCallName")
    private String mSmartCallName = "";
    @SerializedName("smartCallNumber")
    private String mSmartCallNumber = "";
    @SerializedName("smartCallTypeCode")
    private String mSmartCallTypeCode = "";
    @SerializedName("smartCallCategoryCode")
    private String mSmartCallCategoryCode = "";

    public String getSmartCallName() {
        return mSmartCallName;
    }

    public void setSmartCallName(@Nullable String name) {
        mSmartCallName = ((name == null) ? "" : name);
    }

    public String getSmartCallNumber() {
        return mSmartCallNumber;
    }

    public void setSmartCallNumber(@Nullable String number) {
        mSmartCallNumber = ((number == null) ? "" : number);
    }

    public String getSmartCallTypeCode() {
        return mSmartCallTypeCode;
    }

    public void setSmartCallTypeCode(@Nullable String typeCode) {
        mSmartCallTypeCode = ((typeCode == null) ? "" : typeCode);
    }

    public String getSmartCallCategoryCode() {
        return mSmartCallCategoryCode;
    }

    public void setSmartCallCategoryCode(@Nullable String categoryCode) {
        mSmartCallCategoryCode = ((categoryCode == null) ? "" : categoryCode);
    }

    @Override
    public boolean equals(Object other) {
        // The cast selects the private overload, which compares field by field; other types use
        // Object's identity check and return false.
        return ((other instanceof CompanionSmartCallData) ?
                equals((CompanionSmartCallData) other) : super.equals(other));
    }

    private boolean equals(CompanionSmartCallData data) {
        return (Objects.equals(mSmartCallName, data.getSmartCallName()) &&
                Objects.equals(mSmartCallNumber, data.getSmartCallNumber()) &&
                Objects.equals(mSmartCallTypeCode, data.getSmartCallTypeCode()) &&
                Objects.equals(mSmartCallCategoryCode, data.getSmartCallCategoryCode()));
    }

    @Override
    public String toString() {
        // On ship builds the name and number become [XXX], while the type and category codes
        // appear as stored.
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) +
                ", mSmartCallName: " + Logger.makePrivateString(mSmartCallName) +
                ", mSmartCallNumber: " + Logger.makePrivateString(mSmartCallNumber) +
                ", mSmartCallTypeCode: " + mSmartCallTypeCode +
                ", mSmartCallCategoryCode: " + mSmartCallCategoryCode;
    }
}
