/*
 * Parcelable value pairing a numeric chatid with an msisdn string, so it can travel inside an
 * Android Parcel between components or processes; writeToParcel and the Parcel constructor must
 * agree on field order.
 */
package com.samsung.android.sdk.enhancedfeatures.chat.apis.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatUser implements Parcelable {

    private long chatid;
    private String msisdn;

    /**
     * Reads fields in exactly the order writeToParcel writes them, the long first and then the
     * string; reordering either side scrambles both values.
     */
    public ChatUser(Parcel source) {
        this.chatid = source.readLong();
        this.msisdn = source.readString();
    }

    public ChatUser(long chatid, String msisdn) {
        this.chatid = chatid;
        this.msisdn = msisdn;
    }

    public static final Parcelable.Creator<ChatUser> CREATOR = new Parcelable.Creator<ChatUser>() {
        @Override
        public ChatUser createFromParcel(Parcel source) {
            return new ChatUser(source);
        }

        @Override
        public ChatUser[] newArray(int size) {
            return new ChatUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.chatid);
        dest.writeString(this.msisdn);
    }

    public long getChatId() {
        return chatid;
    }

    public String getMsisdn() {
        return msisdn;
    }

}
