/*
 * Adapts a message channel to the app-facing chat API, converting between channel types
 * (MessageRoom, MessageInfo, MessageAck, User) and chat types (ChatRoom, ChatInfo, ChatAck,
 * ChatUser). Requests that name users by MSISDN first ask enhancedChat for their chat ids, passing
 * chatIdMsisdnListener and a ChatIdRequest that holds the call's arguments. onSuccess then
 * switches on the request type and calls a private method that sends to messageChannel. Channel
 * callbacks that carry only chat ids go the other way: a ChatIdResponse rides a getMsisdnForChatId
 * lookup, and the same listener converts it and forwards it to the EnhancedChatListener. Other
 * calls and callbacks pass straight through with type conversion.
 */
package com.samsung.android.sdk.enhancedfeatures.chat.apis;

import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.chat.apis.listeners.DuidMsisdnListener;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.listeners.EnhancedChatListener;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.model.ChatUser;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.request.ChatAck;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.request.ChatMedia;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.response.ChatInfo;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.response.ChatResult;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.response.ChatRoom;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.response.ChatRoomResult;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.response.ChatRoomTypingStatus;
import com.samsung.android.sdk.enhancedfeatures.chat.internal.ChatIdRequest;
import com.samsung.android.sdk.enhancedfeatures.chat.internal.ChatIdResponse;
import com.samsung.android.sdk.enhancedfeatures.chat.internal.db.MessageChatIdTable;
import com.samsung.android.sdk.enhancedfeatures.chat.internal.util.FLog;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.account.AuthorizationListener;
import com.samsung.android.sdk.ssf.message.MessageChannel;
import com.samsung.android.sdk.ssf.message.MessageChannelListener;
import com.samsung.android.sdk.ssf.message.io.KeySet;
import com.samsung.android.sdk.ssf.message.io.LeaveChatRoomData;
import com.samsung.android.sdk.ssf.message.io.MessageAck;
import com.samsung.android.sdk.ssf.message.io.MessageInfo;
import com.samsung.android.sdk.ssf.message.io.MessageMedia;
import com.samsung.android.sdk.ssf.message.io.MessageResult;
import com.samsung.android.sdk.ssf.message.io.MessageRoom;
import com.samsung.android.sdk.ssf.message.io.MessageRoomResult;
import com.samsung.android.sdk.ssf.message.io.MessageRoomTypingStatus;
import com.samsung.android.sdk.ssf.message.io.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Only code in this package can construct it. Each instance owns one MessageChannel and forwards
 * converted channel events to whichever EnhancedChatListener is currently set.
 */
public final class EnhancedChatChannel {
    private static final String TAG = EnhancedChatChannel.class.getSimpleName();
    private final String appId;
    /**
     * Target of the converted results. Callbacks read this field when they fire, so a listener set
     * through setChatChannelListener also receives the results of lookups already in flight.
     * Callbacks dereference it without a null check, so it must be set before the channel or a
     * lookup reports anything.
     */
    private EnhancedChatListener listener;
    /**
     * Created once in the constructor. Every outbound request, close, shutdown and updateKey goes
     * through it.
     */
    private MessageChannel messageChannel;
    /**
     * Performs the chat-id/MSISDN lookups in both directions. Each lookup reports to
     * chatIdMsisdnListener together with the context object that was passed in.
     */
    private EnhancedChat enhancedChat;

