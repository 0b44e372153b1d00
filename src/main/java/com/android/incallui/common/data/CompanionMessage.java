/*
 * Generic envelope for Gson-serialized messages. The header fields msgId, msgType, deviceId and
 * inCallUiVersion are fixed at construction. The typed payload under the data key is set afterward
 * and may be null. Subclasses fix the payload type, and equals compares header and payload field
 * by field.
 */
package com.android.incallui.common.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class CompanionMessage<T> {
    /**
     * Codes for msgType; the constructor accepts any int and does not check it against these.
     */
    public static final int MSG_TYPE_GET = 0x00;
    public static final int MSG_TYPE_SET = 0x01;
    public static final int MSG_TYPE_EXCHANGE = 0x02;
    public static final int MSG_TYPE_RESPONSE = 0x03;
    public static final int MSG_TYPE_NOTIFICATION = 0x04;

    /**
     * SerializedName keys set the JSON field names, so renaming the Java fields leaves the wire
     * format unchanged.
     */
    @SerializedName("msgId")
    private final String mMessageId;
    @SerializedName("msgType")
    private final int mMessageType;
    @SerializedName("deviceId")
    private final String mDeviceId;
    @SerializedName("inCallUiVersion")
    private final String mInCallUiVer;
    /**
     * Only non-final field, so a message can be constructed first and filled through setData
     * later.
     */
    @SerializedName("data")
    private T mData;

    public CompanionMessage(@NonNull String inCallUiVer, @NonNull String messageId,
                            int messageType, @NonNull String deviceId) {
        mInCallUiVer = inCallUiVer;
        mMessageId = messageId;
        mMessageType = messageType;
        mDeviceId = deviceId;
    }

    @NonNull
    public String getInCallUiVer() {
        return mInCallUiVer;
    }

    @NonNull
    public String getMessageId() {
        return mMessageId;
    }

    public int getMessageType() {
        return mMessageType;
    }

    @NonNull
    public String getDeviceId() {
        return mDeviceId;
    }

    @Nullable
    public T getData() {
        return mData;
    }

    public void setData(@Nullable T data) {
        mData = data;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        // Requires the exact same class, so a PrimaryCallerInfoMessageData never equals a plain
        // CompanionMessage with identical fields.
        if (getClass() != o.getClass()) {
            return false;
        }

        CompanionMessage rightVal = (CompanionMessage) o;

        // Objects.equals on the int type autoboxes both sides; the payload comparison relies on
        // the data class's own equals.
        return (Objects.equals(mMessageId, rightVal.getMessageId()) &&
                    Objects.equals(mMessageType, rightVal.getMessageType()) &&
                    Objects.equals(mDeviceId, rightVal.getDeviceId()) &&
                    Objects.equals(mInCallUiVer, rightVal.getInCallUiVer()) &&
                    Objects.equals(mData, rightVal.getData()));
    }

    @Override
    public String toString() {
        // Appends the payload's toString, so whether caller details are masked depends on the
        // payload class.
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) +
                ", mMessageId: " + mMessageId +
                ", mMessageType: " + mMessageType +
                ", mDeviceId: " + mDeviceId +
                ", mInCallUiVer: " + mInCallUiVer +
                ", mData: " + mData;
    }
}
