/*
 * Carries a chat room id and a deny-invitation int as an Android Parcelable. writeToParcel writes
 * the string and then the int. CREATOR and the Parcel constructor rebuild the object through
 * readFromParcel, which reads the two values back in the same order.
 */
package com.samsung.android.sdk.ssf.message.io;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data for leaving a chat room.
 *
 */
public class LeaveChatRoomData implements Parcelable {

    /**
     * Constants to use for denyInvitation. The field is a plain int, and nothing here limits it to
     * these two values.
     */
    public static final int FALSE_VALUE = 0;

    public static final int TRUE_VALUE = 1;

    public String chatRoomId;

    public int denyInvitation;

    /**
     * default constructor
     */
    public LeaveChatRoomData() {
    }

    public LeaveChatRoomData(Parcel source) {
        readFromParcel(source);
    }

    public LeaveChatRoomData(String chatRoomId, int denyInvitation) {
        this.chatRoomId = chatRoomId;
        this.denyInvitation = denyInvitation;
    }

    public static final Creator<LeaveChatRoomData> CREATOR = new Creator<LeaveChatRoomData>() {
        public LeaveChatRoomData createFromParcel(Parcel source) {
            return new LeaveChatRoomData(source);
        }

        public LeaveChatRoomData[] newArray(int size) {
            return new LeaveChatRoomData[size];
        }
    };

    /**
     * Must read in the same order writeToParcel writes, string then int; reordering either side
     * would misread the parcel.
     */
    private void readFromParcel(Parcel source) {

        chatRoomId = source.readString();
        denyInvitation = source.readInt();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // For chatRoomId "r1" and denyInvitation 1 this builds " LeaveChatRoomData :
        // chatRoomId=r1, denyInvitation=1", keeping the leading space; a null id prints as null.
        builder.append(" LeaveChatRoomData : ");
        builder.append("chatRoomId").append("=").append(chatRoomId).append(", ");
        builder.append("denyInvitation").append("=").append(denyInvitation);
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chatRoomId);
        dest.writeInt(denyInvitation);
    }
}