    /**
     * Single completion point for every lookup started in this class. The context object tells the
     * two directions apart. A ChatIdRequest is an outbound call waiting for chat ids. Anything
     * else is cast to ChatIdResponse, an inbound event waiting for MSISDNs. The private request
     * methods also call onError here directly when the channel throws, so the caller gets the
     * failure callback that matches its request type.
     */
    public DuidMsisdnListener chatIdMsisdnListener = new DuidMsisdnListener() {
        @Override
        public void onSuccess(long l, ArrayList<ChatUser> chatUsers, Object object) {

            // A lookup that returns no users counts as a failure. It is rerouted to onError with
            // code 0 and a fixed message, so the caller hears about it through the error callback
            // for its own request type.
            if (chatUsers == null || chatUsers.isEmpty() || object == null) {
                onError(l, 0, "Chat id Response is null or not a valid user", object);
                return;
            }
            if (object instanceof ChatIdRequest) {
                ChatIdRequest requst = (ChatIdRequest) object;

                FLog.i("onSuccess ChatIdRequest chatidReqId: " + l +
                        ", is request: " + requst.getmRequestType() + ", getReqId: " + requst.reqId,TAG );

                // Each case passes the resolved users to the private method that builds and sends
                // the channel call. A request type not listed here produces no channel call and no
                // callback.
                switch (requst.getmRequestType()) {
                    case ChatIdRequest.REQ_CREATE_MSG_ROOM:
                        createMessageRoomRequest(requst, chatUsers);
                        break;
                    case ChatIdRequest.REQ_CREATE_GROUP_MSG_ROOM:
                        createGroupMessageRoomRequest(requst, chatUsers);
                        break;
                    case ChatIdRequest.REQ_CHANGE_MSG_ROOM_OWNER:
                        changeMessageRoomOwnerRequest(requst, chatUsers);
                        break;
                    case ChatIdRequest.REQ_INVITE_USERS_TO_MSG_ROOM:
                        inviteUsersToMessageRoomRequest(requst, chatUsers);
                        break;
                    case ChatIdRequest.REQ_EXPEL_MSG_ROOM_MEMBER:
                        expelMessageRoomMemberRequest(requst, chatUsers);
                        break;
                    case ChatIdRequest.REQ_READ_MESSAGE_UPTO:
                        readMessageUptoRequest(requst, chatUsers);
                        break;
                    case ChatIdRequest.REQ_READ_TIMED_MESSAGE:
                        readTimeMessageRequest(requst, chatUsers);
                        break;
                }
            } else {
                // Inbound direction: the response was stored when the channel event arrived, and
                // the resolved users supply the MSISDNs that event lacked.
                ChatIdResponse response = (ChatIdResponse) object;
                FLog.i("onSuccessChatIdResponse chatidResId: " + l +
                        ", is request: " + response.getmRequestType() + ", getReqId: " + response.reqId,TAG );

                MessageResult result = response.getMsgResult();
                // Single-user responses (owner change, read-upto, sent and received messages) use
                // only the first resolved user. The expel and ack cases below use every entry.
                ChatUser chatUser = chatUsers.get(0);

                switch (response.getmRequestType()) {
                    case ChatIdResponse.RES_CHANGE_MSG_ROOM_OWNER:
                        listener.onChangeMessageRoomOwner(response.reqId, response.msgRoomId,
                                chatUser.getMsisdn(), response.sentTimeInMillis, new
                                        ChatResult(result.getResultCode(), result.getResultMsg()),
                                response.clientData);
                        break;
                    case ChatIdResponse.RES_READ_MSG_UPTO:
                        listener.onReadMessageUpto(response.reqId, response.msgRoomId,
                                response.lastMsgId, getMessageInfoType(response.lastMsgType), chatUser.getMsisdn(),
                                response.sentTimeInMillis, new ChatResult(result.getResultCode(), result
                                .getResultMsg()), response.clientData);
                        break;
                    case ChatIdResponse.RES_SEND_MESSAGE:
                        // The converted ChatInfo holds only the sender's chat id from the channel,
                        // so the MSISDN found by the lookup is attached before forwarding. The
                        // receive cases below do the same.
                        ChatInfo info = convertMessageInfo(response.msgInfo);
                        info.setSenderMsisdn(chatUser.getMsisdn());
                        listener.onSendMessage(response.reqId, response.msgRoomId, info, new
                                ChatResult(result.getResultCode(), result.getResultMsg()), response.clientData);
                        break;
                    case ChatIdResponse.RES_RECEIVE_MESSAGE:
                        ChatInfo chatInfo = convertMessageInfo(response.msgInfo);
                        chatInfo.setSenderMsisdn(chatUser.getMsisdn());
                        listener.onReceiveMessage(response.reqId, response.msgRoomId, getMessageRoomType
                                (response.msgRoomType), chatInfo);
                        break;
                    case ChatIdResponse.RES_RECEIVE_TIMED_MESSAGE:
                        ChatInfo tInfo = convertMessageInfo(response.msgInfo);
                        tInfo.setSenderMsisdn(chatUser.getMsisdn());
                        listener.onReceiveTimedMessage(response.reqId, response.msgRoomId, getMessageRoomType
                                (response.msgRoomType), tInfo, response.msgLifeTimeInSecs);
                        break;
                    case ChatIdResponse.RES_EXPEL_MESSAGE_ROOM_MEMBER:

                        // Expel results can take two lookups. Here chatUsers are the resolved
                        // expelled members, whose MSISDNs are collected into nonMemMsisdn despite
                        // its name. If the channel also listed non-member chat ids, a NON_MEMBER
                        // child response carrying these MSISDNs starts a second lookup. Example:
                        // expelled ids [11, 12] and non-members [13] give two MSISDNs here and one
                        // in the second lookup. The listener then receives a single
                        // onExpelMessageRoomMember with both lists.
                        ArrayList<Long> nonMem = response.nonMemberUserChatIdList;
                        ArrayList<String> nonMemMsisdn = new ArrayList<>();
                        for (ChatUser user : chatUsers) {
                            nonMemMsisdn.add(user.getMsisdn());
                        }

                        if (nonMem != null && !nonMem.isEmpty()) {
                            ChatIdResponse respChild = new ChatIdResponse(ChatIdResponse.RES_EXPEL_MESSAGE_ROOM_NON_MEMBER,
                                    response.reqId, response.msgRoomId, nonMemMsisdn, nonMem,
                                    response.msgResult, response.clientData);
                            // The constructor call takes no time argument, so the sent time is
                            // copied over to keep it for the final callback.
                            respChild.sentTimeInMillis = response.sentTimeInMillis;

                            // The clock value only tags the lookup. The caller's reqId travels
                            // inside respChild, and that is the id the listener sees.
                            enhancedChat.getMsisdnForChatId(System.currentTimeMillis(),
                                    nonMem, chatIdMsisdnListener, respChild);

                        } else {
                            // With no non-members the members are reported immediately. The result
                            // is the channel's original one carried in the response.
                            listener.onExpelMessageRoomMember(response.reqId, response.msgRoomId,
                                    nonMemMsisdn, null, response.sentTimeInMillis,
                                    new ChatResult(result.getResultCode(), result.getResultMsg()), response.clientData);
                        }
                        break;
                    // Second stage of the expel flow. Here chatUsers are the non-members, and the
                    // members' MSISDNs come from the response's memberUserMsisdnList. When the
                    // channel reported only non-members, that list is the empty one created in
                    // onExpelMessageRoomMember.
                    case ChatIdResponse.RES_EXPEL_MESSAGE_ROOM_NON_MEMBER:
                        ArrayList<String> m = new ArrayList<>();
                        for (ChatUser user : chatUsers) {
                            m.add(user.getMsisdn());
                        }
                        listener.onExpelMessageRoomMember(response.reqId, response.msgRoomId,
                                response.memberUserMsisdnList, m, response.sentTimeInMillis, new
                                ChatResult(result.getResultCode(), result.getResultMsg()), response.clientData);
                        break;
                    case ChatIdResponse.RES_RECEIVE_MESSAGE_DELIVERED:
                        // Acks are paired with MSISDNs by chat id inside convertMessageAckArray,
                        // so the lookup need not return users in ack order.
                        listener.onReceiveMessageDelivered(response.msgRoomId,
                                convertMessageAckArray(response.messageACKList, chatUsers));
                        break;
                    case ChatIdResponse.RES_RECEIVE_MESSAGE_READ:
                        listener.onReceiveMessageRead(response.msgRoomId,
                                convertMessageAckArray(response.messageACKList, chatUsers));
                        break;
                    case ChatIdResponse.RES_RECEIVE_TIME_MESSAGE_DELIVERED:
                        // The timed-read event wraps its single ack in a list to share this path.
                        // Only the first converted ack is forwarded as onReceiveTimedMessageRead,
                        // and nothing is sent when the list is null or empty.
                        ArrayList<ChatAck> tAcks = convertMessageAckArray(response.messageACKList, chatUsers);
                        if (tAcks != null && !tAcks.isEmpty())
                            listener.onReceiveTimedMessageRead(response.reqId, response.msgRoomId, tAcks.get(0));
                        break;
                    case ChatIdResponse.RES_RECEIVE_MESSAGE_NOTIFY:
                        // Recall notices take the same one-ack route. The recalled msgId and its
                        // sent time come from the response, and the ack supplies the receiver.
                        ArrayList<ChatAck> recallAcks = convertMessageAckArray(response.messageACKList, chatUsers);
                        if (recallAcks != null && !recallAcks.isEmpty())
                            listener.onReceiveRecallMessageNoti(response.reqId, response.msgRoomId,
                                    response.msgId, response.sentTimeInMillis, recallAcks.get(0));
                        break;
                }
            }
        }

        @Override
        public void onError(long l, int i, String s, Object object) {
            if (object instanceof ChatIdRequest) {
                ChatIdRequest request = (ChatIdRequest) object;
                FLog.i("onError:  requestId: " + l + ", getmRequestType: " + request.getmRequestType()
                        + ", getReqId: " + request.reqId,TAG );

                // Both CREATE cases report a null room and a result with no invalid or duplicated
                // user lists.
                ChatRoomResult res = new ChatRoomResult(i, s, null, null);
                switch (request.getmRequestType()) {
                    case ChatIdRequest.REQ_CREATE_MSG_ROOM:
                        listener.onCreateMessageRoom(request.reqId, null, res, request.clientData);
                        break;
                    case ChatIdRequest.REQ_CREATE_GROUP_MSG_ROOM:
                        listener.onCreateMessageRoom(request.reqId, null, res, request.clientData);
                        break;
                    case ChatIdRequest.REQ_CHANGE_MSG_ROOM_OWNER:
                        // Request-side failures have no resolved user, so MSISDN-valued arguments
                        // are null and the time passed is the one stored on the request.
                        listener.onChangeMessageRoomOwner(request.reqId, request.msgRoomId,
                                null, request.lastMsgSentTimeInMillis, new
                                        ChatResult(i, s), request.clientData);
                        break;
                    case ChatIdRequest.REQ_INVITE_USERS_TO_MSG_ROOM:
                        listener.onInviteUsersToMessageRoom(request.reqId, request.msgRoomId,
                                null, request.lastMsgSentTimeInMillis, res, request.clientData);
                        break;
                    case ChatIdRequest.REQ_EXPEL_MSG_ROOM_MEMBER:
                        listener.onExpelMessageRoomMember(request.reqId, request.msgRoomId,
                                null, null, request.lastMsgSentTimeInMillis, new
                                        ChatResult(i, s), request.clientData);
                        break;
                    case ChatIdRequest.REQ_READ_MESSAGE_UPTO:
                        listener.onReadMessageUpto(request.reqId, request.msgRoomId,
                                request.lastMsgId, null, null, request.lastMsgSentTimeInMillis, new
                                        ChatResult(i, s), request.clientData);
                        break;
                    // A failed lookup for readTimedMessage is reported through
                    // onReadTimedMessage with the lookup's error code and message.
                    case ChatIdRequest.REQ_READ_TIMED_MESSAGE:
                        listener.onReadTimedMessage(request.reqId, request.msgRoomId, new
                                ChatResult(i, s), request.clientData);
                        break;
                }
            } else {
                // Inbound failures still notify the listener with what the channel event carried,
                // so messages and acks are not dropped when MSISDNs cannot be found. The sender or
                // receiver MSISDN is simply left unset or null.
                ChatIdResponse resp = (ChatIdResponse) object;
                FLog.i("onError:  requestId: " + l +
                        ", getmResponseType: " + resp.getmRequestType() + ", getReqId: " + resp.reqId,TAG );

                switch (resp.getmRequestType()) {
                    case ChatIdResponse.RES_CHANGE_MSG_ROOM_OWNER:
                        listener.onChangeMessageRoomOwner(resp.reqId, resp.msgRoomId,
                                "", resp.sentTimeInMillis, new ChatResult(i, s), resp.clientData);
                        break;
                    case ChatIdResponse.RES_READ_MSG_UPTO:
                        listener.onReadMessageUpto(resp.reqId, resp.msgRoomId,
                                resp.lastMsgId, getMessageInfoType(resp.lastMsgType), null,
                                resp.sentTimeInMillis, new ChatResult(i, s), resp.clientData);
                        break;
                    case ChatIdResponse.RES_SEND_MESSAGE:
                        // The channel side only starts this lookup with a non-null msgInfo, so the
                        // converted info is present but has no sender MSISDN.
                        ChatInfo info = convertMessageInfo(resp.msgInfo);
                        listener.onSendMessage(resp.reqId, resp.msgRoomId, info,
                                new ChatResult(i, s), resp.clientData);
                        break;
                    case ChatIdResponse.RES_RECEIVE_MESSAGE:
                        ChatInfo mInfo = convertMessageInfo(resp.msgInfo);
                        listener.onReceiveMessage(resp.reqId, resp.msgRoomId, getMessageRoomType
                                (resp.msgRoomType), mInfo);
                        break;
                    case ChatIdResponse.RES_RECEIVE_TIMED_MESSAGE:
                        ChatInfo tInfo = convertMessageInfo(resp.msgInfo);
                        listener.onReceiveTimedMessage(resp.reqId, resp.msgRoomId, getMessageRoomType
                                (resp.msgRoomType), tInfo, resp.msgLifeTimeInSecs);
                        break;
                    case ChatIdResponse.RES_EXPEL_MESSAGE_ROOM_MEMBER:
                        ArrayList<Long> nonMemberUserChatIdList = resp.nonMemberUserChatIdList;
                        // If resolving the expelled members fails, the non-members are still
                        // looked up. The child carries a null member list, and the NON_MEMBER
                        // success case later reports the response's original result rather than
                        // this error.
                        if (nonMemberUserChatIdList != null && !nonMemberUserChatIdList.isEmpty()) {
                            ChatIdResponse respChild = new ChatIdResponse(ChatIdResponse.RES_EXPEL_MESSAGE_ROOM_NON_MEMBER,
                                    resp.reqId, resp.msgRoomId, null, nonMemberUserChatIdList,
                                    resp.msgResult, resp.clientData);
                            respChild.sentTimeInMillis = resp.sentTimeInMillis;
                            enhancedChat.getMsisdnForChatId(System.currentTimeMillis(),
                                    nonMemberUserChatIdList, chatIdMsisdnListener, respChild);

                        } else {
                            listener.onExpelMessageRoomMember(resp.reqId, resp.msgRoomId,
                                    null, null, resp.sentTimeInMillis, new ChatResult(i, s),
                                    resp.clientData);
                        }
                        break;
                    case ChatIdResponse.RES_EXPEL_MESSAGE_ROOM_NON_MEMBER:
                        // A failure in the second stage still reports the members' MSISDNs found
                        // in the first stage, with a null non-member list.
                        listener.onExpelMessageRoomMember(resp.reqId, resp.msgRoomId,
                                resp.memberUserMsisdnList, null, resp.sentTimeInMillis, new ChatResult(i, s),
                                resp.clientData);
                        break;
                    case ChatIdResponse.RES_RECEIVE_MESSAGE_DELIVERED:
                        listener.onReceiveMessageDelivered(resp.msgRoomId,
                                convertMessageAckArray(resp.messageACKList, null));
                        break;
                    case ChatIdResponse.RES_RECEIVE_MESSAGE_READ:
                        listener.onReceiveMessageRead(resp.msgRoomId, convertMessageAckArray(resp.messageACKList, null));
                        break;
                    case ChatIdResponse.RES_RECEIVE_TIME_MESSAGE_DELIVERED:
                        ArrayList<ChatAck> tAcks = convertMessageAckArray(resp.messageACKList, null);
                        if (tAcks != null && !tAcks.isEmpty())
                            listener.onReceiveTimedMessageRead(resp.reqId, resp.msgRoomId, tAcks.get(0));
                        break;
                    case ChatIdResponse.RES_RECEIVE_MESSAGE_NOTIFY:
                        ArrayList<ChatAck> recallAcks = convertMessageAckArray(resp.messageACKList, null);
                        if (recallAcks != null && !recallAcks.isEmpty())
                            listener.onReceiveRecallMessageNoti(resp.reqId, resp.msgRoomId,
                                    resp.msgId, resp.sentTimeInMillis, recallAcks.get(0));
                        break;
                }
            }
        }
    };

