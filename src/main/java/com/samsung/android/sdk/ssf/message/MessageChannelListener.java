/*
 * Declares the callbacks a message-channel client implements; it holds no state or logic. Replies
 * to requests carry the request id and the Bundle given with the request, and report the outcome
 * as a MessageResult, or as a MessageRoomResult for room creation and invitations. Server
 * notifications, named onReceive, and onTypingUpdated carry no Bundle. onConnected and the two
 * onError overloads report the channel itself.
 */
package com.samsung.android.sdk.ssf.message;

import android.os.Bundle;

import com.samsung.android.sdk.ssf.message.io.MessageAck;
import com.samsung.android.sdk.ssf.message.io.MessageInfo;
import com.samsung.android.sdk.ssf.message.io.MessageResult;
import com.samsung.android.sdk.ssf.message.io.MessageRoom;
import com.samsung.android.sdk.ssf.message.io.MessageRoomResult;
import com.samsung.android.sdk.ssf.message.io.MessageRoomTypingStatus;

import java.util.ArrayList;

/**
 * The callbacks of a MessageChannel. ChannelSocket calls them on the thread that built the
 * channel: the replies to each request (with the caller's clientData), the messages, acks and
 * room notifications the server pushes, and the channel's own state.
 */
public interface MessageChannelListener {

    void onConnected();

    /**
     * Carries no request id, so this failure cannot be matched to any one request; the overload
     * below can be.
     */
    void onError();

    void onError(long reqId, int errorCode);

    /**
     * Hands over the new room as a MessageRoom, with a MessageRoomResult in place of the plain
     * MessageResult.
     */
    void onCreateMessageRoom(long reqId, MessageRoom msgRoom, MessageRoomResult roomResult, Bundle clientData);

    void onChangeMessageRoomOwner(long reqId, long chatRoomId, long newOwnerId, long sentTime,
            MessageResult result, Bundle clientData);

    void onChangeMessageRoomTitle(long reqId, long chatRoomId, String chatRoomTitle, MessageResult result,
            Bundle clientData);

    void onChangeMessageRoomMsgLifeTime(long reqId, long chatRoomId, int msgLifeTime, MessageResult result,
            Bundle clientData);

    /**
     * Returns the outcome as two lists of user chat ids rather than as a single flag.
     */
    void onExpelMessageRoomMember(long reqId, long chatRoomId, ArrayList<Long> successList,
            ArrayList<Long> nonMemberUserChatIdList, long sentTime, MessageResult result, Bundle clientData);

    void onInviteUsersToMessageRoom(long reqId, long chatRoomId, ArrayList<MessageRoom.Member> memberList,
            long sentTime, MessageRoomResult roomResult, Bundle clientData);

    void onJoinMessageRoom(long reqId, MessageRoom msgRoom, MessageResult result, Bundle clientData);

    /**
     * Takes a list of room ids, so one reply covers several rooms.
     */
    void onLeaveMessageRooms(long reqId, ArrayList<Long> chatRoomIds, MessageResult result, Bundle clientData);

    void onReadMessageUpto(long reqId, long chatRoomId, long msgId, MessageInfo.Type msgInfoType,
            long lastMsgSenderChatId, long sentTime, MessageResult result, Bundle clientData);

    void onSendMessage(long reqId, long chatRoomId, MessageInfo msgInfo, MessageResult result, Bundle clientData);

    void onReadTimedMessage(long reqId, long chatRoomId, MessageResult result, Bundle clientData);

    void onSendTimedMessage(long reqId, long chatRoomId, MessageInfo msgInfo, int msgLifeTime,
            MessageResult result, Bundle clientData);

    /**
     * The room id is a boxed Long, unlike the other callbacks; unboxing it in an implementation
     * throws if null is passed.
     */
    void onDestroyMessageRoom(long reqId, Long chatRoomId, MessageResult result, Bundle clientData);

    void onEnterMessageRoom(long reqId, long chatRoomId, MessageResult result, Bundle clientData);

    /**
     * Carries neither a room id nor messages, only the outcome of the request.
     */
    void onGetAllUnreadMessages(long reqId, MessageResult result, Bundle clientData);

    void onSubscribeTypingStatusReply(long reqId, long chatRoomId, MessageResult result, Bundle clientData);

    void onUnsubscribeTypingStatusReply(long reqId, long chatRoomId, MessageResult result, Bundle clientData);

    /**
     * Has a request id but no Bundle, unlike the subscription replies above it.
     */
    void onTypingUpdated(long reqId, long chatRoomId, MessageRoomTypingStatus status);

    void onReceiveMessageRoomDestroyed(long chatRoomId, MessageRoom.Member by);

    void onReceiveMessageRoomMsgLifeTimeChanged(long chatRoomId, MessageRoom.Member by, int msgLifeTime,
            int side, int reason);

    void onReceiveMessageRoomTitleChanged(long chatRoomId, MessageRoom.Member by, String title, int side,
            int reason);

    /**
     * Gives the actor as a long, whereas the other room notifications give a MessageRoom.Member.
     */
    void onReceiveMessageRoomMemberChanged(long chatRoomId, ArrayList<MessageRoom.Member> members, int side,
            int reason, long time, long by);

    /**
     * Takes a list of acks, so one call may cover several messages of the room.
     */
    void onReceiveMessageDelivered(long msgRoomId, ArrayList<MessageAck> msgAckList);

    void onReceiveMessageRead(long msgRoomId, ArrayList<MessageAck> msgAckList);

    void onReceiveMessage(long reqId, long chatRoomId, MessageRoom.Type type, MessageInfo msgInfo);

    void onReceiveTimedMessage(long reqId, long chatRoomId, MessageRoom.Type type, MessageInfo msgInfo,
            int msgLifeTimeInSeconds);

    void onReceiveTimedMessageRead(long reqId, long chatRoomId, MessageAck msgAck);

    /**
     * The notice of a recall carries a MessageAck, while the reply to one's own recall below
     * carries a MessageResult and the Bundle.
     */
    void onReceiveRecallMessageNoti(long reqId, long chatRoomId, long msgId, long sentTimeInMillis,
            MessageAck msgAck);

    void onRecallMessageReply(long reqId, long chatRoomId, long msgId, long sentTimeInMillis,
            MessageResult result, Bundle clientData);
}
