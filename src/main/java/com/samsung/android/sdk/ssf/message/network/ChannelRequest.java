/*
 * Pairs an outgoing ChannelMessage with the message type its reply is expected to have and a
 * Bundle of caller data. ChannelRequestQueue keys on these values: the request message's id and
 * type detect duplicates and timeouts, and the reply type is what remove matches when an answer
 * arrives.
 */
package com.samsung.android.sdk.ssf.message.network;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sdk.ssf.message.server.MessagePayload;

public class ChannelRequest implements Parcelable {
    private ChannelMessage reqChannelMsg;
    private MessagePayload.Type replyChannelMsgType;
    private Bundle userData;

    public ChannelRequest(ChannelMessage reqChannelMsg, MessagePayload.Type replyChannelMsgType,
                          Bundle userData) {
        this.reqChannelMsg = reqChannelMsg;
        this.replyChannelMsgType = replyChannelMsgType;
        this.userData = userData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public MessagePayload.Type getReplyChannelMsgType() {
        return replyChannelMsgType;
    }

    public ChannelMessage getReqChannelMsg() {
        return reqChannelMsg;
    }

    public Bundle getUserData() {
        return userData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