    /**
     * Receives every channel event. Events whose payload names users only by chat id start a
     * reverse lookup and finish in chatIdMsisdnListener; the rest are converted and forwarded at
     * once. Because this field has an initializer, Java sets it before the constructor body runs,
     * so the channel is never built with a null listener here.
     */
    private MessageChannelListener messageChannelListener = new MessageChannelListener() {
        @Override
        public void onConnected() {
            listener.onConnected();
        }

        @Override
        public void onError() {
            listener.onError();
        }

        @Override
        public void onError(final long reqId, final int errorCode) {
            listener.onError(reqId, errorCode);
        }

        @Override
        public void onCreateMessageRoom(long reqId, MessageRoom msgRoom,
                                        MessageRoomResult roomResult, Bundle clientData) {
            // convertMessageRoom maps a null room to null, so a failed creation forwards a null
            // ChatRoom.
            ChatRoom room = convertMessageRoom(msgRoom);
            int resultCode = roomResult.getResultCode();
            ArrayList<ChatUser> invalidList = null;
            // Invalid users come from the InvalidArray entry that createGroupMessageRoomRequest
            // put into the bundle; roomResult's own list is only logged. Single-room creation sets
            // no such entry, so invalidList stays null there, as it does when clientData is null.
            if (clientData != null) {
                invalidList = clientData.getParcelableArrayList("InvalidArray");

                FLog.i("onCreateMessageRoom:  " + roomResult.getInvalidUserList() + ", reqId: " + reqId +
                        ", invalidList: " + invalidList + ", resultCode: " + resultCode,TAG);

                if (invalidList != null && !invalidList.isEmpty()) {
                    FLog.i("invalidList:  " + invalidList.size() + ", msisdn: " + invalidList.get(0).getMsisdn(),TAG );
                    // When some invitees had no chat id, a result code of 1000 is replaced by
                    // 10001; any other code passes unchanged. Example: two invitees, one
                    // unresolved, and a channel code of 1000 give the listener 10001 with one
                    // invalid user.
                    if (resultCode == 1000) {
                        resultCode = 10001;
                    }
                }
            }

            ChatRoomResult result = new ChatRoomResult(resultCode,
                    roomResult.getResultMsg(), invalidList,
                    convertDuplicatedMessageUsers(roomResult.getDuplicatedUsersList()));

            listener.onCreateMessageRoom(reqId, room, result, clientData);
        }

        @Override
        public void onChangeMessageRoomOwner(long reqId, long chatRoomId, long newOwnerId, long sentTime,
                                             MessageResult result, Bundle clientData) {
            // The new owner arrives only as a chat id, so the result waits for a lookup. The
            // RES_CHANGE_MSG_ROOM_OWNER case in onSuccess then reports the first resolved user's
            // MSISDN.
            ChatIdResponse resp = new ChatIdResponse(ChatIdResponse.RES_CHANGE_MSG_ROOM_OWNER,
                    reqId, chatRoomId, sentTime, result, clientData);

            ArrayList<Long> chatIds = new ArrayList<>();
            chatIds.add(newOwnerId);

            enhancedChat.getMsisdnForChatId(System.currentTimeMillis(), chatIds,
                    chatIdMsisdnListener, resp);
        }

        @Override
        public void onChangeMessageRoomTitle(long reqId, long chatRoomId, String chatRoomTitle,
                                             MessageResult result, Bundle clientData) {
            listener.onChangeMessageRoomTitle(reqId, chatRoomId, chatRoomTitle, new
                    ChatResult(result.getResultCode(), result.getResultMsg()), clientData);
        }

        @Override
        public void onChangeMessageRoomMsgLifeTime(long reqId, long chatRoomId, int msgLifeTime,
                                                   MessageResult result, Bundle clientData) {
            listener.onChangeMessageRoomMsgLifeTime(reqId, chatRoomId, msgLifeTime, new
                            ChatResult(result.getResultCode(), result.getResultMsg()),
                    clientData);
        }

        @Override
        public void onExpelMessageRoomMember(long reqId, long chatRoomId, ArrayList<Long> successList,
                                             ArrayList<Long> nonMemberUserChatIdList,
                                             long sentTime, MessageResult result, Bundle clientData) {
            // first check for valid User Response
            if (successList != null && !successList.isEmpty()) {
                // There are three cases. With expelled members present, the two-stage lookup
                // starts on them and the non-member ids are kept in the response. With only
                // non-members, the flow jumps to the second stage with an empty member list. With
                // neither, the result is reported at once with null lists.
                ChatIdResponse resp = new ChatIdResponse(ChatIdResponse.RES_EXPEL_MESSAGE_ROOM_MEMBER,
                        reqId, chatRoomId, new ArrayList<String>(), nonMemberUserChatIdList,
                        result, clientData);
                resp.sentTimeInMillis = sentTime;
                enhancedChat.getMsisdnForChatId(System.currentTimeMillis(),
                        successList, chatIdMsisdnListener, resp);

            } else if (nonMemberUserChatIdList != null && !nonMemberUserChatIdList.isEmpty()) {
                ChatIdResponse resp1 = new ChatIdResponse(ChatIdResponse.RES_EXPEL_MESSAGE_ROOM_NON_MEMBER,
                        reqId, chatRoomId, new ArrayList<String>(), nonMemberUserChatIdList,
                        result, clientData);
                resp1.sentTimeInMillis = sentTime;
                enhancedChat.getMsisdnForChatId(System.currentTimeMillis(),
                        nonMemberUserChatIdList, chatIdMsisdnListener, resp1);

            } else {
                listener.onExpelMessageRoomMember(reqId, chatRoomId, null, null, sentTime,
                        new ChatResult(result.getResultCode(), result.getResultMsg()), clientData);
            }
        }

        @Override
        public void onInviteUsersToMessageRoom(long reqId, long chatRoomId,
                                               ArrayList<MessageRoom.Member> memberList, long sentTime,
                                               MessageRoomResult roomResult, Bundle clientData) {
            // Invite results need no lookup. Invalid and duplicated users arrive with chat ids and
            // MSISDNs and are only converted.
            ChatRoomResult result = new ChatRoomResult(roomResult.getResultCode(),
                    roomResult.getResultMsg(), convertMessageUsers(roomResult.getInvalidUserList()),
                    convertDuplicatedMessageUsers(roomResult.getDuplicatedUsersList()));

            FLog.i("onInviteUsersToMessageRoom:  " + memberList + ", result: " + roomResult.getResultCode(), TAG);

            listener.onInviteUsersToMessageRoom(reqId, chatRoomId, convertMessageRoom_Member(memberList),
                    sentTime, result, clientData);
        }

        @Override
        public void onJoinMessageRoom(long reqId, MessageRoom msgRoom, MessageResult result,
                                      Bundle clientData) {
            ChatRoom room = convertMessageRoom(msgRoom);
            listener.onJoinMessageRoom(reqId, room, new ChatResult(result.getResultCode(), result
                    .getResultMsg()), clientData);
        }

        @Override
        public void onLeaveMessageRooms(long reqId, ArrayList<Long> chatRoomIds, MessageResult result,
                                        Bundle clientData) {
            listener.onLeaveMessageRooms(reqId, chatRoomIds, new ChatResult(result.getResultCode(),
                    result.getResultMsg()), clientData);
        }

        @Override
        public void onReadMessageUpto(long reqId, long chatRoomId, long msgId, MessageInfo.Type msgInfoType,
                                      long lastMsgSenderChatId, long sentTime, MessageResult result,
                                      Bundle clientData) {

            // The channel names the last sender by chat id while the app API uses MSISDNs, so the
            // callback waits for the lookup. RES_READ_MSG_UPTO fills in the MSISDN.
            ArrayList<Long> chatIds = new ArrayList<>();
            chatIds.add(lastMsgSenderChatId);

            ChatIdResponse resp = new ChatIdResponse(ChatIdResponse.RES_READ_MSG_UPTO,
                    reqId, chatRoomId, msgId, msgInfoType, sentTime, result, clientData);

            enhancedChat.getMsisdnForChatId(System.currentTimeMillis(), chatIds, chatIdMsisdnListener, resp);

        }

        @Override
        public void onSendMessage(long reqId, long chatRoomId, MessageInfo msgInfo,
                                  MessageResult result, Bundle clientData) {
            // A null msgInfo skips the lookup and is forwarded with a null ChatInfo. Otherwise the
            // sender's chat id is resolved first.
            if (msgInfo != null) {
                ArrayList<Long> chatIds = new ArrayList<>();
                chatIds.add(msgInfo.getSenderChatId());
                ChatIdResponse resp = new ChatIdResponse(ChatIdResponse.RES_SEND_MESSAGE,
                        reqId, chatRoomId, msgInfo, result, clientData);
                enhancedChat.getMsisdnForChatId(System.currentTimeMillis(), chatIds, chatIdMsisdnListener, resp);
            } else {
                listener.onSendMessage(reqId, chatRoomId, null, new ChatResult(result.getResultCode(),
                        result.getResultMsg()), clientData);
            }
        }

        @Override
        public void onReadTimedMessage(long reqId, long chatRoomId, MessageResult result,
                                       Bundle clientData) {
            listener.onReadTimedMessage(reqId, chatRoomId, new
                    ChatResult(result.getResultCode(), result.getResultMsg()), clientData);
        }

        @Override
        public void onSendTimedMessage(long reqId, long chatRoomId, MessageInfo msgInfo, int msgLifeTime,
                                       MessageResult result, Bundle clientData) {
        }

        @Override
        public void onDestroyMessageRoom(long reqId, Long chatRoomId, MessageResult result,
                                         Bundle clientData) {
            listener.onDestroyMessageRoom(reqId, chatRoomId, new ChatResult(result.getResultCode(),
                    result.getResultMsg()), clientData);
        }

        @Override
        public void onEnterMessageRoom(long reqId, long chatRoomId, MessageResult result,
                                       Bundle clientData) {
            listener.onEnterMessageRoom(reqId, chatRoomId, new ChatResult(result.getResultCode(),
                    result.getResultMsg()), clientData);
        }

        @Override
        public void onGetAllUnreadMessages(long reqId, MessageResult result, Bundle clientData) {
            listener.onGetAllUnreadMessages(reqId, new ChatResult(result.getResultCode(), result.getResultMsg()), clientData);
        }

        @Override
        public void onSubscribeTypingStatusReply(long reqId, long chatRoomId, MessageResult result,
                                                 Bundle clientData) {
            listener.onSubscribeTypingStatusReply(reqId, chatRoomId, new ChatResult(result.getResultCode(),
                    result.getResultMsg()), clientData);
        }

        @Override
        public void onUnsubscribeTypingStatusReply(long reqId, long chatRoomId, MessageResult result,
                                                   Bundle clientData) {
            listener.onUnsubscribeTypingStatusReply(reqId, chatRoomId, new ChatResult(result.getResultCode(),
                    result.getResultMsg()), clientData);
        }


        @Override
        public void onTypingUpdated(long reqId, long chatRoomId, MessageRoomTypingStatus status) {

            // The content type is converted by passing its getValue() to the chat enum's valueOf,
            // so both enums must accept the same values. Sender id, state and refresh time are
            // copied as they are.
            ChatRoomTypingStatus chatRoomTypingStatus = new ChatRoomTypingStatus(status.senderId,
                    status.state, ChatRoomTypingStatus.TypingStatusContentType.valueOf(status.contentType
                    .getValue()), status.refreshTime);

            listener.onTypingUpdated(reqId, chatRoomId, chatRoomTypingStatus);
        }

        @Override
        public void onReceiveMessageRoomDestroyed(long chatRoomId, MessageRoom.Member by) {
            // The member who destroyed the room is converted inline, with the same field mapping
            // that convertMessageRoom_Member uses.
            listener.onReceiveMessageRoomDestroyed(chatRoomId, new ChatRoom.Member(by.getChatId(), by
                    .getMsisdn(), convertMemberStatus(by.getStatus())));
        }

        @Override
        public void onReceiveMessageRoomMsgLifeTimeChanged(long chatRoomId, MessageRoom.Member by,
                                                           int msgLifeTime, int side, int reason) {
            listener.onReceiveMessageRoomMsgLifeTimeChanged(chatRoomId, new ChatRoom.Member(by.getChatId(),
                    by.getMsisdn(), convertMemberStatus(by.getStatus())), msgLifeTime, side, reason);
        }

        @Override
        public void onReceiveMessageRoomTitleChanged(long chatRoomId, MessageRoom.Member by,
                                                     String title, int side, int reason) {
            listener.onReceiveMessageRoomTitleChanged(chatRoomId, new ChatRoom.Member(by.getChatId(), by
                    .getMsisdn(), convertMemberStatus(by.getStatus())), title, side, reason);
        }

        @Override
        public void onReceiveMessageRoomMemberChanged(long chatRoomId,
                                                      ArrayList<MessageRoom.Member> members,
                                                      int side, int reason, long time, long by) {

            // Disabled or deregistered members are removed from the local chat id table before the
            // listener is notified, so the table is already updated when the callback runs.
            verifyChatDbMemberChanged(members);

            listener.onReceiveMessageRoomMemberChanged(chatRoomId,
                    convertMessageRoom_Member(members), side, reason, time, by);
        }

        @Override
        public void onReceiveMessageDelivered(long msgRoomId, ArrayList<MessageAck> msgAckList) {

            ArrayList<Long> chatIds = new ArrayList<>();
            // Each receiverChatid is a string and must parse as a decimal long; otherwise a
            // NumberFormatException leaves this callback. A receiver that appears twice is looked
            // up twice.
            for (MessageAck ack : msgAckList) {
                chatIds.add(Long.parseLong(ack.receiverChatid));
            }

            ChatIdResponse ackResp = new ChatIdResponse(ChatIdResponse.RES_RECEIVE_MESSAGE_DELIVERED,
                    -1L, msgRoomId, -1L, -1L, msgAckList);
            enhancedChat.getMsisdnForChatId(System.currentTimeMillis(), chatIds, chatIdMsisdnListener, ackResp);

        }

        @Override
        public void onReceiveMessageRead(long msgRoomId, ArrayList<MessageAck> msgAckList) {
            ArrayList<Long> chatIds = new ArrayList<>();
            // Same conversion as the delivered case. The response type alone decides that
            // onSuccess calls onReceiveMessageRead.
            for (MessageAck ack : msgAckList) {
                chatIds.add(Long.parseLong(ack.receiverChatid));
            }
            ChatIdResponse ackResp = new ChatIdResponse(ChatIdResponse.RES_RECEIVE_MESSAGE_READ, -1L, msgRoomId, -1L, -1L, msgAckList);
            enhancedChat.getMsisdnForChatId(System.currentTimeMillis(), chatIds, chatIdMsisdnListener, ackResp);
        }

        @Override
        public void onReceiveMessage(long reqId, long chatRoomId, MessageRoom.Type type, MessageInfo msgInfo) {

            if (msgInfo != null) {
                ArrayList<Long> chatIds = new ArrayList<>();
                chatIds.add(msgInfo.getSenderChatId());

                ChatIdResponse response = new ChatIdResponse(ChatIdResponse.RES_RECEIVE_MESSAGE,
                        reqId, chatRoomId, type, msgInfo, -1);

                enhancedChat.getMsisdnForChatId(System.currentTimeMillis(), chatIds, chatIdMsisdnListener, response);
            } else {
                listener.onReceiveMessage(reqId, chatRoomId, getMessageRoomType(type), null);
            }

        }

        @Override
        public void onReceiveTimedMessage(long reqId, long chatRoomId, MessageRoom.Type type, MessageInfo msgInfo, int msgLifeTimeInSeconds) {
            if (msgInfo != null) {

                ArrayList<Long> chatIds = new ArrayList<>();
                chatIds.add(msgInfo.getSenderChatId());

                ChatIdResponse response = new ChatIdResponse(ChatIdResponse.RES_RECEIVE_TIMED_MESSAGE,
                        reqId, chatRoomId, type, msgInfo, msgLifeTimeInSeconds);

                enhancedChat.getMsisdnForChatId(System.currentTimeMillis(), chatIds, chatIdMsisdnListener,
                        response);
            } else {
                listener.onReceiveTimedMessage(reqId, chatRoomId, getMessageRoomType(type), null,
                        msgLifeTimeInSeconds);
            }

        }

        @Override
        public void onReceiveTimedMessageRead(long reqId, long chatRoomId, MessageAck msgAck) {
            // The single ack is wrapped in a list so that onSuccess can reuse
            // convertMessageAckArray. Its RES_RECEIVE_TIME_MESSAGE_DELIVERED case forwards the ack
            // as onReceiveTimedMessageRead.
            ArrayList<Long> chatIds = new ArrayList<>();
            chatIds.add(Long.parseLong(msgAck.getReceiverChatid()));

            ArrayList<MessageAck> msgAckList = new ArrayList<>();
            msgAckList.add(msgAck);

            ChatIdResponse tackResp = new ChatIdResponse(ChatIdResponse.RES_RECEIVE_TIME_MESSAGE_DELIVERED,
                    reqId, chatRoomId, -1L, -1L, msgAckList);
            enhancedChat.getMsisdnForChatId(System.currentTimeMillis(), chatIds, chatIdMsisdnListener, tackResp);
        }

        @Override
        public void onReceiveRecallMessageNoti(long reqId, long chatRoomId, long msgId,
                                               long sentTimeInMillis, MessageAck msgAck) {

            ArrayList<Long> chatIds = new ArrayList<>();
            // The recalled msgId and sentTimeInMillis ride on the response, and the lookup
            // resolves only the ack's receiver.
            chatIds.add(Long.parseLong(msgAck.getReceiverChatid()));

            ArrayList<MessageAck> msgAckList = new ArrayList<>();
            msgAckList.add(msgAck);

            ChatIdResponse recallResp = new ChatIdResponse(ChatIdResponse.RES_RECEIVE_MESSAGE_NOTIFY,
                    reqId, chatRoomId, msgId, sentTimeInMillis, msgAckList);
            enhancedChat.getMsisdnForChatId(System.currentTimeMillis(), chatIds, chatIdMsisdnListener, recallResp);
        }

        @Override
        public void onRecallMessageReply(long reqId, long chatRoomId, long msgId,
                                         long sentTimeInMillis, MessageResult result, Bundle clientData) {

            listener.onRecallMessageReply(reqId, chatRoomId, msgId, sentTimeInMillis,
                    new ChatResult(result.getResultCode(), result.getResultMsg()), clientData);

        }

    };
    /**
     * The channel is built here with messageChannelListener and the caller's login listener. The
     * listener passed in becomes the first event target.
     */
    EnhancedChatChannel(EnhancedChat enhancedChat, SsfClient ssfClient,
                        KeySet keySet, String appId, EnhancedChatListener listener,
                        AuthorizationListener loginListener) {

        this.listener = listener;
        this.enhancedChat = enhancedChat;
        this.appId = appId;

        this.messageChannel = new MessageChannel(ssfClient, keySet, appId, messageChannelListener,
                loginListener);
    }

