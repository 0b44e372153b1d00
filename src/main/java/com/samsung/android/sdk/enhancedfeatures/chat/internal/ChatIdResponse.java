/*
 * Internal result record for a chat operation or incoming event, tagged with a RES_ code, the
 * request id and room id. It holds message-layer types such as MessageInfo, MessageAck and
 * MessageResult rather than the API model classes. Six constructors each set a different subset of
 * the public fields and leave the rest at 0 or null; for instance an object built with the
 * MessageInfo-and-lifetime constructor has no msgResult and no clientData.
 */
package com.samsung.android.sdk.enhancedfeatures.chat.internal;

import android.os.Bundle;

import com.samsung.android.sdk.ssf.message.io.MessageAck;
import com.samsung.android.sdk.ssf.message.io.MessageInfo;
import com.samsung.android.sdk.ssf.message.io.MessageResult;
import com.samsung.android.sdk.ssf.message.io.MessageRoom;

import java.util.ArrayList;

public class ChatIdResponse {

    /**
     * Response codes run from 201 to 211; 201 matches ChatIdRequest.RES_CHANGE_MSG_ROOM_OWNER.
     */
    public static final int RES_CHANGE_MSG_ROOM_OWNER = 201;
    public static final int RES_READ_MSG_UPTO = 202;
    public static final int RES_SEND_MESSAGE = 203;
    public static final int RES_RECEIVE_MESSAGE = 204;
    public static final int RES_RECEIVE_TIMED_MESSAGE = 205;
    public static final int RES_EXPEL_MESSAGE_ROOM_MEMBER = 206;
    public static final int RES_EXPEL_MESSAGE_ROOM_NON_MEMBER = 207;
    public static final int RES_RECEIVE_MESSAGE_DELIVERED = 208;
    public static final int RES_RECEIVE_MESSAGE_READ = 209;
    public static final int RES_RECEIVE_TIME_MESSAGE_DELIVERED = 210;
    public static final int RES_RECEIVE_MESSAGE_NOTIFY = 211;

    public int mRequestType;
    public long reqId;
    public long msgRoomId;
    public MessageRoom.Type msgRoomType;
    public long msgId;
    public MessageInfo msgInfo;
    public long sentTimeInMillis;
    public long lastMsgId;
    public MessageInfo.Type lastMsgType;
    public int msgLifeTimeInSecs;
    public ArrayList<String> memberUserMsisdnList;
    public ArrayList<Long> nonMemberUserChatIdList;
    public ArrayList<MessageAck> messageACKList;
    public MessageResult msgResult;
    public Bundle clientData;

    /**
     * Only constructor that sets msgRoomType and msgLifeTimeInSecs; msgResult and clientData stay
     * null.
     */
    public ChatIdResponse(int mRequestType, long reqId, long msgRoomId, MessageRoom.Type msgRoomType,
            MessageInfo msgInfo, int msgLifeTimeInSecs) {
        this.mRequestType = mRequestType;
        this.reqId = reqId;
        this.msgRoomId = msgRoomId;
        this.msgInfo = msgInfo;
        this.msgRoomType = msgRoomType;
        this.msgLifeTimeInSecs = msgLifeTimeInSecs;
    }

    /**
     * Splits affected users into member msisdn strings and non-member chatids held as longs,
     * alongside the result and the caller's Bundle.
     */
    public ChatIdResponse(int mRequestType, long reqId, long msgRoomId, ArrayList<String> memberUserMsisdnList,
            ArrayList<Long> nonMemberUserChatIdList, MessageResult msgResult, Bundle clientData) {
        this.mRequestType = mRequestType;
        this.reqId = reqId;
        this.msgRoomId = msgRoomId;
        this.memberUserMsisdnList = memberUserMsisdnList;
        this.nonMemberUserChatIdList = nonMemberUserChatIdList;
        this.msgResult = msgResult;
        this.clientData = clientData;
    }

    public ChatIdResponse(int mRequestType, long reqId, long msgRoomId, MessageInfo msgInfo,
            MessageResult msgResult, Bundle clientData) {
        this.mRequestType = mRequestType;
        this.reqId = reqId;
        this.msgRoomId = msgRoomId;
        this.msgInfo = msgInfo;
        this.msgResult = msgResult;
        this.clientData = clientData;
    }

    /**
     * Records only a send time with the result and Bundle; msgId and msgInfo stay unset.
     */
    public ChatIdResponse(int mRequestType, long reqId, long msgRoomId, long sentTimeInMillis, MessageResult msgResult, Bundle clientData) {
        this.mRequestType = mRequestType;
        this.reqId = reqId;
        this.msgRoomId = msgRoomId;
        this.sentTimeInMillis = sentTimeInMillis;
        this.clientData = clientData;
        this.msgResult = msgResult;
    }

    /**
     * Only constructor that sets msgId and the acknowledgement list; it takes no MessageResult or
     * Bundle, so getMsgResult returns null for it.
     */
    public ChatIdResponse(int mRequestType, long reqId, long msgRoomId, long msgId, long sentTimeInMillis,
            ArrayList<MessageAck> messageACKList) {
        this.mRequestType = mRequestType;
        this.reqId = reqId;
        this.msgRoomId = msgRoomId;
        this.msgId = msgId;
        this.sentTimeInMillis = sentTimeInMillis;
        this.messageACKList = messageACKList;
    }

    /**
     * Carries the last message's id and type together with sentTimeInMillis; lastMsgType is the
     * message-layer MessageInfo.Type.
     */
    public ChatIdResponse(int mRequestType, long reqId, long msgRoomId, long lastMsgId, MessageInfo.Type lastMsgType,
            long sentTimeInMillis, MessageResult msgResult, Bundle clientData) {
        this.mRequestType = mRequestType;
        this.reqId = reqId;
        this.msgRoomId = msgRoomId;
        this.lastMsgId = lastMsgId;
        this.lastMsgType = lastMsgType;
        this.sentTimeInMillis = sentTimeInMillis;
        this.msgResult = msgResult;
        this.clientData = clientData;
    }

    /**
     * Null for objects built with the first or fifth constructor, neither of which takes a
     * MessageResult.
     */
    public MessageResult getMsgResult() {
        return msgResult;
    }

    public int getmRequestType() {
        return mRequestType;
    }
}
