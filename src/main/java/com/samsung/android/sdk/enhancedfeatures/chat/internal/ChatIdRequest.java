/*
 * Internal request record for one chat-room operation, identified by a REQ_ code, a request id and
 * the caller's Bundle, plus the room and message details the operation needs. Each constructor
 * fills a different subset of the public fields and leaves the rest at Java defaults, zero or
 * null, so a reader must know which constructor built the object before trusting a field.
 */
package com.samsung.android.sdk.enhancedfeatures.chat.internal;

import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.chat.apis.request.ChatMedia;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.response.ChatInfo;

import java.util.HashSet;

public class ChatIdRequest {

    public static final int REQ_CREATE_MSG_ROOM = 101;
    public static final int REQ_CREATE_GROUP_MSG_ROOM = 102;
    public static final int REQ_CHANGE_MSG_ROOM_OWNER = 103;
    public static final int REQ_INVITE_USERS_TO_MSG_ROOM = 104;
    public static final int REQ_EXPEL_MSG_ROOM_MEMBER = 105;
    public static final int REQ_READ_MESSAGE_UPTO = 106;
    public static final int REQ_READ_TIMED_MESSAGE = 107;
    /**
     * Has the same value, 201, as ChatIdResponse.RES_CHANGE_MSG_ROOM_OWNER, and sits outside the
     * 101 to 107 range of the REQ_ codes.
     */
    public static final int RES_CHANGE_MSG_ROOM_OWNER = 201;

    public int mRequestType;
    public long reqId;
    public long msgRoomId;
    public long msgId;
    public ChatMedia.Type msgMediaType;
    public long lastMsgId;
    public ChatInfo.Type lastMsgType;
    public long lastMsgSentTimeInMillis;
    /**
     * A HashSet, so each user string appears at most once however often it was supplied.
     */
    public HashSet<String> allUsersList;
    public String msgRoomTitle;
    public int timeoutInSecs;
    public Bundle clientData;


    public ChatIdRequest(int requestType, long reqId, long msgRoomId, int timeoutInSecs, Bundle clientData) {
        this.mRequestType = requestType;
        this.reqId = reqId;
        this.msgRoomId = msgRoomId;
        this.timeoutInSecs = timeoutInSecs;
        this.clientData = clientData;
    }

    public ChatIdRequest(int requestType, long reqId, long msgRoomId, long msgId, ChatMedia.Type msgMediaType,
            int timeoutInSecs, Bundle clientData) {
        this.mRequestType = requestType;
        this.reqId = reqId;
        this.msgRoomId = msgRoomId;
        this.msgId = msgId;
        this.msgMediaType = msgMediaType;
        this.timeoutInSecs = timeoutInSecs;
        this.clientData = clientData;
    }

    /**
     * Carries the last message's id, type and send time; msgId and msgMediaType stay unset.
     */
    public ChatIdRequest(int requestType, long reqId, long msgRoomId, long lastMsgId, ChatInfo.Type lastMsgType,
            long lastMsgSentTimeInMillis, int timeoutInSecs, Bundle clientData) {
        this.mRequestType = requestType;
        this.reqId = reqId;
        this.msgRoomId = msgRoomId;
        this.lastMsgId = lastMsgId;
        this.lastMsgType = lastMsgType;
        this.lastMsgSentTimeInMillis = lastMsgSentTimeInMillis;
        this.timeoutInSecs = timeoutInSecs;
        this.clientData = clientData;
    }

    /**
     * Only constructor without a room id, so msgRoomId stays 0; the title and user set are stored
     * instead.
     */
    public ChatIdRequest(int requestType, long reqId, String msgRoomTitle, int timeoutInSecs,
            HashSet<String> allUsersList, Bundle clientData) {
        this.mRequestType = requestType;
        this.reqId = reqId;
        this.msgRoomTitle = msgRoomTitle;
        this.timeoutInSecs = timeoutInSecs;
        this.allUsersList = allUsersList;
        this.clientData = clientData;
    }


    public int getmRequestType() {
        return mRequestType;
    }

    public HashSet<String> getAllUsersList() {
        return allUsersList;
    }

}