    /**
     * Maps chat message types to channel types case by case. A null or unlisted value yields null,
     * which sendMessage and readMessageUptoRequest pass on unchanged.
     */
    private MessageInfo.Type getMsgType(ChatInfo.Type type) {

        MessageInfo.Type typeInfo = null;

        if (type == ChatInfo.Type.TEXT) {
            typeInfo = MessageInfo.Type.TEXT;
        } else if (type == ChatInfo.Type.MEDIA) {
            typeInfo = MessageInfo.Type.MEDIA;
        } else if (type == ChatInfo.Type.CUSTOM) {
            typeInfo = MessageInfo.Type.CUSTOM;
        }
        return typeInfo;
    }

    /**
     * Reverse of getMsgType with the same three cases. A null or unlisted type gives null.
     */
    private ChatInfo.Type getMessageInfoType(MessageInfo.Type type) {

        ChatInfo.Type typeInfo = null;

        if (type == MessageInfo.Type.TEXT) {
            typeInfo = ChatInfo.Type.TEXT;
        } else if (type == MessageInfo.Type.MEDIA) {
            typeInfo = ChatInfo.Type.MEDIA;
        } else if (type == MessageInfo.Type.CUSTOM) {
            typeInfo = ChatInfo.Type.CUSTOM;
        }
        return typeInfo;
    }

