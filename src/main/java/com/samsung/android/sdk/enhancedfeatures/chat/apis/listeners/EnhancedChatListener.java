/*
 * Callbacks an implementor supplies to receive chat room events. Reply methods open with the reqId
 * and end with a Bundle clientData, with a ChatResult or ChatRoomResult just before it. The
 * onReceive methods name the chat room and have no clientData, though several still take a reqId.
 */
package com.samsung.android.sdk.enhancedfeatures.chat.apis.listeners;

import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.chat.apis.request.ChatAck;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.response.ChatInfo;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.response.ChatResult;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.response.ChatRoom;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.response.ChatRoomResult;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.response.ChatRoomTypingStatus;

import java.util.ArrayList;

/**
 * Listener of an EnhancedChatChannel: the replies to its requests and what the message server
 * sends on its own (messages, acks, room changes); the callers implement it.
 */
public interface EnhancedChatListener {
    void onConnected();

    /**
     * This overload carries no request id, unlike the one below, so it cannot be tied to a single
     * request.
     */
    void onError();

    void onError(long reqId, int errorCode);

    /**
     * Room creation and invitations report a ChatRoomResult; the other replies report a plain
     * ChatResult.
     */
    void onCreateMessageRoom(long reqId, ChatRoom chatRoom, ChatRoomResult result, Bundle clientData);

    void onChangeMessageRoomOwner(long reqId, long chatRoomId, String newOwnerMsisdn, long sentTime,
            ChatResult result, Bundle clientData);

    void onChangeMessageRoomTitle(long reqId, long chatRoomId, String chatRoomTitle, ChatResult result,
            Bundle clientData);

    void onChangeMessageRoomMsgLifeTime(long reqId, long chatRoomId, int msgLifeTime, ChatResult result,
            Bundle clientData);

    /**
     * The expelled numbers come as two lists of MSISDN strings, one of members and one of
     * non-members.
     */
    void onExpelMessageRoomMember(long reqId, long chatRoomId, ArrayList<String> memberMsisdnList,
            ArrayList<String> nonMemberMsisdnList, long sentTime, ChatResult result, Bundle clientData);

    void onInviteUsersToMessageRoom(long reqId, long chatRoomId, ArrayList<ChatRoom.Member> memberList,
            long sentTime, ChatRoomResult result, Bundle clientData);

    void onJoinMessageRoom(long reqId, ChatRoom chatRoom, ChatResult result, Bundle clientData);

    void onLeaveMessageRooms(long reqId, ArrayList<Long> chatRoomIds, ChatResult result, Bundle clientData);

    void onReadMessageUpto(long reqId, long chatRoomId, long msgId, ChatInfo.Type msgType,
            String lastMsgSenderMsisdn, long sentTime, ChatResult result, Bundle clientData);

    void onSendMessage(long reqId, long chatRoomId, ChatInfo chatInfo, ChatResult result, Bundle clientData);

    void onReadTimedMessage(long reqId, long chatRoomId, ChatResult result, Bundle clientData);

    void onDestroyMessageRoom(long reqId, long chatRoomId, ChatResult result, Bundle clientData);

    void onEnterMessageRoom(long reqId, long chatRoomId, ChatResult result, Bundle clientData);

    void onGetAllUnreadMessages(long reqId, ChatResult result, Bundle clientData);

    void onSubscribeTypingStatusReply(long reqId, long chatRoomId, ChatResult result, Bundle clientData);

    void onUnsubscribeTypingStatusReply(long reqId, long chatRoomId, ChatResult result, Bundle clientData);

    /**
     * Has a reqId but no result or clientData. The status gives the typing sender's chat id,
     * state, content type and refresh time.
     */
    void onTypingUpdated(long reqId, long chatRoomId, ChatRoomTypingStatus status);

    /**
     * Here `by` is a ChatRoom.Member, whereas the member-changed callback below gives `by` as a
     * long.
     */
    void onReceiveMessageRoomDestroyed(long chatRoomId, ChatRoom.Member by);

    void onReceiveMessageRoomMsgLifeTimeChanged(long chatRoomId, ChatRoom.Member by, int msgLifeTime,
            int side, int reason);

    void onReceiveMessageRoomTitleChanged(long chatRoomId, ChatRoom.Member by, String title, int side,
            int reason);

    /**
     * The `side` and `reason` ints are passed through as numbers with no constants defined here.
     */
    void onReceiveMessageRoomMemberChanged(long chatRoomId, ArrayList<ChatRoom.Member> members, int side,
            int reason, long time, long by);

    /**
     * Delivery and read acks arrive as a list per chat room.
     */
    void onReceiveMessageDelivered(long chatRoomId, ArrayList<ChatAck> acks);

    void onReceiveMessageRead(long chatRoomId, ArrayList<ChatAck> acks);

    void onReceiveMessage(long reqId, long chatRoomId, ChatRoom.Type type, ChatInfo chatInfo);

    /**
     * The lifetime is in seconds, while the recall callbacks give their sent time in milliseconds.
     */
    void onReceiveTimedMessage(long reqId, long chatRoomId, ChatRoom.Type type, ChatInfo chatInfo,
            int msgLifeTimeInSecs);

    void onReceiveTimedMessageRead(long reqId, long chatRoomId, ChatAck ack);

    void onReceiveRecallMessageNoti(long reqId, long chatRoomId, long msgId, long sentTimeInMillis,
            ChatAck ack);

    void onRecallMessageReply(long reqId, long chatRoomId, long msgId, long sentTimeInMillis,
            ChatResult result, Bundle clientData);
}
