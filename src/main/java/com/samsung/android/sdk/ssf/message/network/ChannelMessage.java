/*
 * Holds one channel message, either outgoing or decoded: a protobuf message with its request id,
 * message type and protocol version. The constructor sets all four and nothing here changes them
 * afterwards. MessagePayload.buildFrom reads them to encrypt a message, and MessagePayload.parse
 * creates instances from incoming payloads. ChannelRequestQueue compares the request id and type
 * to find duplicates and timeouts.
 */
package com.samsung.android.sdk.ssf.message.network;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.protobuf.GeneratedMessageLite;
import com.samsung.android.sdk.ssf.message.server.MessagePayload;

public class ChannelMessage <T extends GeneratedMessageLite>
        implements Parcelable {
    private long reqId;
    private MessagePayload.Type type;
    private T gpbMsg;
    private int protocolVersion;

    public ChannelMessage(long reqId, MessagePayload.Type type, T gpbMsg, int protocolVersion) {
        this.reqId = reqId;
        this.type = type;
        this.gpbMsg = gpbMsg;
        this.protocolVersion = protocolVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public T getGpbMsg() {
        return gpbMsg;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public long getReqId() {
        return reqId;
    }

    public MessagePayload.Type getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