    /**
     * Same one-to-one mapping for the three media types, chat to channel. A null type gives null.
     */
    private MessageMedia.Type getMediaMsgType(ChatMedia.Type type) {

        MessageMedia.Type typeInfo = null;

        if (type == ChatMedia.Type.FILE) {
            typeInfo = MessageMedia.Type.FILE;
        } else if (type == ChatMedia.Type.LOCATION) {
            typeInfo = MessageMedia.Type.LOCATION;
        } else if (type == ChatMedia.Type.STICKER) {
            typeInfo = MessageMedia.Type.STICKER;
        }
        return typeInfo;
    }

    /**
     * Channel-to-chat direction of getMediaMsgType, with the same null result for anything
     * unlisted.
     */
    private ChatMedia.Type getMessageMediaType(MessageMedia.Type type) {
        ChatMedia.Type typeInfo = null;

        if (type == MessageMedia.Type.FILE) {
            typeInfo = ChatMedia.Type.FILE;
        } else if (type == MessageMedia.Type.LOCATION) {
            typeInfo = ChatMedia.Type.LOCATION;
        } else if (type == MessageMedia.Type.STICKER) {
            typeInfo = ChatMedia.Type.STICKER;
        }
        return typeInfo;
    }

    /**
     * Copies url, type, name and size of each file entry. A null list stays null rather than
     * becoming empty, and an empty list stays empty.
     */
    private ArrayList<ChatMedia.FileContent> convertMessageMediaFileContent(ArrayList<MessageMedia.FileContent>
                                                                                    fileContentList) {
        ArrayList<ChatMedia.FileContent> chatMediaFCList = null;
        if (fileContentList != null) {
            chatMediaFCList = new ArrayList<>();
            for (MessageMedia.FileContent fcInfo : fileContentList) {
                chatMediaFCList.add(new ChatMedia.FileContent(fcInfo.getUrl(), fcInfo.getType(), fcInfo.getName(),
                        fcInfo.getSize()));
            }
        }
        return chatMediaFCList;
    }

    /**
     * Only the type and the file entries are converted. Shop content ids, url and coordinates are
     * handed over as the getters return them, and a null media gives null.
     */
    private ChatMedia convertMessageMedia(MessageMedia msgMedia) {

        ChatMedia chatMedia = null;
        if (msgMedia != null) {
            ArrayList<ChatMedia.FileContent> fileContents = convertMessageMediaFileContent(msgMedia.getFileContents());
            chatMedia = new ChatMedia(getMessageMediaType(msgMedia.getType()),
                    fileContents, msgMedia.getShopContentIds(), msgMedia.getUrl(),
                    msgMedia.getLatitude(), msgMedia.getLongitude());
        }
        return chatMedia;
    }

    /**
     * Inverse used by sendMessage. The file list is copied inline with the same rule that null
     * stays null.
     */
    private MessageMedia convertMessageMedia(ChatMedia chatMedia) {

        MessageMedia msgMedia = null;
        if (chatMedia != null) {
            ArrayList<MessageMedia.FileContent> fileContents = null;
            if (chatMedia.getFileContents() != null) {
                fileContents = new ArrayList<>();
                for (ChatMedia.FileContent fcInfo : chatMedia.getFileContents()) {
                    fileContents.add(new MessageMedia.FileContent(fcInfo.getUrl(), fcInfo.getType(),
                            fcInfo.getName(), fcInfo.getSize()));
                }
            }
            msgMedia = new MessageMedia(getMediaMsgType(chatMedia.getType()),
                    fileContents, chatMedia.getShopContentIds(), chatMedia.getUrl(),
                    chatMedia.getLatitude(), chatMedia.getLongitude());
        }
        return msgMedia;
    }

    /**
     * The sender's MSISDN is not known here. Callers that have it add it afterwards with
     * setSenderMsisdn.
     */
    private ChatInfo convertMessageInfo(MessageInfo msgInfo) {

        ChatInfo info = null;
        if (msgInfo != null) {

            info = new ChatInfo(msgInfo.getMsgId(), getMessageInfoType(msgInfo.getMsgType()),
                    msgInfo.getMsgText(), convertMessageMedia(msgInfo.getMsgMedia()),
                    msgInfo.getSenderChatId(), msgInfo.getSentTimeInMillis());
        }
        return info;
    }

    /**
     * A null list gives null, so invite and member-changed callbacks can deliver null member
     * lists.
     */
    private ArrayList<ChatRoom.Member> convertMessageRoom_Member(ArrayList<MessageRoom.Member>
                                                                         memberList) {
        ArrayList<ChatRoom.Member> memberInfoList = null;
        if (memberList != null) {
            memberInfoList = new ArrayList<>();
            for (MessageRoom.Member member : memberList) {
                memberInfoList.add(new ChatRoom.Member(member.getChatId(), member.getMsisdn(),
                        convertMemberStatus(member.getStatus())));
            }
        }
        return memberInfoList;
    }

    private ArrayList<ChatUser> convertMessageUsers(ArrayList<User> userList) {
        ArrayList<ChatUser> chatUsers = null;
        if (userList != null) {
            chatUsers = new ArrayList<>();
            for (User user : userList) {
                chatUsers.add(new ChatUser(user.getChatId(), user.getMsisdn()));
            }
        }
        return chatUsers;
    }

    /**
     * Each duplicated group keeps its own users, converted through convertMessageUsers. A null
     * inner list becomes null inside the group.
     */
    private ArrayList<ChatRoomResult.DuplicatedMessageUsers> convertDuplicatedMessageUsers
            (ArrayList<MessageRoomResult.DuplicatedMessageUsers> dupMessageUserList) {

        ArrayList<ChatRoomResult.DuplicatedMessageUsers> dupUsers = null;
        if (dupMessageUserList != null) {
            dupUsers = new ArrayList<>();
            for (MessageRoomResult.DuplicatedMessageUsers user : dupMessageUserList) {
                dupUsers.add(new ChatRoomResult.DuplicatedMessageUsers(convertMessageUsers(user.getUserList())));
            }
        }
        return dupUsers;
    }

    /**
     * Maps nine statuses by identity. A null or unlisted status gives null.
     */
    private ChatRoom.Member.Status convertMemberStatus(MessageRoom.Member.Status memberStatus) {

        ChatRoom.Member.Status status = null;
        if (memberStatus == MessageRoom.Member.Status.DEREGISTERED) {
            status = ChatRoom.Member.Status.DEREGISTERED;

        } else if (memberStatus == MessageRoom.Member.Status.DISABLED) {
            status = ChatRoom.Member.Status.DISABLED;

        } else if (memberStatus == MessageRoom.Member.Status.ENABLED) {
            status = ChatRoom.Member.Status.ENABLED;

        } else if (memberStatus == MessageRoom.Member.Status.ENTERED) {
            status = ChatRoom.Member.Status.ENTERED;

        } else if (memberStatus == MessageRoom.Member.Status.EXPELLED) {
            status = ChatRoom.Member.Status.EXPELLED;

        } else if (memberStatus == MessageRoom.Member.Status.LEFT) {
            status = ChatRoom.Member.Status.LEFT;
        } else if (memberStatus == MessageRoom.Member.Status.MEMBER) {
            status = ChatRoom.Member.Status.MEMBER;
        } else if (memberStatus == MessageRoom.Member.Status.OWNER) {
            status = ChatRoom.Member.Status.OWNER;
        } else if (memberStatus == MessageRoom.Member.Status.OWNER_BY_SYSTEM) {
            status = ChatRoom.Member.Status.OWNER_BY_SYSTEM;
        }
        return status;
    }

    /**
     * A null room yields null and a null member list stays null. Id, title and TTL are copied, and
     * the room type goes through getMessageRoomType.
     */
    private ChatRoom convertMessageRoom(MessageRoom room) {

        ChatRoom chatRoom = null;
        if (room != null) {
            ArrayList<ChatRoom.Member> members = null;
            if (room.getMsgRoomMemberList() != null) {
                members = new ArrayList<>();
                for (MessageRoom.Member member : room.getMsgRoomMemberList()) {
                    members.add(new ChatRoom.Member(member.getChatId(), member.getMsisdn(),
                            convertMemberStatus(member.getStatus())));
                }
            }
            chatRoom = new ChatRoom(room.getMsgRoomId(), getMessageRoomType(room.getMsgRoomType()),
                    members, room.getMsgRoomTitle(), room.getMsgTtl());
        }
        return chatRoom;
    }

    /**
     * Builds a chat-id-to-MSISDN map keyed by the decimal string of each chat id, so keys match
     * ack.receiverChatid. Example: users (42, "A") and (7, "B") with acks for "7" and "99" give
     * receivers "B" and null. A repeated chat id keeps the last MSISDN. A null ack list yields
     * null.
     */
    private ArrayList<ChatAck> convertMessageAckArray(ArrayList<MessageAck> messageACKList, ArrayList<ChatUser> inUsers) {

        HashMap<String, String> userMap = new HashMap<>();
        if (inUsers != null) {
            for (ChatUser user : inUsers)
                userMap.put(String.valueOf(user.getChatId()), user.getMsisdn());
        }

        ArrayList<ChatAck> tAckList = null;
        if (messageACKList != null) {
            tAckList = new ArrayList<>();
            for (MessageAck ack : messageACKList) {
                ChatAck chatAck = convertMessageAck(ack);
                chatAck.setReceiverMsisdn(userMap.get(ack.receiverChatid));
                tAckList.add(chatAck);
            }
        }
        return tAckList;
    }

    private ChatAck convertMessageAck(MessageAck ack) {
        // The receiver's chat id is kept as the string given, and the caller fills in the MSISDN.
        return new ChatAck(ack.msgId, ack.receiverChatid, ack.sentTime);
    }

    /**
     * Only SINGLE and GROUP are mapped. Anything else, including null, gives null.
     */
    private ChatRoom.Type getMessageRoomType(MessageRoom.Type type) {
        ChatRoom.Type cType = null;
        if (type == MessageRoom.Type.SINGLE) {
            cType = ChatRoom.Type.SINGLE;
        } else if (type == MessageRoom.Type.GROUP) {
            cType = ChatRoom.Type.GROUP;
        }
        return cType;
    }

    /**
     * Closes the underlying message channel.
     *
     * @return the result reported by the message channel when closing
     */
    public final boolean close() {
        return messageChannel.close();
    }

    /**
     * Shuts down the underlying message channel.
     *
     * @return the result reported by the message channel when shutting down
     */
    public final boolean shutdown() {
        return messageChannel.shutDown();
    }

    /**
     * Sends a message to the given message room.
     *
     * @param reqId         A unique request id provided by caller, echoed back in the onSendMessage() callback
     * @param msgRoomId     The identifier of message room
     * @param senderChatId  Users own chatid
     * @param msgType       Type of Message to be send
     * @param msgText       Message to be send
     * @param msgMedia      Information about the message media
     * @param ttl           Timeout of the request
     * @throws IllegalAccessException if the message channel refuses the request
     */
    public final void sendMessage(long reqId, long msgRoomId, long senderChatId, ChatInfo.Type msgType,
                                  String msgText, ChatMedia msgMedia, int ttl, Bundle
                                          clientData) throws IllegalAccessException {

        // A null media converts to null, and an unlisted media type becomes a null type inside the
        // converted media.
        MessageMedia media = convertMessageMedia(msgMedia);

        // The sender is given by chat id, so no lookup is needed. Nothing is validated here, and
        // the channel's reply comes back through onSendMessage, which does resolve the MSISDN.
        messageChannel.sendMessage(reqId, msgRoomId, senderChatId, getMsgType(msgType),
                msgText, media, ttl, clientData);
    }

    /**
     * Subscribes to the typing status of the message room. Typing updates are delivered
     * through the onTypingUpdated callback method.
     *
     * @param reqId     Unique ID of the request
     * @param msgRoomId The identifier of message room
     * @param ttl       Timeout of the request
     * @throws IllegalAccessException if the message channel refuses the request
     */
    public final void subscribeTypingStatus(long reqId, long msgRoomId, int ttl, Bundle clientData) throws IllegalAccessException {
        // Passed through unchecked. Status changes arrive through onTypingUpdated, and the
        // acknowledgement arrives through onSubscribeTypingStatusReply.
        messageChannel.subscribeTypingStatus(reqId, msgRoomId, ttl, clientData);
    }

    /**
     * Unsubscribes from the typing status of the message room.
     *
     * @param reqId     Unique ID of the request
     * @param msgRoomId The identifier of message room
     * @param ttl       Timeout of the request
     * @throws IllegalAccessException if the message channel refuses the request
     */
    public final void unSubscribeTypingStatus(long reqId, long msgRoomId, int ttl, Bundle clientData) throws IllegalAccessException {
        messageChannel.unSubscribeTypingStatus(reqId, msgRoomId, ttl, clientData);
    }

    /**
     * Sends the typing status of the user to the message room.
     *
     * @param reqId       Unique ID of the request
     * @param msgRoomId   The identifier of message room
     * @param senderId    Identifier of the typing user
     * @param contentType The content type of the typing status; must not be null
     * @param state       Type of Typing status
     * @param ttl         Timeout of the request
     * @throws IllegalAccessException if the message channel refuses the request
     */
    public final void isTyping(long reqId, long msgRoomId, String senderId, ChatRoomTypingStatus.TypingStatusContentType
            contentType, int state, int ttl, Bundle clientData) throws IllegalAccessException {

        // Checked before conversion because contentType.getValue() would otherwise throw a
        // NullPointerException.
        if (contentType == null) {
            throw new IllegalArgumentException("Content type cannot be null.");
        }

        messageChannel.isTyping(reqId, msgRoomId, senderId, MessageRoomTypingStatus
                .TypingStatusContentType.valueOf(contentType.getValue()), state, ttl, clientData);
    }

    /**
     * Requests all unread messages.
     *
     * @param reqId    Unique ID of the request
     * @param maxCount Count of entries that can be returned
     * @param ttl      Timeout of the request
     */
    public final void getAllUnreadMessages(long reqId, int maxCount, int ttl) {

        // Only reqId and maxCount are checked, and ttl is passed as given. The reply arrives
        // through onGetAllUnreadMessages.
        if (reqId <= 0) {
            throw new IllegalArgumentException("Request ID is Invalid.");
        } else if (maxCount <= 0) {
            throw new IllegalArgumentException("maxCount is Invalid.");
        }

        messageChannel.getAllUnreadMessages(reqId, maxCount, ttl);
    }

    /**
     * memberList must be non-null, because the for-each loop throws on null. Only DISABLED and
     * DEREGISTERED trigger a deletion; other statuses leave the table unchanged.
     */
    private void verifyChatDbMemberChanged(ArrayList<MessageRoom.Member> memberList) {

        for (MessageRoom.Member member : memberList) {
            if (member.getStatus() == MessageRoom.Member.Status.DISABLED || member.getStatus() == MessageRoom.Member.Status.DEREGISTERED) {
                FLog.i("Chat Member: " + member.getStatus() + ",deleting from db",TAG );
                MessageChatIdTable.delete(member.getChatId());
            }
        }
    }


    /**
     * This API allows the App to create a SINGLE message room. The chat id of the invited user is
     * looked up first; the room is created once it is known.
     *
     * @param reqId   A unique request id provided by caller, echoed back in the onCreateMessageRoom() callback
     * @param invited User information of the invited user
     * @param ttl     Timeout of the request
     */
    public final void createMessageRoom(long reqId, ChatUser invited, int ttl, Bundle clientData) {

        if (invited == null) {
            throw new IllegalArgumentException("No Message User is invited");
        } else if (reqId <= 0) {
            throw new IllegalArgumentException("Request ID is Invalid.");
        }
        // The time-based id only tags the chat-id lookup. The caller's reqId is stored in the
        // request and echoed back.
        long tempReqId = System.currentTimeMillis();

        FLog.i("createMessageRoom, tempReqId: " + tempReqId+ ", reqId  " + reqId ,TAG );

        // A single room needs neither a title nor an invited-user set, so an empty title and null
        // are stored. createMessageRoomRequest later reads reqId, timeoutInSecs and clientData
        // from the request.
        ChatIdRequest request = new ChatIdRequest(ChatIdRequest.REQ_CREATE_MSG_ROOM, reqId,
                "", ttl, null, clientData);

        ArrayList<String> dUIds = new ArrayList<>();
        // Every '+' is removed before the lookup, so "+123" and "123" resolve the same way.
        // getMsisdn() must not return null here.
        String exactDuid = invited.getMsisdn().replace("+","");
        dUIds.add(exactDuid);

        enhancedChat.getChatIdForMsisdn(tempReqId, dUIds, chatIdMsisdnListener, request);
    }

    /**
     * Runs after a successful lookup for code 101. An IllegalAccessException from the channel is
     * reported through onCreateMessageRoom with result code 0.
     */
    private void createMessageRoomRequest(ChatIdRequest request, ArrayList<ChatUser> chatUsers) {

        // Only the first resolved user is used. When it is null, nothing is sent and no callback
        // follows.
        ChatUser user = chatUsers.get(0);

        FLog.i("createMessageRoomRequest:  " + request.reqId +  ", chatuser: " + user,TAG);

        if (user != null) {
            // The channel user keeps the MSISDN returned by the lookup, not the '+'-stripped form.
            User msgUser = new User(user.getChatId(), user.getMsisdn());

            try {
                messageChannel.createMessageRoom(request.reqId, msgUser,
                        request.timeoutInSecs, request.clientData);
            } catch (IllegalAccessException e) {
                FLog.e("createMessageRoomRequest error:  " + e,TAG );
                chatIdMsisdnListener.onError(request.reqId, 0, e.getMessage(), request);
            }
        }
    }

    /**
     * Strips every '+' from each MSISDN and keeps order and duplicates. A null or empty input
     * gives an empty list, never null.
     */
    public static ArrayList<String> getMsisdnList (ArrayList<ChatUser> users){
        ArrayList<String> msisdnList = new ArrayList<>();
        if (users != null && !users.isEmpty()) {
            for (ChatUser user : users) {
               String msisdn = user.getMsisdn().replace("+", "");
                msisdnList.add(msisdn);
            }
        }
        return msisdnList;
    }

    /**
     * This API allows the App to create a GROUP message room with the given title and members.
     * Invited users without a chat id are reported as invalid users in the onCreateMessageRoom()
     * callback.
     *
     * @param reqId        A unique request id provided by caller, echoed back in the onCreateMessageRoom() callback
     * @param invitedIds   User information of the invited users
     * @param msgRoomTitle Title of the message room; must not be empty
     * @param ttl          Timeout of the request
     */
    public final void createMessageRoom(long reqId, ArrayList<ChatUser> invitedIds,
                                        String msgRoomTitle, int ttl, Bundle clientData) {

        // invitedIds itself is not checked; null or empty becomes an empty lookup list through
        // getMsisdnList.
        if (reqId <= 0) {
            throw new IllegalArgumentException("Request ID is Invalid.");
        } else if (msgRoomTitle == null || msgRoomTitle.isEmpty()) {
            throw new IllegalArgumentException("Empty Title has been given for Chat Room");
        }

        long tempReqId = System.currentTimeMillis();

        // The lookup still receives the list with duplicates. The de-duplicated set is stored in
        // the request and later compared with the resolved users. Example: "+111", "222", "222"
        // give list [111, 222, 222] and set {111, 222}.
        ArrayList<String> msisdnList = getMsisdnList(invitedIds);
        //remove duplicate numbers
        HashSet<String> allMsisdnSet = new HashSet<>(msisdnList);

        FLog.i("createMessageRoom group, tempReqId: " + tempReqId +
                ", reqId  " + reqId + ", msgRoomTitle: " + msgRoomTitle,TAG );


        ChatIdRequest request = new ChatIdRequest(ChatIdRequest.REQ_CREATE_GROUP_MSG_ROOM,
                reqId, msgRoomTitle, ttl, allMsisdnSet, clientData);

        enhancedChat.getChatIdForMsisdn(tempReqId, msisdnList, chatIdMsisdnListener, request);
    }

    private void createGroupMessageRoomRequest(ChatIdRequest req, ArrayList<ChatUser> usersList) {

        FLog.i("createGroupMessageRoomRequest:  " + req.reqId + ", msgRoomTitle: " + req.msgRoomTitle, TAG);

        ArrayList<User> msgUsers = new ArrayList<>();

        HashSet<String> validMsisdns = new HashSet<>();

        // Every resolved user is added. Their '+'-stripped MSISDNs form the valid set, so it
        // compares like with like against the stored invited set.
        for (ChatUser user : usersList) {
            User tUser = new User(user.getChatId(), user.getMsisdn());
            msgUsers.add(tUser);

            String eMsisdn = user.getMsisdn().replace("+","");
            validMsisdns.add(eMsisdn);
        }

        // removeAll below changes the set returned here. Continuing the example, if only 111
        // resolves, removing {111} leaves {222}, which becomes ChatUser(-1L, "222") in the invalid
        // list.
        HashSet<String> chatIdRequestedUsers = req.getAllUsersList();

        FLog.i("Invited users:  " + chatIdRequestedUsers + ", validUsers: " + validMsisdns,TAG );

        // whatever remains has no chat id
        chatIdRequestedUsers.removeAll(validMsisdns);

        FLog.i("inValidUsers:  " + chatIdRequestedUsers + ", validUsers: " + validMsisdns,TAG );


        ArrayList<ChatUser> inValidUsers = new ArrayList<>();
        for (String msisdn : chatIdRequestedUsers) {
            inValidUsers.add(new ChatUser(-1L,msisdn));
        }

        FLog.i("inValidUsers:  " + inValidUsers.size(), TAG);

        // The channel call has no parameter for invalid users, so the list travels to
        // onCreateMessageRoom inside the bundle under InvalidArray. A new Bundle is made when the
        // request holds none.
        Bundle bundle = req.clientData;
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putParcelableArrayList("InvalidArray", inValidUsers);

        // As with single rooms, a refusal from the channel is reported through onCreateMessageRoom.
        try {
            messageChannel.createMessageRoom(req.reqId, msgUsers, req.msgRoomTitle,
                    req.timeoutInSecs, bundle);
        } catch (IllegalAccessException e) {
            FLog.e("createGroupMessageRoomRequest error:  " + e, TAG );
            chatIdMsisdnListener.onError(req.reqId, 0, e.getMessage(), req);
        }
    }

    /**
     * This API creates an empty message room.
     *
     * @param reqId Unique ID of the request
     * @param ttl   Timeout of the request
     * @throws IllegalAccessException if the message channel refuses the request
     */
    public final void createMonoMessageRoom(long reqId, int ttl, Bundle clientData) throws IllegalAccessException {

        // Only reqId is checked. No users are named, so there is no lookup.
        if (reqId <= 0) {
            throw new IllegalArgumentException("Request ID is Invalid.");
        }
        messageChannel.createMonoGroup(reqId, ttl, clientData);
    }

    /**
     * This API allows the room owner to change the current MessageRoom owner.
     *
     * @param reqId          A unique request id provided by caller, echoed back in the onChangeMessageRoomOwner() callback
     * @param msgRoomId      The room id of the chat message room
     * @param newOwnerMsisdn New owner MSISDN details
     * @param ttl            Timeout of the request
     */
    public final void changeMessageRoomOwner(long reqId, long msgRoomId, String newOwnerMsisdn, int ttl, Bundle clientData) {

        // Validation runs before any lookup, so bad arguments throw synchronously instead of
        // arriving as callbacks.
        if (reqId <= 0) {
            throw new IllegalArgumentException("Request ID is Invalid.");
        } else if (msgRoomId <= 0) {
            throw new IllegalArgumentException("Message ID is Invalid.");
        } else if (newOwnerMsisdn == null || newOwnerMsisdn.isEmpty()) {
            throw new IllegalArgumentException("New Owner DUID is Invalid.");
        }

        FLog.i("changeMessageRoomOwner, reqId  " + reqId,TAG );

        long tempReqId = System.currentTimeMillis();

        // The request keeps msgRoomId for changeMessageRoomOwnerRequest, which sends the first
        // resolved chat id as the new owner.
        ChatIdRequest request = new ChatIdRequest(ChatIdRequest.REQ_CHANGE_MSG_ROOM_OWNER,
                reqId, msgRoomId, ttl, clientData);

        ArrayList<String> dUIds = new ArrayList<>();
        String msisdn = newOwnerMsisdn.replace("+","");
        dUIds.add(msisdn);

        enhancedChat.getChatIdForMsisdn(tempReqId, dUIds, chatIdMsisdnListener, request);
    }

    /**
     * This API allows the room owner to change the current title for the specific MessageRoom
     *
     * @param reqId     A unique request id provided by caller, echoed back in the onChangeMessageRoomTitle() callback
     * @param msgRoomId The room id of the chat message room
     * @param title     Title of the message room
     * @param ttl       Timeout of the request
     * @throws IllegalAccessException if the message channel refuses the request
     */
    public final void changeMessageRoomTitle(long reqId, long msgRoomId, String title, int ttl, Bundle
            clientData) throws IllegalAccessException {

        // Passed straight through without validation, and the reply comes through
        // onChangeMessageRoomTitle. The lifetime change below works the same way.
        messageChannel.changeMessageRoomTitle(reqId, msgRoomId, title, ttl, clientData);
    }

    /**
     * This API allows the room owner to change the lifetime of the messages in the message room.
     *
     * @param reqId       A unique request id provided by caller, echoed back in the onChangeMessageRoomMsgLifeTime() callback
     * @param msgRoomId   The room id of the chat message room
     * @param msgLifeTime Message lifetime value
     * @param ttl         Timeout of the request
     * @throws IllegalAccessException if the message channel refuses the request
     */
    public final void changeMessageRoomMsgLifeTime(long reqId, long msgRoomId, int msgLifeTime, int ttl, Bundle
            clientData) throws IllegalAccessException {

        messageChannel.changeMessageRoomMsgLifeTime(reqId, msgRoomId, msgLifeTime, ttl, clientData);
    }

    /**
     * Expels the given members from the message room. The chat ids of the members are looked up
     * first; the request is sent once they are known.
     *
     * @param reqId              A unique request id provided by caller, echoed back in the onExpelMessageRoomMember() callback
     * @param msgRoomId          The room id of the chat message room
     * @param members            List of member MSISDNs to be expelled
     * @param ttl                Timeout of the request
     */
    public final void expelMessageRoomMember(long reqId, long msgRoomId, ArrayList<String> members,
                                             int ttl, Bundle clientData) {

        if (reqId <= 0) {
            throw new IllegalArgumentException("Request ID is Invalid.");
        } else if (msgRoomId <= 0) {
            throw new IllegalArgumentException("Message ID is Invalid.");
        } else if (members == null || members.isEmpty()) {
            throw new IllegalArgumentException("No member exists with valid MSISDN");
        }

        FLog.i("expelMessageRoomMember, reqId  " + reqId,TAG );

        ChatIdRequest request = new ChatIdRequest(ChatIdRequest.REQ_EXPEL_MSG_ROOM_MEMBER,
                reqId, msgRoomId, ttl, clientData);

        ArrayList<String> msList = new ArrayList<>();
        // Each MSISDN is '+'-stripped, and a null element throws here. Duplicates are kept in the
        // lookup list.
        for (String msisdn : members) {
            final String exactMsisdn = msisdn.replace("+", "");
            msList.add(exactMsisdn);
        }

        // expelMessageRoomMemberRequest expels the users the lookup returns, sending their chat
        // ids. The channel's answer is then turned back into MSISDNs by the two-stage flow.
        enhancedChat.getChatIdForMsisdn(System.currentTimeMillis(), msList, chatIdMsisdnListener,
                request);
    }

    /**
     * Destroys the specific message room.
     *
     * @param reqId     A unique request id provided by caller, echoed back in the onDestroyMessageRoom() callback
     * @param msgRoomId The room id of the chat message room
     * @param ttl       Timeout of the request
     * @throws IllegalAccessException if the message channel refuses the request
     */
    public final void destroyMessageRoom(long reqId, long msgRoomId, int ttl, Bundle clientData) throws
            IllegalAccessException {
        // Passed through unchecked, with the reply in onDestroyMessageRoom. Join and enter below
        // do the same with their own callbacks.
        messageChannel.destroyMessageRoom(reqId, msgRoomId, ttl, clientData);
    }

    /**
     * This API allows an invited participant to join the specific message room.
     *
     * @param reqId     A unique request id provided by caller, echoed back in the onJoinMessageRoom() callback
     * @param msgRoomId The room id of the chat message room
     * @param ttl       Timeout of the request
     * @throws IllegalAccessException if the message channel refuses the request
     */
    public final void joinMessageRoom(long reqId, long msgRoomId, int ttl, Bundle clientData)
            throws IllegalAccessException {
        messageChannel.joinMessageRoom(reqId, msgRoomId, ttl, clientData);
    }

    /**
     * Enters the particular message room.
     *
     * @param reqId       A unique request id provided by caller, echoed back in the onEnterMessageRoom() callback
     * @param msgRoomId   The room id of the chat message room
     * @param getHistory  Parameter to indicate whether to get the full conversation history or not
     * @param ttl         Timeout of the request
     * @throws IllegalAccessException if the message channel refuses the request
     */
    public final void enterMessageRoom(long reqId, long msgRoomId, boolean getHistory, int ttl, Bundle clientData) throws IllegalAccessException {
        messageChannel.enterMessageRoom(reqId, msgRoomId, getHistory, ttl, clientData);
    }


    /**
     * This API allows the room members to leave the given rooms.
     *
     * @param reqId       A unique request id provided by caller, echoed back in the onLeaveMessageRooms() callback
     * @param msgRoomData chat room id to leave and denyInvitation flag
     * @param ttl         Timeout of the request
     * @throws IllegalAccessException if the message channel refuses the request
     */
    public final void leaveMessageRooms(final long reqId, final ArrayList<LeaveChatRoomData> msgRoomData,
                                        final int ttl, Bundle clientData) throws IllegalAccessException {

        // Each entry is copied into a new LeaveChatRoomData with the same room id and deny flag. A
        // null list is passed as null, and a null element throws.
        ArrayList<LeaveChatRoomData> list = null;

        if (msgRoomData != null) {
            list = new ArrayList<>();
            for (LeaveChatRoomData rData : msgRoomData) {
                LeaveChatRoomData data = new LeaveChatRoomData(rData.chatRoomId, rData.denyInvitation);
                list.add(data);
            }
        }
        messageChannel.leaveMessageRooms(reqId, list, ttl, clientData);
    }

    /**
     * Marks the messages of a message room as read up to the given message.
     *
     * @param reqId            Unique ID of the request
     * @param msgRoomId        The room id of the chat message room
     * @param lastMsgId        The message id of the last message.
     * @param msgInfoType      The Type of Message
     * @param lastSenderMsisdn MSISDN of the sender who sent the last message
     * @param sentTime         timestamp in milli second
     * @param ttl              Timeout of the request
     */
    public final void readMessageUpto(long reqId, long msgRoomId, long lastMsgId, ChatInfo.Type msgInfoType,
                                      String lastSenderMsisdn, long sentTime, int ttl, Bundle clientData) {

        // Five checks run in this order; neither sentTime nor ttl is checked.
        if (reqId <= 0) {
            throw new IllegalArgumentException("Request ID is Invalid.");
        } else if (msgRoomId <= 0) {
            throw new IllegalArgumentException("Message Room ID is Invalid.");
        } else if (lastMsgId <= 0) {
            throw new IllegalArgumentException("The ID of the last message which is read is Invalid.");
        } else if (lastSenderMsisdn == null || lastSenderMsisdn.isEmpty()) {
            throw new IllegalArgumentException("The DUID of the sender who sent the last message is Invalid.");
        } else if (msgInfoType == null) {
            throw new IllegalArgumentException("The MessageInfo.Type of the last message which is read is Invalid.");
        }

        FLog.i("readMessageUpto, reqId  " + reqId,TAG );

        // Everything the channel needs except the sender's chat id is stored now.
        // readMessageUptoRequest adds that id after the lookup and converts msgInfoType back with
        // getMsgType.
        ChatIdRequest request = new ChatIdRequest(ChatIdRequest.REQ_READ_MESSAGE_UPTO,
                reqId, msgRoomId, lastMsgId, msgInfoType, sentTime, ttl, clientData);

        ArrayList<String> uList = new ArrayList<>();
        uList.add(lastSenderMsisdn.replace("+",""));

        enhancedChat.getChatIdForMsisdn(System.currentTimeMillis(), uList, chatIdMsisdnListener,
                request);
    }

    /**
     * Read the timed message of a message room.
     *
     * @param reqId          Unique ID of the request
     * @param msgRoomId      The identifier of message room
     * @param msgId          The identifier of timed message
     * @param mediaType      The media type of timed message
     * @param senderMsisdn   The sender msisdn of timed message
     * @param ttl            Timeout of the request
     */
    public final void readTimedMessage(long reqId, long msgRoomId, long msgId,
                                       ChatMedia.Type mediaType, String senderMsisdn,
                                       int ttl, Bundle clientData) {
        if (reqId <= 0) {
            throw new IllegalArgumentException("Request ID is Invalid.");
        } else if (msgRoomId <= 0) {
            throw new IllegalArgumentException("Message Room ID is Invalid.");
        } else if (senderMsisdn == null || senderMsisdn.isEmpty()) {
            throw new IllegalArgumentException("The DUID of the sender who sent the timed message is Invalid.");
        } else if (msgId <= 0) {
            throw new IllegalArgumentException("Message ID is Invalid.");
        } else if (mediaType == null) {
            throw new IllegalArgumentException("The media type of the timed message which is read is Invalid.");
        }

        FLog.i("readTimedMessage, reqId  " + reqId,TAG);

        // The timed-message read waits for the sender's chat id (code 107); if the lookup fails,
        // the caller is notified through onReadTimedMessage.
        ChatIdRequest request = new ChatIdRequest(ChatIdRequest.REQ_READ_TIMED_MESSAGE,
                reqId, msgRoomId, msgId, mediaType, ttl, clientData);


        ArrayList<String> uList = new ArrayList<>();
        // Only the sender is looked up. msgId and mediaType wait in the request for
        // readTimeMessageRequest.
        uList.add(senderMsisdn.replace("+",""));

        enhancedChat.getChatIdForMsisdn(System.currentTimeMillis(), uList, chatIdMsisdnListener,
                request);
    }

    /**
     * This API allows users to recall a message.
     *
     * @param reqId          Unique ID of the request
     * @param msgRoomId      The identifier of message room
     * @param msgId          The identifier of recall message
     * @param ttl            Timeout of the request
     * @param sentTime       timestamp in milli second
     * @throws IllegalAccessException if the message channel refuses the request
     */
    public final void recallMessage(long reqId, long msgRoomId, long msgId, int ttl, long sentTime, Bundle clientData)
            throws IllegalAccessException {
        // Recall goes straight to the channel. The reply comes through onRecallMessageReply, and
        // notices from others arrive through onReceiveRecallMessageNoti.
        messageChannel.recallMessage(reqId, msgRoomId, msgId, ttl, sentTime, clientData);
    }

    public void setChatChannelListener(EnhancedChatListener listener) {
        // Lookups already in flight report to the new listener, because callbacks read this field
        // when they fire.
        this.listener = listener;
    }

    final boolean updateKey(KeySet keySet) {
        // A new KeySet is built from the four values so the channel holds an instance distinct
        // from the caller's. The channel's boolean result is returned as is.
        KeySet newKeySet = new KeySet(keySet.getChatid(), keySet.getKey(), keySet.getExpiredkey(),
                keySet.getGpbauthkey());

        return messageChannel.updateKey(newKeySet);
    }

    private void readMessageUptoRequest(ChatIdRequest request, ArrayList<ChatUser> usersList) {

        // The first resolved user is the last sender, and only its chat id is sent. A refusal goes
        // to onError, which reports through onReadMessageUpto.
        ChatUser cUser = usersList.get(0);

        FLog.i("readMessageUptoRequest:  " + request.reqId + ", msisdn:  " + cUser.getMsisdn()
                + ", chatid; " + cUser.getChatId(),TAG);

        try {
            messageChannel.readMessageUpto(request.reqId, request.msgRoomId, request.lastMsgId,
                    getMsgType(request.lastMsgType), cUser.getChatId(),
                    request.lastMsgSentTimeInMillis, request.timeoutInSecs, request.clientData);
        } catch (IllegalAccessException e) {
            FLog.e("readMessageUptoRequest error:  " + e,TAG );
            chatIdMsisdnListener.onError(request.reqId, 0, e.getMessage(), request);
        }
    }

    private void readTimeMessageRequest(ChatIdRequest request, ArrayList<ChatUser> usersList) {

        // The sender's resolved chat id is sent with the stored media type, mapped by
        // getMediaMsgType.
        ChatUser cUser = usersList.get(0);

        FLog.i("readTimeMessageRequest:  " + cUser.getMsisdn() + ", chatid; " + cUser.getChatId()
                + ", request: " + request.reqId,TAG);

        try {
            messageChannel.readTimedMessage(request.reqId, request.msgRoomId, request.msgId,
                    getMediaMsgType(request.msgMediaType), cUser.getChatId(), request.timeoutInSecs,
                    request.clientData);
        } catch (IllegalAccessException e) {
            FLog.e("readTimeMessageRequest error:  " + e,TAG );
            chatIdMsisdnListener.onError(request.reqId, 0, e.getMessage(), request);
        }

    }

    /**
     * Resolved users become channel users with their looked-up chat ids and MSISDNs.
     */
    private void inviteUsersToMessageRoomRequest(ChatIdRequest request, ArrayList<ChatUser> usersList) {

        ArrayList<User> msgUsers = new ArrayList<>();

        // Every resolved user is invited; a refusal from the channel is reported through
        // onInviteUsersToMessageRoom.
        for (ChatUser user : usersList) {
            User tUser = new User(user.getChatId(), user.getMsisdn());
            msgUsers.add(tUser);
        }

        FLog.i("inviteUsersToMessageRoomRequest:  " + msgUsers.size() + ", chatid; " + request.reqId,TAG);

        // A refusal reaches onError with this request, which reports onInviteUsersToMessageRoom
        // with a null member list.
        try {
            messageChannel.inviteUsersToMessageRoom(request.reqId, request.msgRoomId, msgUsers,
                    request.timeoutInSecs, request.clientData);
        } catch (IllegalAccessException e) {
            FLog.e("inviteUsersToMessageRoomRequest error:  " + e,TAG );
            chatIdMsisdnListener.onError(request.reqId, 0, e.getMessage(), request);
        }

    }

    private void expelMessageRoomMemberRequest(ChatIdRequest request,
                                               ArrayList<ChatUser> usersList) {

        // Only chat ids are sent. MSISDNs come back later through the reverse lookup in
        // onExpelMessageRoomMember.
        ArrayList<Long> tUsers = new ArrayList<>();
        for (ChatUser user : usersList) {
            tUsers.add(user.getChatId());
        }

        FLog.i("expelMessageRoomMemberRequest:  " + tUsers.size() + ", request: " + request.reqId,TAG );
        try {
            messageChannel.expelMessageRoomMember(request.reqId, request.msgRoomId, tUsers,
                    request.timeoutInSecs, request.clientData);
        } catch (IllegalAccessException e) {
            FLog.e("expelMessageRoomMemberRequest error:  " + e,TAG );
            chatIdMsisdnListener.onError(request.reqId, 0, e.getMessage(), request);
        }

    }

    private void changeMessageRoomOwnerRequest(ChatIdRequest request,
                                               ArrayList<ChatUser> usersList) {

        // The first resolved user becomes the new owner. A refusal reaches the listener through
        // onChangeMessageRoomOwner with a null MSISDN.
        ChatUser user = usersList.get(0);

        FLog.i("changeMessageRoomOwnerRequest:  " + request.reqId + ", msisdn: " + user.getMsisdn() +
                ", chatid; " + user.getChatId(),TAG );

        FLog.i("changeMessageRoomOwnerRequest:  " + user.getMsisdn() + ", chatid; " + user.getChatId(),TAG );

        try {
            messageChannel.changeMessageRoomOwner(request.reqId, request.msgRoomId,
                    user.getChatId(), request.timeoutInSecs, request.clientData);
        } catch (IllegalAccessException e) {
            FLog.e("changeMessageRoomOwnerRequest error:  " + e,TAG );
            chatIdMsisdnListener.onError(request.reqId, 0, e.getMessage(), request);
        }

    }

}
