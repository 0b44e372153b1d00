/*
 * Translates between the app-facing messaging calls and the protobuf SSMGPB messages carried over
 * a ChannelSocket. The public send methods build a request, wrap it in a ChannelMessage tagged
 * with protocol version 0, and hand it to the socket together with the reply type to wait for, a
 * timeout and the caller's Bundle. When the reply arrives, deliverReply pairs it with the stored
 * request and routes both to a private deliver method that cross-checks request and room ids and
 * turns the server result into a MessageChannelListener callback; deliverRequestError reaches the
 * same callbacks when no usable reply exists. Server pushes arrive through deliverMessage, which
 * acknowledges forwarded messages and fans their inbox entries out by message type. Create and
 * invite stash the invited users as JSON in the Bundle so their reply handlers can map chat ids
 * back to users, and setSenderChatid supplies the sender stamped on outgoing messages.
 */
package com.samsung.android.sdk.ssf.message.server;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.common.model.ResultCode;
import com.samsung.android.sdk.ssf.message.MessageChannelListener;
import com.samsung.android.sdk.ssf.message.io.LeaveChatRoomData;
import com.samsung.android.sdk.ssf.message.io.MediaMessage;
import com.samsung.android.sdk.ssf.message.io.MessageAck;
import com.samsung.android.sdk.ssf.message.io.MessageInfo;
import com.samsung.android.sdk.ssf.message.io.MessageMedia;
import com.samsung.android.sdk.ssf.message.io.MessageResult;
import com.samsung.android.sdk.ssf.message.io.MessageRoom;
import com.samsung.android.sdk.ssf.message.io.MessageRoomResult;
import com.samsung.android.sdk.ssf.message.io.MessageRoomTypingStatus;
import com.samsung.android.sdk.ssf.message.io.NotiMessage;
import com.samsung.android.sdk.ssf.message.io.SSMGPB;
import com.samsung.android.sdk.ssf.message.io.SSMGPB.*;
import com.samsung.android.sdk.ssf.message.io.User;
import com.samsung.android.sdk.ssf.message.network.ChannelMessage;
import com.samsung.android.sdk.ssf.message.network.ChannelSocket;
import com.samsung.android.sdk.ssf.message.util.MessageLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageServerProtocol {

    /**
     * Log tag passed with every MessageLog call in this class, taken from the simple class name.
     */
    private final String TAG = MessageServerProtocol.class.getSimpleName();

    /**
     * Protocol version written into every ChannelMessage this class builds, for requests,
     * acknowledgements and replies alike.
     */
    private final int PROTOCOL_VERSION_0 = 0;

    /**
     * Size of a complete duplicated-user pair: each DID violation names exactly two users, userA
     * and userB, and a pair is reported only when both are found in the invited user list.
     */
    private final int DUPLICATED_USER_NUMBER = 2;

    /**
     * Bundle key under which sendCreateChatroomRequest and sendInviteRequest store the invited
     * users as a JSON array; the matching reply handlers read it back and remove it before the
     * Bundle is handed to the listener.
     */
    private final String KEY_USER_LIST = "key_user_list";

    /**
     * Value written as maxCount in each ForwardUnreadMessageReply; package-visible, unlike the
     * other constants.
     */
    static final int UNREAD_MESSAGE_MAX_NUMBER = 10;

    /**
     * App id sent only in the channel auth request.
     */
    private String appId;

    /**
     * Chat id used as the sender of each MessageInfo built from a successful chat reply; it stays
     * 0 until setSenderChatid is called.
     */
    private long senderChatid;

    /**
     * Only the app id is fixed at construction; the sender chat id is supplied later through
     * setSenderChatid.
     */
    public MessageServerProtocol(String appId) {
        this.appId = appId;
    }

    /**
     * Completes an AllowChatRequest. The request's needOrderedChatroomMemberList flag decides the
     * callback: when set, onJoinMessageRoom receives a MessageRoom built from the reply; otherwise
     * onEnterMessageRoom receives only the room id. Read and delivery acks carried in the reply go
     * to the listener before that final callback. A null request is reported through onError
     * alone, with no join or enter callback.
     */
    private void deliverAllowChatReply(final MessageChannelListener listener,
            SSMGPB.AllowChatRequest allowRequest, SSMGPB.AllowChatReply allowReply, Bundle clientData) {
        if (allowRequest == null) {
            MessageLog.e("deliverAllowChatReply. Invalid allowChatRequest.", TAG);
            listener.onError();
            return;
        }

        long reqId = allowRequest.getRequestId();
        long msgRoomId = allowRequest.getChatroomId();
        boolean needOrderedMemberStatusList = allowRequest.getNeedOrderedChatroomMemberList();

        // These defaults hold for every early failure: the code stays SERVER_INVALID_RESPONSE and
        // the room stays null unless every check below passes.
        String resultMsg = null;
        int resultCode = ResultCode.SERVER_INVALID_RESPONSE;
        MessageRoom msgRoom = null;

        if (allowReply == null) {
            resultMsg = "Invalid allowChatReply.";
            MessageLog.e("deliverAllowChatReply. " + resultMsg, TAG);
        } else if (!allowReply.hasResult()) {
            resultMsg = "allowChatReply has no result.";
            MessageLog.e("deliverAllowChatReply. " + resultMsg, TAG);
        } else {
            SSMGPB.Result serverResult = allowReply.getResult();
            // Request and room id are matched against the request that was sent, so a reply meant
            // for another request is reported as invalid instead of being applied.
            if (reqId != allowReply.getRequestId()) {
                resultMsg = "allowChatReply is not for reqId: " + reqId;
                MessageLog.e("deliverAllowChatReply. " + resultMsg, TAG);
            } else if (msgRoomId != allowReply.getChatroomId()) {
                resultMsg = "allowChatReply is not for msgRoomId: " + msgRoomId;
                MessageLog.e("deliverAllowChatReply. " + resultMsg, TAG);
            } else {
                List<ChatroomMemberStatus> memberStatusList = null;
                // Only taken when the reply has entries; an empty list leaves it null, which the
                // join path below rejects as an invalid member list.
                if (allowReply.getOrderedChatroomMemberListCount() > 0) {
                    memberStatusList = allowReply.getOrderedChatroomMemberListList();
                }
                resultCode = serverResult.getCode();
                resultMsg = serverResult.getMsg();
                MessageLog.i("deliverAllowChatReply. reqId " + reqId + ", msgRoomId: " + msgRoomId
                        + ", serverResultCode: " + resultCode, TAG);

                // Only code 1000 builds a room or delivers acks; any other server code is passed
                // through to the listener with a null room.
                switch (resultCode) {
                    case 1000: {
                        // The member list is required only for a join; an enter skips straight to
                        // ack delivery.
                        if (needOrderedMemberStatusList) {
                            if (memberStatusList == null || memberStatusList.size() == 0) {
                                resultMsg = "Invalid memberStatusList.";
                                MessageLog.e("deliverAllowChatReply. " + resultMsg, TAG);
                                msgRoom = null;
                                break;
                            }
                            // -1 means the reply carried no message TTL; MessageRoom receives the
                            // value unchanged.
                            int msgLifeTimeInSecs = -1;
                            if (allowReply.hasMsgTtl()) {
                               msgLifeTimeInSecs = allowReply.getMsgTtl();
                            }
                            String msgRoomTitle = null;
                            if (allowReply.hasTitle()) {
                                msgRoomTitle = allowReply.getTitle();
                            }
                            MessageLog.i("deliverAllowChatReply. msgRoomTitle: " + msgRoomTitle + ", msgTtl: "
                                    + msgLifeTimeInSecs, TAG);

                            ArrayList<MessageRoom.Member> memberList = new ArrayList<MessageRoom.Member>();
                            for (ChatroomMemberStatus memberStatus : memberStatusList) {
                                long memberDuid = memberStatus.getUserId();
                                String msisdn = memberStatus.getName();
                                MessageRoom.Member.Status messageMemberStatus = MessageRoom.Member.Status.MEMBER;
                                // Each member starts as MEMBER and becomes DISABLED when the
                                // server marks it unavailable, so an unavailable member is still
                                // listed.
                                if (memberStatus.getAvailable() == false) {
                                    messageMemberStatus = MessageRoom.Member.Status.DISABLED;
                                }
                                MessageRoom.Member messageRoomMember = new MessageRoom.Member(memberDuid,
                                        msisdn, messageMemberStatus);

                                memberList.add(messageRoomMember);

                                MessageLog.i("deliverAllowChatReply. member.duid: " + messageRoomMember.getChatId()
                                        + ", member.status: " + messageRoomMember.getStatus(), TAG);
                                MessageLog.d("deliverAllowChatReply. member.msisdn: " + messageRoomMember.getMsisdn(), TAG);

                            }
                            // Room type is derived from the member count: three listed members
                            // give GROUP, a single member gives SINGLE.
                            MessageRoom.Type msgRoomType = memberList.size() > 1 ? MessageRoom.Type.GROUP
                                    : MessageRoom.Type.SINGLE;
                            msgRoom = new MessageRoom(msgRoomId, msgRoomType, memberList, msgRoomTitle,
                                    msgLifeTimeInSecs);
                        }

                        // Read acks are delivered before delivery acks. parseReadAck drops entries
                        // whose msgId is 0 and returns null when none remain, so the listener is
                        // never called with an empty list.
                        if (allowReply.getReadAckEntriesCount() > 0) {
                            ArrayList<MessageAck> readAckList = parseReadAck(allowReply.getReadAckEntriesList());
                            if (readAckList != null && readAckList.size() > 0) {
                                MessageLog.i("deliverAllowChatReply. readAckList.size: " + readAckList.size(), TAG);
                                listener.onReceiveMessageRead(msgRoomId, readAckList);
                            }
                        }
                        // sendAllowChatRequest asks for delivery acks only when it does not ask
                        // for the member list; whichever path was taken, entries present here are
                        // delivered.
                        if (allowReply.getDeliveryAckEntriesCount() > 0) {
                            ArrayList<MessageAck> deliveryAckList = parseDeliveryAck(allowReply.getDeliveryAckEntriesList());
                            if (deliveryAckList != null && deliveryAckList.size() > 0) {
                                MessageLog.i("deliverAllowChatReply. deliveryAckList.size: " + deliveryAckList.size(), TAG);
                                listener.onReceiveMessageDelivered(msgRoomId, deliveryAckList);
                            }
                        }
                        break;
                    }
                    default:
                        msgRoom = null;
                        break;
                }
            }
        }
        // Every path past the request null check reaches the listener with this result, carrying
        // either the server's code and message or SERVER_INVALID_RESPONSE with a local reason.
        MessageResult result = new MessageResult(resultCode, resultMsg);

        // A join always receives the room, possibly null; an enter needs only the room id taken
        // from the request.
        if (needOrderedMemberStatusList) {
            MessageLog.i("onJoinMessageRoom. resultCode: " + resultCode
                    + ", resultMsg: " + resultMsg, TAG);

            listener.onJoinMessageRoom(reqId, msgRoom, result, clientData);
        } else {
            MessageLog.i("onEnterMessageRoom. resultCode: " + resultCode
                    + ", resultMsg: " + resultMsg, TAG);

            listener.onEnterMessageRoom(reqId, msgRoomId, result, clientData);
        }
    }

    /**
     * Completes a ChangeChatroomMetaRequest. The title and TTL are read from the request, not the
     * reply, and decide which callback fires: a non-empty title reports through
     * onChangeMessageRoomTitle, otherwise a TTL of 0 or more reports through
     * onChangeMessageRoomMsgLifeTime. A request that carried both is reported only as a title
     * change, and one that carried neither produces no callback.
     */
    private void deliverChangeChatroomMetaReply(MessageChannelListener listener,
            ChangeChatroomMetaRequest changeReq, ChangeChatroomMetaReply changeReply, Bundle clientData) {
        if (changeReq == null) {
            MessageLog.e("deliverChangeChatroomMetaReply. Invalid changeChatroomMetaRequest.", TAG);
            listener.onError();
            return;
        }

        long reqId = changeReq.getRequestId();
        long msgRoomId = changeReq.getChatroomId();
        String msgRoomTitle = null;
        if (changeReq.hasTitle()) {
            msgRoomTitle = changeReq.getTitle();
        }
        // -1 marks an absent TTL, matching the value sendChangeChatroomMetaRequest uses to leave
        // the field unset.
        int msgLifeTimeInSecs = -1;
        if (changeReq.hasMsgTtl()) {
            msgLifeTimeInSecs = changeReq.getMsgTtl();
        }
        String resultMsg = null;
        int resultCode = ResultCode.SERVER_INVALID_RESPONSE;

        // Reply checks run in order: missing reply, missing result, request id mismatch, room id
        // mismatch; the first failure supplies resultMsg and leaves the code at
        // SERVER_INVALID_RESPONSE.
        if (changeReply == null) {
            resultMsg = "Invalid changeChatroomMetaReply.";
            MessageLog.e("deliverChangeChatroomMetaReply. " + resultMsg, TAG);
        } else if (!changeReply.hasResult()) {
            resultMsg = "changeChatroomMetaReply has no result.";
            MessageLog.e("deliverChangeChatroomMetaReply. " + resultMsg, TAG);
        } else {
            SSMGPB.Result serverResult = changeReply.getResult();
            if (reqId != changeReply.getRequestId()) {
                resultMsg = "changeChatroomMetaReply is not for reqId: " + reqId;
                MessageLog.e("deliverChangeChatroomMetaReply. " + resultMsg, TAG);
            } else if (msgRoomId != changeReply.getChatroomId()) {
                resultMsg = "changeChatroomMetaReply is not for msgRoomId: " + msgRoomId;
                MessageLog.e("deliverChangeChatroomMetaReply. " + resultMsg, TAG);
            } else {
                resultCode = serverResult.getCode();
                resultMsg = serverResult.getMsg();
                MessageLog.i("deliverChangeChatroomMetaReply. reqId: " + reqId
                        + ", msgRoomId: " + msgRoomId
                        + ", msgLifeTimeInSecs: " + msgLifeTimeInSecs
                        + ", serverResultCode: " + resultCode, TAG);
                MessageLog.d("deliverChangeChatroomMetaReply. msgRoomTitle: " + msgRoomTitle, TAG);
            }
        }
        MessageResult result = new MessageResult(resultCode, resultMsg);

        // The callback is chosen from the request, so it fires even when the reply failed
        // validation, carrying the error result.
        if (!TextUtils.isEmpty(msgRoomTitle)) {
            MessageLog.i("onChangeMessageRoomTitle. resultCode: " + resultCode
                    + ", resultMsg: " + resultMsg, TAG);

            listener.onChangeMessageRoomTitle(reqId, msgRoomId, msgRoomTitle, result, clientData);
        } else if (msgLifeTimeInSecs > -1) {
            MessageLog.i("onChangeMessageRoomMsgLifeTime. resultCode: " + resultCode
                    + ", resultMsg: " + resultMsg, TAG);
            listener.onChangeMessageRoomMsgLifeTime(reqId, msgRoomId, msgLifeTimeInSecs, result, clientData);
        }
    }

    /**
     * Completes a ChangeOwnerRequest. The new owner comes from the request and the sent time from
     * the reply; when the reply fails any check, sentTime stays -1 and the code stays
     * SERVER_INVALID_RESPONSE, but onChangeMessageRoomOwner is still called.
     */
    private void deliverChangeOwnerReply(MessageChannelListener listener,
            ChangeOwnerRequest changeReq, ChangeOwnerReply changeReply, Bundle clientData) {
        if (changeReq == null) {
            MessageLog.e("deliverChangeOwnerReply. Invalid changeOwnerRequest.", TAG);
            listener.onError();
            return;
        }
        long reqId = changeReq.getRequestId();
        long msgRoomId = changeReq.getChatroomId();
        long receiver = changeReq.getNewOwner();
        String resultMsg = null;
        int resultCode = ResultCode.SERVER_INVALID_RESPONSE;
        // Stays -1 until a reply that matches both ids supplies the server's sent time.
        long sentTime = -1;

        if (changeReply == null) {
            resultMsg = "Invalid changeOwnerReply.";
            MessageLog.e("deliverChangeOwnerReply. " + resultMsg, TAG);
        } else if (!changeReply.hasResult()) {
            resultMsg = "changeOwnerReply has no result.";
            MessageLog.e("deliverChangeOwnerReply. " + resultMsg, TAG);
        } else {
            SSMGPB.Result serverResult = changeReply.getResult();
            if (reqId != changeReply.getRequestId()) {
                resultMsg = "changeOwnerReply is not for reqId: " + reqId;
                MessageLog.e("deliverChangeOwnerReply. " + resultMsg, TAG);
            } else if (msgRoomId != changeReply.getChatroomId()) {
                resultMsg = "changeOwnerReply is not for msgRoomId: " + msgRoomId;
                MessageLog.e("deliverChangeOwnerReply. " + resultMsg, TAG);
            } else {
                sentTime = changeReply.getSentTime();
                resultCode = serverResult.getCode();
                resultMsg = serverResult.getMsg();
                MessageLog.i("deliverChangeOwnerReply. reqId: " + reqId
                        + ", msgRoomId: " + msgRoomId
                        + ", serverResultCode: " + resultCode, TAG);
            }
        }

        MessageLog.i("onChangeMessageRoomOwner. resultCode: " + resultCode
                + ", resultMsg: " + resultMsg, TAG);

        MessageResult result = new MessageResult(resultCode, resultMsg);
        listener.onChangeMessageRoomOwner(reqId, msgRoomId, receiver, sentTime, result, clientData);
    }

    /**
     * Completes a ChatRequest by rebuilding the sent message from the request's first
     * ChatMessageParam and pairing it with the id and time the server assigned. Only the first
     * param and the first processed entry are read. A MessageInfo reaches the listener only for
     * server code 1000; otherwise the message is null. The TTL in the request chooses between
     * onSendMessage and onSendTimedMessage.
     */
    private void deliverChatReply(MessageChannelListener listener, SsfClient client,
            ChatRequest chatRequest, ChatReply chatReply, Bundle clientData) {
        if (chatRequest == null) {
            MessageLog.e("deliverChatReply. Invalid chatReply.", TAG);
            listener.onError();
            return;
        }
        long reqId = chatRequest.getRequestId();
        long msgRoomId = chatRequest.getChatroomId();

        // A request with no message params cannot be matched to a message, so the reply is dropped
        // after onError.
        if (chatRequest.getChatMessageParamsCount() <= 0) {
            MessageLog.e("deliverChatReply. Invalid getChatMessageParams. Ignore the chatReply.", TAG);
            listener.onError();
            return;
        }

        SSMGPB.ChatMessageParam chatMsgParam = chatRequest.getChatMessageParams(0);
        MessageInfo.Type msgType = MessageInfo.Type.valueOf(chatMsgParam.getMsgType());
        // A null type returns without any listener callback, unlike the other early exits in this
        // method.
        if (msgType == null) {
            MessageLog.e("deliverChatReply. Invalid message type. Ignore the chatReply.", TAG);
            return;
        }
        String textMsg = chatMsgParam.getChatMsg();
        MessageMedia msgMedia = null;
        int msgLifeTimeInSecs = -1;
        if (chatMsgParam.hasMsgTtl()) {
            msgLifeTimeInSecs = chatMsgParam.getMsgTtl();
        }
        MediaMessage mediaMessage = null;

        // MEDIA text is the JSON sendChatRequest produced from a MediaMessage; it is parsed back
        // so the listener gets the caption as textMsg and the media fields as msgMedia. A parse
        // failure or JSON null clears textMsg, which the emptiness check below turns into an error
        // result.
        switch (msgType) {
            case MEDIA:
                Gson mediaGson = new Gson();
                try {
                    mediaMessage = mediaGson.fromJson(textMsg, MediaMessage.class);
                } catch (JsonSyntaxException e) {
                    MessageLog.e("deliverChatReply. " + e.toString(), TAG);
                    textMsg = null;
                    break;
                }
                if (mediaMessage == null) {
                    textMsg = null;
                    break;
                }
                textMsg = mediaMessage.getMessage();
                msgMedia = new MessageMedia(MessageMedia.Type.valueOf(mediaMessage.getType()), mediaMessage.getFileContents(),
                        mediaMessage.getShopContentIds(), mediaMessage.getUrl(), mediaMessage.getLatitude(), mediaMessage.getLongitude());
                break;
            // TEXT and CUSTOM keep the chat text exactly as it was sent.
            case TEXT:
            case CUSTOM:
                break;
            default:
                MessageLog.e("deliverChatReply. Not supported msgType.", TAG);
                textMsg = null;
                break;
        }

        MessageInfo message = null;
        String resultMsg = null;
        int resultCode = ResultCode.SERVER_INVALID_RESPONSE;

        // A message needs text or media: for TEXT and CUSTOM an empty string fails here, while a
        // parsed MEDIA message has msgMedia set, so an empty caption passes.
        if (TextUtils.isEmpty(textMsg) && msgMedia == null) {
            resultMsg = "Invalid textMsg and msgMedia.";
            MessageLog.e("deliverChatReply. " + resultMsg, TAG);
        } else if (chatReply == null) {
            resultMsg = "Invalid chatReply.";
            MessageLog.e("deliverChatReply. " + resultMsg, TAG);
        } else if (!chatReply.hasResult()) {
            resultMsg = "chatReply has no result.";
            MessageLog.e("deliverChatReply. " + resultMsg, TAG);
        } else {
            SSMGPB.Result serverResult = chatReply.getResult();
            if (reqId != chatReply.getRequestId()) {
                resultMsg = "chatReply is not for reqId: " + reqId;
                MessageLog.e("deliverChatReply. " + resultMsg, TAG);
            } else if (msgRoomId != chatReply.getChatroomId()) {
                resultMsg = "chatReply is not for msgRoomId: " + msgRoomId;
                MessageLog.e("deliverChatReply. " + resultMsg, TAG);
            } else if (chatReply.getProcessedMessageEntriesCount() <= 0) {
                resultMsg = "chatReply doesn't have processedMsgEntry";
                MessageLog.e("deliverChatReply. " + resultMsg, TAG);
            } else {
                // Only the first processed entry is read, matching the single param used above;
                // its message id and sent time come from the server.
                SSMGPB.ProcessedMessageEntry msgEntry = chatReply.getProcessedMessageEntries(0);
                long msgId = msgEntry.getMsgId();
                long sentTime = msgEntry.getSentTime();
                resultCode = serverResult.getCode();
                resultMsg = serverResult.getMsg();
                MessageLog.i("deliverChatReply. reqId: " + reqId
                        + ", msgRoomId: " + msgRoomId
                        + ", msgId: " + msgId
                        + ", msgType: " + msgType
                        + ", msgLifeTimeInSecs: " + msgLifeTimeInSecs
                        + ", senderChatid: " + senderChatid
                        + ", sentTime: " + sentTime
                        + ", serverResultCode: " + resultCode, TAG);
                // Only code 1000 produces a MessageInfo; its sender is senderChatid as last set
                // through setSenderChatid, or 0.
                if (resultCode == 1000) {
                    message = new MessageInfo(msgId, msgType, textMsg, msgMedia,
                            senderChatid, sentTime);
                }
            }
        }

        MessageResult result = new MessageResult(resultCode, resultMsg);
        // -1 means the request carried no TTL: a request sent with msgLifeTimeInSecs 60 is
        // reported through onSendTimedMessage with 60, one sent without it through onSendMessage.
        if (msgLifeTimeInSecs == -1) {
            MessageLog.i("onSendMessage. resultCode: " + resultCode
                    + ", resultMsg: " + resultMsg, TAG);

            listener.onSendMessage(reqId, msgRoomId, message, result, clientData);
        } else {
            MessageLog.i("onSendTimedMessage. resultCode: " + resultCode
                    + ", resultMsg: " + resultMsg, TAG);

            listener.onSendTimedMessage(reqId, msgRoomId, message, msgLifeTimeInSecs, result, clientData);
        }
    }

    /**
     * Completes a CreateChatroomRequest. It reads the invited-user JSON that
     * sendCreateChatroomRequest left in clientData, the receiver ids from the request and the
     * WrongReceiverDetail from the reply, and from them builds the member list, the invalid users
     * and the duplicated-user pairs. A MONO_GROUP room may have no invited users, while every
     * other type needs both the JSON and receivers. A MessageRoom is built only for server codes
     * 1000 and 1001.
     */
    private void deliverCreateChatroomReply(MessageChannelListener listener,
            CreateChatroomRequest createReq, CreateChatroomReply createReply, Bundle clientData) {
        if (createReq == null) {
            MessageLog.e("deliverCreateChatroomReply. Invalid createChatroomRequest.", TAG);
            listener.onError();
            return;
        }

        long reqId = createReq.getRequestId();

        String resultMsg = null;
        // Starts at 0 instead of SERVER_INVALID_RESPONSE because every failure branch below sets
        // the code explicitly.
        int resultCode = 0;
        MessageRoom msgRoom = null;
        ArrayList<MessageRoomResult.DuplicatedMessageUsers> duplicatedUserSetList = null;
        ArrayList<User> invalidUserList = null;

        // Labeled so the JSON failures deep inside can break out of the whole block and fall
        // through to the single onCreateMessageRoom call with their error.
        parseUserList:
        if (clientData == null) {
            resultCode = ResultCode.SERVER_INVALID_RESPONSE;
            resultMsg = "Invalid clientData.";
            MessageLog.e("deliverCreateChatroomReply. " + resultMsg, TAG);
        } else {
            String invitedUserListString = clientData.getString(KEY_USER_LIST);

            if (createReq.getChatType() != SSMGPB.ChatType.MONO_GROUP && TextUtils.isEmpty(invitedUserListString)) {
                resultCode = ResultCode.SERVER_INVALID_RESPONSE;
                resultMsg = "Invalid invitedUserListString.";
                MessageLog.e("deliverCreateChatroomReply. " + resultMsg, TAG);
            } else {
                // The stashed JSON is removed so the Bundle returned to the listener holds only
                // the caller's own entries.
                clientData.remove(KEY_USER_LIST);

                MessageRoom.Type msgRoomType = MessageRoom.Type.valueOf(createReq.getChatType());
                String msgRoomTitle = createReq.getChatroomTitle();
				List<Long> receivers = null;
				if (createReq.getReceiversCount() > 0) {
					// Copied into an ArrayList because disabled and invalid receivers are removed
					// from it below, and the list returned by the protobuf getter is read-only.
					receivers = createReq.getReceiversList();
					receivers = new ArrayList(receivers);
				}
				if (createReq.getChatType() != SSMGPB.ChatType.MONO_GROUP && (receivers == null || receivers.size() == 0)) {
					resultCode = ResultCode.SERVER_INVALID_RESPONSE;
					resultMsg = "Invalid invitedUserSvcDuidList.";
					MessageLog.e("deliverCreateChatroomReply. " + resultMsg, TAG);
				} else {
					ArrayList<User> userList = null;
					// Parsing is skipped when no JSON was stored, which the checks above allow
					// only for MONO_GROUP; userList then stays null and the wrong-receiver
					// handling below is skipped.
					if (!TextUtils.isEmpty(invitedUserListString)) {
						Gson gson = new Gson();
						try {
							userList = (ArrayList<User>) gson.fromJson(invitedUserListString, new TypeToken<ArrayList<User>>() {
							}.getType());
						} catch (JsonSyntaxException e) {
							resultCode = ResultCode.SERVER_INVALID_RESPONSE;
							resultMsg = e.toString();
							MessageLog.e("deliverCreateChatroomReply. " + resultMsg, TAG);
							break parseUserList;
						}
						// An empty array is accepted only for MONO_GROUP; for other types it is
						// treated like a missing list.
						if (userList == null || (userList.size() == 0 && createReq.getChatType() != SSMGPB.ChatType.MONO_GROUP)) {
							resultCode = ResultCode.SERVER_INVALID_RESPONSE;
							resultMsg = "Invalid invitedUserList.";
							MessageLog.e("deliverCreateChatroomReply. " + resultMsg, TAG);
							break parseUserList;
						}
					}
					if (createReply == null) {
						resultCode = ResultCode.SERVER_INVALID_RESPONSE;
						resultMsg = "Invalid createChatroomReply.";
						MessageLog.e("deliverCreateChatroomReply. " + resultMsg, TAG);
					} else if (!createReply.hasResult()) {
						resultCode = ResultCode.SERVER_INVALID_RESPONSE;
						resultMsg = "createChatroomReply has no result.";
						MessageLog.e("deliverCreateChatroomReply. " + resultMsg, TAG);
					} else {
						SSMGPB.Result serverResult = createReply.getResult();
						if (reqId != createReply.getRequestId()) {
							resultCode = ResultCode.SERVER_INVALID_RESPONSE;
							resultMsg = "createChatroomReply is not for reqId: " + reqId;
							MessageLog.e("deliverCreateChatroomReply. " + resultMsg, TAG);
						} else {
							// The room id comes from the reply because the request has none yet,
							// so only the request id is cross-checked here.
							long msgRoomId = createReply.getChatroomId();
							int msgLifeTimeInSecs = -1;
							if (createReply.hasMsgTtl()) {
								msgLifeTimeInSecs = createReply.getMsgTtl();
							}

							resultCode = serverResult.getCode();
							resultMsg = serverResult.getMsg();
							WrongReceiverDetail serverWrongReceiverDetail = null;

							if (serverResult.hasWrongReceiverDetail()) {
								serverWrongReceiverDetail = serverResult.getWrongReceiverDetail();
							}
							MessageLog.i("deliverCreateChatroomReply. reqId: " + reqId
									+ ", msgRoomId: " + msgRoomId
									+ ", msgRoomType: " + msgRoomType
									+ ", msgRoomTitle: " + msgRoomTitle
									+ ", msgTtl: " + msgLifeTimeInSecs
									+ ", serverResultCode: " + resultCode, TAG);

							ArrayList<MessageRoom.Member> memberList = new ArrayList<MessageRoom.Member>();
							// Wrong-receiver details need the invited users to map chat ids to
							// msisdns; ids not found in userList are logged and otherwise dropped.
							if (serverWrongReceiverDetail != null && userList != null) {
								if (serverWrongReceiverDetail.getDisabledReceiversCount() > 0) {
									List<Long> disabledUserChatIds = serverWrongReceiverDetail.getDisabledReceiversList();
									for (long disabledUserChatId : disabledUserChatIds) {
										MessageLog.i("deliverCreateChatroomReply. disabledUserChatId: " + disabledUserChatId, TAG);
										// The long boxes to Long, so List.remove(Object) runs and
										// removes by value, not by index. A disabled receiver thus
										// joins memberList once, as DISABLED, and is not added
										// again as MEMBER below.
										receivers.remove(disabledUserChatId);
										for (User user : userList) {
											if (user.getChatId() == disabledUserChatId) {
												MessageRoom.Member disabledMember = new MessageRoom.Member(user.getChatId(),
														user.getMsisdn(), MessageRoom.Member.Status.DISABLED);
												memberList.add(disabledMember);
												break;
											}
										}
									}
								}
								// Invalid receivers leave the receiver list and are reported in
								// the result instead of as members; receivers [5, 7, 9] with
								// invalid [7] leave 5 and 9 as members and put user 7 in
								// invalidUserList.
								if (serverWrongReceiverDetail.getInvalidReceiversCount() > 0) {
									invalidUserList = new ArrayList<User>();
									List<Long> invalidUserChatIds = serverWrongReceiverDetail.getInvalidReceiversList();
									for (long invalidUserChatId : invalidUserChatIds) {
										MessageLog.i("deliverCreateChatroomReply. invalidUserChatId: " + invalidUserChatId, TAG);

										receivers.remove(invalidUserChatId);
										for (User user : userList) {
											if (user.getChatId() == invalidUserChatId) {
												User invalidUser = new User(user.getChatId(), user.getMsisdn());
												invalidUserList.add(invalidUser);
												break;
											}
										}
									}
								}
								// Each DID violation names two chat ids; the inner loop collects
								// the matching users from userList and stops once both are found.
								if (serverWrongReceiverDetail.getDidViolationUsersCount() > 0) {
									duplicatedUserSetList = new ArrayList<MessageRoomResult.DuplicatedMessageUsers>();
									List<DIDViolationUser> didViolationUsers = serverWrongReceiverDetail.getDidViolationUsersList();
									for (DIDViolationUser didVioUser : didViolationUsers) {
										User duplicatedUserA = null;
										User duplicatedUserB = null;
										ArrayList<User> duplicatedUserSet = new ArrayList<User>();
										for (User user : userList) {
											// Example: userList chat ids [5, 7, 9] and a violation
											// with userA 9 and userB 5 give the set [user 5, user
											// 9], in userList order, and the loop stops on the
											// next user.
											if (duplicatedUserSet.size() == DUPLICATED_USER_NUMBER) {
												break;
											}
											if (user.getChatId() == didVioUser.getUserA()) {
												duplicatedUserA = new User(user.getChatId(), user.getMsisdn());
												duplicatedUserSet.add(duplicatedUserA);
												MessageLog.i("deliverCreateChatroomReply. duplicatedUserA.duid: " + duplicatedUserA.getChatId(), TAG);
												// continue keeps one user from being added twice
												// when its id matches both userA and userB.
												continue;
											}
											if (user.getChatId() == didVioUser.getUserB()) {
												duplicatedUserB = new User(user.getChatId(), user.getMsisdn());
												duplicatedUserSet.add(duplicatedUserB);
												MessageLog.i("deliverCreateChatroomReply. duplicatedUserB.duid: " + duplicatedUserB.getChatId(), TAG);

											}
										}
										// A pair with fewer than two known users is skipped rather
										// than reported half-filled.
										if (duplicatedUserSet.size() < DUPLICATED_USER_NUMBER) {
											MessageLog.i("deliverCreateChatroomReply. Invalid duplicatedUserList.", TAG);
											continue;
										}
										MessageRoomResult.DuplicatedMessageUsers duplicatedUserSetObject = new MessageRoomResult.DuplicatedMessageUsers(duplicatedUserSet);
										duplicatedUserSetList.add(duplicatedUserSetObject);
									}
								}
							}

							// For codes 1000 and 1001 the remaining receivers become MEMBER
							// entries after any DISABLED ones, keeping the request's receiver
							// order. Other codes leave msgRoom null, while invalid users and
							// duplicated pairs are still reported.
							switch (resultCode) {
								case 1000:
								case 1001:
									if (receivers != null) {
										for (long invitedUserChatId : receivers) {
											MessageLog.i("deliverCreateChatroomReply. invitedUserChatId: " + invitedUserChatId, TAG);
											for (User user : userList) {
												if (user.getChatId() == invitedUserChatId) {
													User invitedUser = new User(user.getChatId(), user.getMsisdn());
													MessageRoom.Member member = new MessageRoom.Member(invitedUser.getChatId(),
															invitedUser.getMsisdn(), MessageRoom.Member.Status.MEMBER);
													memberList.add(member);
													break;
												}
											}
										}
									}
									// The title is the requested one, and the TTL is the reply's
									// value or -1.
									msgRoom = new MessageRoom(msgRoomId, msgRoomType, memberList, msgRoomTitle, msgLifeTimeInSecs);
									break;
								default:
									break;
							}
						}
					}
				}
			}
        }
        // invalidUserList and duplicatedUserSetList stay null when the server reported none, and
        // stay null on every failure path.
        MessageRoomResult result = new MessageRoomResult(resultCode, resultMsg, invalidUserList, duplicatedUserSetList);

        MessageLog.i("onCreateMessageRoom. resultCode: " + resultCode
                + ", resultMsg: " + resultMsg, TAG);
        listener.onCreateMessageRoom(reqId, msgRoom, result, clientData);

    }

    /**
     * Completes a DestroyChatroomRequest, passing the server result to onDestroyMessageRoom with
     * the request's room id, or SERVER_INVALID_RESPONSE when the reply is missing, has no result,
     * or names another request or room.
     */
    private void deliverDestroyChatroomReply(MessageChannelListener listener,
            SSMGPB.DestroyChatroomRequest destroyReq, SSMGPB.DestroyChatroomReply destroyReply, Bundle clientData) {
        if (destroyReq == null) {
            MessageLog.e("deliverDestroyChatroomReply. Invalid destroyChatroomRequest.", TAG);
            listener.onError();
            return;
        }
        long reqId = destroyReq.getRequestId();
        long msgRoomId = destroyReq.getChatroomId();
        String resultMsg = null;
        int resultCode = ResultCode.SERVER_INVALID_RESPONSE;

        if (destroyReply == null) {
            resultMsg = "Invalid destroyChatroomReply.";
            MessageLog.e("deliverDestroyChatroomReply. " + resultMsg, TAG);
        } else if (!destroyReply.hasResult()) {
            resultMsg = "destroyChatroomReply has no result.";
            MessageLog.e("deliverDestroyChatroomReply. " + resultMsg, TAG);
        } else {
            SSMGPB.Result serverResult = destroyReply.getResult();
            if (reqId != destroyReply.getRequestId()) {
                resultMsg = "destroyChatroomReply is not for reqId: " + reqId;
                MessageLog.e("deliverDestroyChatroomReply. " + resultMsg, TAG);
            } else if (msgRoomId != destroyReply.getChatroomId()) {
                resultMsg = "destroyChatroomReply is not for msgRoomId: " + msgRoomId;
                MessageLog.e("deliverDestroyChatroomReply. " + resultMsg, TAG);
            } else {
                resultCode = serverResult.getCode();
                resultMsg = serverResult.getMsg();
                MessageLog.i("deliverDestroyChatroomReply. reqId: " + reqId
                        + ", request id: " + reqId
                        + ", msgRoomId: " + msgRoomId
                        + ", serverResultCode: " + resultCode, TAG);
            }
        }

        MessageLog.i("onDestroyMessageRoom. resultCode: " + resultCode + ", resultMsg: " + resultMsg, TAG);
        MessageResult result = new MessageResult(resultCode, resultMsg);
        listener.onDestroyMessageRoom(reqId, msgRoomId, result, clientData);
    }

    /**
     * Completes an EndChatRequest that may cover several rooms. The room ids come from the
     * request's entries, so the listener learns which rooms were meant even when the reply is
     * unusable. With no entries the list is null and the reply is never inspected.
     */
    private void deliverEndChatReply(MessageChannelListener listener,
            EndChatRequest endReq, EndChatReply endReply, Bundle clientData) {
        if (endReq == null) {
            MessageLog.e("deliverEndChatReply. Invalid endChatRequest.", TAG);
            listener.onError();
            return;
        }
        long reqId = endReq.getRequestId();

        ArrayList<Long> msgRoomIdList = null;

        String resultMsg = null;
        int resultCode = ResultCode.SERVER_INVALID_RESPONSE;

        List<EndChatEntry> endChatEntryList = null;
        if (endReq.getEndChatEntriesCount() > 0) {
            endChatEntryList = endReq.getEndChatEntriesList();
        }
        if (endChatEntryList == null || endChatEntryList.size() == 0) {
            resultMsg = "Invalid endChatEntryList.";
            MessageLog.e("deliverEndChatReply. " + resultMsg, TAG);
        } else {
            // Ids keep the entry order of the request, which for requests built by
            // sendEndChatRequest follows HashSet iteration rather than the caller's list.
            msgRoomIdList = new ArrayList<Long>();
            for (EndChatEntry entry : endChatEntryList) {
                msgRoomIdList.add(entry.getChatroomId());
            }

            if (endReply == null) {
                resultMsg = "Invalid endChatReply.";
                MessageLog.e("deliverEndChatReply. " + resultMsg, TAG);
            } else if (!endReply.hasResult()) {
                resultMsg = "endChatReply has no result.";
                MessageLog.e("deliverEndChatReply. " + resultMsg, TAG);
            } else {
                SSMGPB.Result serverResult = endReply.getResult();
                // The request names no single room, so only the request id is cross-checked.
                if (reqId != endReply.getRequestId()) {
                    resultMsg = "endChatReply is not for reqId: " + reqId;
                    MessageLog.e("deliverEndChatReply. " + resultMsg, TAG);
                } else {
                    resultCode = serverResult.getCode();
                    resultMsg = serverResult.getMsg();
                    MessageLog.i("deliverEndChatReply. reqId: " + reqId
                            + " msgRoomIdList: " + msgRoomIdList
                            + ", serverResultCode: " + resultCode, TAG);
                }
            }
        }

        MessageLog.i("onLeaveMessageRooms. resultCode: " + resultCode + ", resultMsg: " + resultMsg, TAG);
        MessageResult result = new MessageResult(resultCode, resultMsg);
        listener.onLeaveMessageRooms(reqId, msgRoomIdList, result, clientData);
    }

    /**
     * Hands the single inbox entry of a pushed online message to deliverInboxEntry, with the
     * push's request id and room id; deliverMessage has already acknowledged it on the socket.
     */
    private void deliverForwardOnlineMessage(MessageChannelListener listener, ForwardOnlineMessage onlineMsg) {
        if (onlineMsg == null) {
            MessageLog.e("deliverForwardOnlineMessage. Invalid forwardOnlineMessage.", TAG);
            return;
        }
        long reqId = onlineMsg.getRequestId();
        long msgRoomId = onlineMsg.getChatroomId();

        deliverInboxEntry(listener, reqId, msgRoomId, onlineMsg.getInboxEntry());
    }

    /**
     * Delivers a batch of unread inbox entries oldest first. Entries are copied and sorted by sent
     * time with sInboxEntryComparator, then each is passed to deliverInboxEntry with its own room
     * id, so one batch can span several rooms. An empty batch is logged and ignored.
     */
    private void deliverForwardUnreadMessage(MessageChannelListener listener, SSMGPB.ForwardUnreadMessage unreadMsg) {
        if (listener == null) {
            MessageLog.e("deliverForwardUnreadMessage. Invalid listener. Ignore the forwardUnreadMessage.", TAG);
            return;
        }
        if (unreadMsg == null) {
            MessageLog.e("deliverForwardUnreadMessage. Invalid forwardOnlineMessage.", TAG);
            return;
        }
        long reqId = unreadMsg.getRequestId();
        List<InboxEntry> inboxEntryList = unreadMsg.getInboxEntriesList();

        if (inboxEntryList == null || inboxEntryList.size() == 0) {
            MessageLog.e("deliverForwardUnreadMessage. Invalid inboxEntryList. Ignore the ServerMessage.", TAG);
            return;
        }

        // Copied because the protobuf list is read-only and Collections.sort must reorder it; the
        // sort is stable, so entries with equal sent times keep the server's order.
        ArrayList<InboxEntry> entryList = new ArrayList<InboxEntry>();
        for (InboxEntry inboxEntry : inboxEntryList) {
            entryList.add(inboxEntry);
        }
        Collections.sort(entryList, sInboxEntryComparator);

        for (InboxEntry inboxEntry : entryList) {
            long msgRoomId = inboxEntry.getChatroomId();
            deliverInboxEntry(listener, reqId, msgRoomId, inboxEntry);
        }
    }

    /**
     * Completes a GetAllUnreadMessageRequest with only a result; the messages themselves are not
     * read here. The request names no room, so only the request id is cross-checked.
     */
    private void deliverGetAllUnreadMessageReply(MessageChannelListener listener,
            SSMGPB.GetAllUnreadMessageRequest getReq, SSMGPB.GetAllUnreadMessageReply getReply, Bundle clientData) {
        if (getReq == null) {
            MessageLog.e("deliverGetAllUnreadMessageReply. Invalid getAllUnreadMessageRequest.", TAG);
            listener.onError();
            return;
        }
        long reqId = getReq.getRequestId();

        String resultMsg = null;
        int resultCode = ResultCode.SERVER_INVALID_RESPONSE;

        if (getReply == null) {
            resultMsg = "Invalid getAllUnreadMessageReply.";
            MessageLog.e("deliverGetAllUnreadMessageReply. " + resultMsg, TAG);
        } else if (!getReply.hasResult()) {
            resultMsg = "getAllUnreadMessageReply has no result.";
            MessageLog.e("deliverGetAllUnreadMessageReply. " + resultMsg, TAG);
        } else {
            SSMGPB.Result serverResult = getReply.getResult();
            if (reqId != getReply.getRequestId()) {
                resultMsg = "getAllUnreadMessageReply is not for reqId: " + reqId;
                MessageLog.e("deliverGetAllUnreadMessageReply. " + resultMsg, TAG);
            } else {
                resultCode = serverResult.getCode();
                resultMsg = serverResult.getMsg();

                MessageLog.i("getAllUnreadMessageReply. reqId: " + reqId + ", serverResultCode: " + resultCode, TAG);
            }
        }

        MessageLog.i("onGetAllUnreadMessages. resultCode: " + resultCode + ", resultMsg: " + resultMsg, TAG);
        MessageResult result = new MessageResult(resultCode, resultMsg);
        listener.onGetAllUnreadMessages(reqId, result, clientData);
    }

    /**
     * Routes one inbox entry by the number of its message type: 0 to 6 go in order to the text,
     * media, custom, recall, notification, read-ack and delivery-ack handlers, 10 to the unseal
     * handler, and any other number is logged and dropped.
     */
    private void deliverInboxEntry(MessageChannelListener listener, long reqId,
            long msgRoomId, InboxEntry entry) {
        if (listener == null) {
            MessageLog.e("deliverInboxEntry. Invalid listener. Ignore the inboxEntry.", TAG);
            return;
        }
        if (entry == null) {
            MessageLog.e("deliverInboxEntry. Invalid inboxEntry.", TAG);
            return;
        }
        int msgTypeNumber = entry.getMsgType().getNumber();
        switch (msgTypeNumber) {
            case 0:
                deliverInboxEntryForTextMessage(listener, reqId, msgRoomId, entry);
                break;
            case 1:
                deliverInboxEntryForMediaMessage(listener, reqId, msgRoomId, entry);
                break;
            case 2:
                deliverInboxEntryForCustomMessage(listener, reqId, msgRoomId, entry);
                break;
            case 3:
                deliverInboxEntryForRecall(listener, reqId, msgRoomId, entry);
                break;
            case 4:
                deliverInboxEntryForNotiMessage(listener, reqId, msgRoomId, entry);
                break;
            case 5:
                deliverInboxEntryForReadAck(listener, reqId, msgRoomId, entry);
                break;
            case 6:
                deliverInboxEntryForDeliveryAck(listener, reqId, msgRoomId, entry);
                break;
            case 10:
                deliverInboxEntryForUnseal(listener, reqId, msgRoomId, entry);
                break;
            default:
                MessageLog.e("deliverInboxEntry. Not supported msgType. Ignore the ServerMessage.", TAG);
                break;
        }
    }

    /**
     * Delivers a CUSTOM inbox entry as a MessageInfo whose text is the raw chat message, with no
     * media. Empty text drops the entry without any callback, and a TTL in the entry selects
     * onReceiveTimedMessage over onReceiveMessage.
     */
    private void deliverInboxEntryForCustomMessage(MessageChannelListener listener, long reqId,
            long msgRoomId, InboxEntry inboxEntry) {
        MessageRoom.Type msgRoomType = MessageRoom.Type.valueOf(inboxEntry.getChatType());
        long msgId = inboxEntry.getMsgId();
        MessageInfo.Type msgType = MessageInfo.Type.valueOf(inboxEntry.getMsgType());
        long sentTime = inboxEntry.getSentTime();
        long senderChatId = inboxEntry.getSender();
        String customMsg = inboxEntry.getChatMsg();
        // -1 marks no TTL; an entry with msgTtl 30 is delivered through onReceiveTimedMessage with
        // 30.
        int msgLifeTimeInSecs = -1;
        if (inboxEntry.hasMsgTtl()) {
            msgLifeTimeInSecs = inboxEntry.getMsgTtl();
        }
        MessageLog.i("deliverICustomEntryForTextMessage. reqId: " + reqId
                + ", msgRoomId: " + msgRoomId
                + ", msgRoomType: " + msgRoomType
                + ", msgId: " + msgId
                + ", msgType: " + msgType
                + ", senderChatId: " + senderChatId
                + ", sentTime: " + sentTime
                + ", msgLifeTimeInSecs: " + msgLifeTimeInSecs, TAG);
        MessageLog.d("deliverICustomEntryForTextMessage. chatMsg: " + customMsg, TAG);
        if (TextUtils.isEmpty(customMsg)) {
            MessageLog.i("deliverICustomEntryForTextMessage. Invalid chatMsg.", TAG);
            return;
        }

        if (listener == null) {
            MessageLog.e("deliverICustomEntryForTextMessage. Invalid listener.", TAG);
            return;
        }

        MessageInfo message = new MessageInfo(msgId, msgType, customMsg, null, senderChatId, sentTime);
        if (msgLifeTimeInSecs == -1) {
            listener.onReceiveMessage(reqId, msgRoomId, msgRoomType, message);
        } else {
            listener.onReceiveTimedMessage(reqId, msgRoomId, msgRoomType, message, msgLifeTimeInSecs);
        }
    }

    /**
     * Turns one delivery-ack inbox entry into a single-element list for onReceiveMessageDelivered,
     * the same shape parseDeliveryAck produces for acks in an allow-chat reply. The receiver chat
     * id is passed as a decimal string because the MessageAck constructor takes it as one.
     */
    private void deliverInboxEntryForDeliveryAck(MessageChannelListener listener, long reqId,
            long msgRoomId, InboxEntry inboxEntry) {
        long msgId = inboxEntry.getMsgId();
        long receiverChatId = inboxEntry.getReceiver();
        long sentTime = inboxEntry.getSentTime();

        MessageLog.i("deliverInboxEntryForDeliveryAck reqId: " + reqId
                + ", msgRoomId: " + msgRoomId
                + ", msgId: " + msgId
                + ", receiverChatId: " + receiverChatId
                + ", sentTime: " + sentTime, TAG);

        MessageAck ack = new MessageAck(msgId, Long.toString(receiverChatId), sentTime);
        ArrayList<MessageAck> ackList = new ArrayList<MessageAck>();
        ackList.add(ack);
        listener.onReceiveMessageDelivered(msgRoomId, ackList);
    }

    /**
     * Delivers a MEDIA inbox entry. The chat text is MediaMessage JSON, the form sendChatRequest
     * writes; it is parsed into a MessageMedia, and its message field replaces the chat text as
     * the caption. Empty text, unparsable JSON, JSON null or a null media type each drop the entry
     * without a callback.
     */
    private void deliverInboxEntryForMediaMessage(MessageChannelListener listener, long reqId,
            long msgRoomId, InboxEntry inboxEntry) {
        MessageRoom.Type msgRoomType = MessageRoom.Type.valueOf(inboxEntry.getChatType());
        long msgId = inboxEntry.getMsgId();
        MessageInfo.Type msgType = MessageInfo.Type.valueOf(inboxEntry.getMsgType());
        long senderChatId = inboxEntry.getSender();
        long sentTime = inboxEntry.getSentTime();
        String mediaMsg = inboxEntry.getChatMsg();
        int msgLifeTimeInSecs = -1;
        if (inboxEntry.hasMsgTtl()) {
            msgLifeTimeInSecs = inboxEntry.getMsgTtl();
        }

        MessageLog.i("deliverInboxEntryForMediaMessage. reqId: " + reqId
                + ", msgRoomId: " + msgRoomId
                + ", msgRoomType: " + msgRoomType
                + ", msgId: " + msgId
                + ", msgType: " + msgType
                + ", senderChatId: " + senderChatId
                + ", sentTimeInMillis: " + sentTime
                + ", msgLifeTimeInSecs: " + msgLifeTimeInSecs, TAG);
        MessageLog.d("deliverInboxEntryForMediaMessage. chatMsg: " + mediaMsg, TAG);
        if (TextUtils.isEmpty(mediaMsg)) {
            MessageLog.i("deliverInboxEntryForMediaMessage. Invalid chatMsg.", TAG);
            return;
        }

        Gson gson = new Gson();
        MediaMessage mediaMessage = null;
        try {
            mediaMessage = gson.fromJson(mediaMsg, MediaMessage.class);
        } catch (JsonSyntaxException e) {
            MessageLog.e("deliverInboxEntryForMediaMessage. " + e, TAG);
            return;
        }
        if (mediaMessage == null) {
            MessageLog.e("deliverInboxEntryForMediaMessage. Invalid mediaMsg.", TAG);
            return;
        }

        if (listener == null) {
            MessageLog.e("deliverInboxEntryForMediaMessage. Invalid listener.", TAG);
            return;
        }

        // A null media type ends delivery here, before any MessageMedia is built.
        MessageMedia.Type msgMediaType = MessageMedia.Type.valueOf(mediaMessage.getType());
        if (msgMediaType == null) {
            MessageLog.e("deliverInboxEntryForMediaMessage. Invalid msgMediaType.", TAG);
            return;
        }
        MessageMedia msgMedia = new MessageMedia(msgMediaType, mediaMessage.getFileContents(),
                mediaMessage.getShopContentIds(), mediaMessage.getUrl(),
                mediaMessage.getLatitude(), mediaMessage.getLongitude());
        // The caption from inside the JSON becomes the message text; the raw JSON is not passed
        // on.
        mediaMsg = mediaMessage.getMessage();

        MessageInfo message = new MessageInfo(msgId, msgType, mediaMsg, msgMedia, senderChatId,
                sentTime);
        if (msgLifeTimeInSecs == -1) {
            listener.onReceiveMessage(reqId, msgRoomId, msgRoomType, message);
        } else {
            listener.onReceiveTimedMessage(reqId, msgRoomId, msgRoomType, message, msgLifeTimeInSecs);
        }

    }

    /**
     * Handles a notification inbox entry whose chat text is a JSON array of NotiMessage objects.
     * Member-state changes (enter, leave, enable, disable, deregister, owner change, expel) are
     * gathered and delivered together in one onReceiveMessageRoomMemberChanged call after the
     * loop, while room destroy, title and TTL changes fire their own callback as each element is
     * read. Message and room type reach the listener as raw enum numbers.
     */
    private void deliverInboxEntryForNotiMessage(MessageChannelListener listener, long reqId,
            long msgRoomId, InboxEntry inboxEntry) {
        long msgId = inboxEntry.getMsgId();
        long senderChatId = inboxEntry.getSender();
        long sentTime = inboxEntry.getSentTime();
        String notiMsg = inboxEntry.getChatMsg();
        int msgRoomType = inboxEntry.getChatType().getNumber();
        int msgType = inboxEntry.getMsgType().getNumber();

        MessageLog.i("deliverInboxEntryForNotiMessage. reqId: " + reqId
                + ", msgRoomId: " + msgRoomId
                + ", msgId: " + msgId
                + ", senderChatId: " + senderChatId
                + ", sentTime: " + sentTime, TAG);

        // Empty chat text is logged and produces no callback at all.
        if (TextUtils.isEmpty(notiMsg)) {
            MessageLog.e("deliverInboxEntryForNotiMessage. Invalid chatMsg.", TAG);
        } else {
            Gson gson = new Gson();
            NotiMessage[] notiMessage = null;
            try {
                notiMessage = gson.fromJson(notiMsg, NotiMessage[].class);
            } catch (JsonSyntaxException e) {
                MessageLog.e("deliverInboxEntryForNotiMessage. " + e, TAG);
                return;
            }

            ArrayList<MessageRoom.Member> memberList = new ArrayList<MessageRoom.Member>();
            // Elements are processed in array order: for [ENTER, CHATROOM_TITLE_UPDATED, LEAVE]
            // the title callback fires first, and one member-changed call then carries the ENTER
            // and LEAVE members.
            for (NotiMessage notiMessageObj : notiMessage) {
                MessageRoom.Member memberObj = null;
                MessageRoom.Member notiOwner = null;
                MessageRoom.Member chatroomChanger = null;
                String chatroomTitle = null;
                int chatroomMsgTtl = -1;
                NotiType notiType;
                // NotiType.valueOf throws IllegalArgumentException for a name it does not know;
                // that element is skipped and the rest are still processed.
                try {
                    notiType = NotiType.valueOf(notiMessageObj.type);
                } catch (IllegalArgumentException ex) {
                    MessageLog.d("Unknown Notification type: " + notiMessageObj.type, TAG);
                    continue;
                }
                MessageLog.d("deliverInboxEntryForNotiMessage. notiType: " + notiType, TAG);
                switch (notiType) {
                    case ENTER: {
                        // For each member-change type userId becomes the member's chat id and
                        // data1 its msisdn; only the status differs between the cases.
                        memberObj = new MessageRoom.Member(notiMessageObj.userId, notiMessageObj.data1,
                                MessageRoom.Member.Status.ENTERED);
                        memberList.add(memberObj);
                        MessageLog.d("deliverInboxEntryForNotiMessage. member.duid: "
                                + memberObj.getChatId(), TAG);
                        break;
                    }
                    case LEAVE: {
                        memberObj = new MessageRoom.Member(notiMessageObj.userId, notiMessageObj.data1,
                                MessageRoom.Member.Status.LEFT);
                        memberList.add(memberObj);
                        MessageLog.d("deliverInboxEntryForNotiMessage. member.duid: "
                                + memberObj.getChatId(), TAG);
                        break;
                    }
                    case ENABLED: {
                        memberObj = new MessageRoom.Member(notiMessageObj.userId, notiMessageObj.data1,
                                MessageRoom.Member.Status.ENABLED);
                        memberList.add(memberObj);
                        MessageLog.d("deliverInboxEntryForNotiMessage. member.duid: "
                                + memberObj.getChatId(), TAG);
                        break;
                    }
                    case DISABLED: {
                        memberObj = new MessageRoom.Member(notiMessageObj.userId, notiMessageObj.data1,
                                MessageRoom.Member.Status.DISABLED);
                        memberList.add(memberObj);
                        MessageLog.d("deliverInboxEntryForNotiMessage. member.duid: "
                                + memberObj.getChatId(), TAG);
                        break;
                    }
                    case DEREGISTERED: {
                        memberObj = new MessageRoom.Member(notiMessageObj.userId, notiMessageObj.data1,
                                MessageRoom.Member.Status.DEREGISTERED);
                        memberList.add(memberObj);
                        MessageLog.d("deliverInboxEntryForNotiMessage. member.duid: "
                                + memberObj.getChatId(), TAG);
                        break;
                    }
                    case OWNER_CHANGED: {
                        memberObj = new MessageRoom.Member(notiMessageObj.userId, notiMessageObj.data1,
                                MessageRoom.Member.Status.OWNER);
                        memberList.add(memberObj);
                        MessageLog.d("deliverInboxEntryForNotiMessage. member.duid: "
                                + memberObj.getChatId(), TAG);
                        break;
                    }
                    case OWNER_CHANGED_BY_SYSTEM: {
                        memberObj = new MessageRoom.Member(notiMessageObj.userId, notiMessageObj.data1,
                                MessageRoom.Member.Status.OWNER_BY_SYSTEM);
                        memberList.add(memberObj);
                        MessageLog.d("deliverInboxEntryForNotiMessage. member.duid: "
                                + memberObj.getChatId(), TAG);
                        break;
                    }
                    case EXPELLED: {
                        memberObj = new MessageRoom.Member(notiMessageObj.userId, notiMessageObj.data1,
                                MessageRoom.Member.Status.EXPELLED);
                        memberList.add(memberObj);
                        MessageLog.d("deliverInboxEntryForNotiMessage. member.duid: "
                                + memberObj.getChatId(), TAG);
                        break;
                    }
                    case CHATROOM_DESTROYED_BY_OWNER: {
                        notiOwner = new MessageRoom.Member(notiMessageObj.userId, notiMessageObj.data1,
                                MessageRoom.Member.Status.OWNER);
                        MessageLog.d("deliverInboxEntryForNotiMessage. owner.duid: "
                                + notiOwner.getChatId(), TAG);
                        // Destruction is reported at once, and the owner is not added to
                        // memberList.
                        listener.onReceiveMessageRoomDestroyed(msgRoomId, notiOwner);
                        break;
                    }
                    case CHATROOM_TITLE_UPDATED: {
                        chatroomChanger = new MessageRoom.Member(notiMessageObj.userId, notiMessageObj.data1,
                                MessageRoom.Member.Status.MEMBER);
                        // For this type data2 holds the new title.
                        chatroomTitle = notiMessageObj.data2;
                        MessageLog.d("deliverInboxEntryForNotiMessage. changer.duid: "
                                + chatroomChanger.getChatId()
                                + ", msgRoomTitle: " + chatroomTitle, TAG);
                        listener.onReceiveMessageRoomTitleChanged(msgRoomId, chatroomChanger,
                                chatroomTitle, msgType, msgRoomType);
                        break;
                    }
                    case CHATROOM_MSG_TTL_UPDATED: {
                        chatroomChanger = new MessageRoom.Member(notiMessageObj.userId, notiMessageObj.data1,
                                MessageRoom.Member.Status.MEMBER);
                        // data2 must hold the new TTL as a decimal string: "3600" is delivered as
                        // 3600, an empty or non-numeric value is logged and skipped, and a parsed
                        // -1 is rejected because -1 means no TTL.
                        if (TextUtils.isEmpty(notiMessageObj.data2)) {
                            MessageLog.e("deliverInboxEntryForNotiMessage. Invalid notiMessage.data2.", TAG);
                        } else {
                            try {
                                chatroomMsgTtl = Integer.parseInt(notiMessageObj.data2);
                            } catch(NumberFormatException e) {
                                MessageLog.e("deliverInboxEntryForNotiMessage. " + e, TAG);
                                break;
                            }
                            if (chatroomMsgTtl == -1) {
                                MessageLog.e("deliverInboxEntryForNotiMessage. Invalid msgLifeTimeInSecs.", TAG);
                            } else {
                                MessageLog.i("deliverInboxEntryForNotiMessage. changer.duid: "
                                        + chatroomChanger.getChatId()
                                        + ", msgLifeTimeInSecs: " + chatroomMsgTtl, TAG);
                                listener.onReceiveMessageRoomMsgLifeTimeChanged(msgRoomId, chatroomChanger,
                                        chatroomMsgTtl, msgType, msgRoomType);
                            }
                        }
                        break;
                    }
                    default:
                        MessageLog.i("deliverInboxEntryForNotiMessage. Unknown notiType.", TAG);
                        break;
                }
            }
            // One call covers all member changes of this entry, with the entry's sent time and
            // sender; none is made when the array held only room-level notifications.
            if (memberList.size() > 0) {
                listener.onReceiveMessageRoomMemberChanged(msgRoomId, memberList, msgType, msgRoomType, sentTime, senderChatId);
            }
        }
    }

    /**
     * Wraps one read-ack inbox entry as a single-element list for onReceiveMessageRead; the
     * receiver is the reader's chat id as a decimal string.
     */
    private void deliverInboxEntryForReadAck(MessageChannelListener listener, long reqId,
            long msgRoomId, InboxEntry inboxEntry) {
        long msgId = inboxEntry.getMsgId();
        long receiverDuid = inboxEntry.getReceiver();
        long sentTime = inboxEntry.getSentTime();

        MessageLog.i("deliverInboxEntryForReadAck. reqId: " + reqId
                + ", msgRoomId: " + msgRoomId
                + ", msgId: " + msgId
                + ", receiverChatId: " + receiverDuid
                + ", sentTime: " + sentTime, TAG);

        MessageAck ack = new MessageAck(msgId, Long.toString(receiverDuid), sentTime);

        ArrayList<MessageAck> ackList = new ArrayList<MessageAck>();
        ackList.add(ack);
        listener.onReceiveMessageRead(msgRoomId, ackList);
    }

    /**
     * Reports a recall inbox entry through onReceiveRecallMessageNoti, passing msgId and sentTime
     * both directly and inside a MessageAck that also carries the entry's receiver.
     */
    private void deliverInboxEntryForRecall(MessageChannelListener listener, long reqId,
            long msgRoomId, InboxEntry inboxEntry) {
        long msgId = inboxEntry.getMsgId();
        long receiverDuid = inboxEntry.getReceiver();
        long sentTime = inboxEntry.getSentTime();

        MessageLog.i("deliverInboxEntryForRecall reqId: " + reqId
                + ", msgRoomId: " + msgRoomId
                + ", msgId: " + msgId
                + ", receiverChatId: " + receiverDuid
                + ", sentTime: " + sentTime, TAG);

        listener.onReceiveRecallMessageNoti(reqId, msgRoomId, msgId, sentTime, new MessageAck(msgId, Long.toString(receiverDuid), sentTime));
    }

    /**
     * Delivers a TEXT inbox entry as a MessageInfo with the chat text and no media, under the same
     * rules as the custom-message handler: empty text drops the entry, and a TTL selects the timed
     * callback.
     */
    private void deliverInboxEntryForTextMessage(MessageChannelListener listener, long reqId,
            long msgRoomId, InboxEntry inboxEntry) {
        MessageRoom.Type msgRoomType = MessageRoom.Type.valueOf(inboxEntry.getChatType());
        long msgId = inboxEntry.getMsgId();
        MessageInfo.Type msgType = MessageInfo.Type.valueOf(inboxEntry.getMsgType());
        long sentTime = inboxEntry.getSentTime();
        long senderChatId = inboxEntry.getSender();
        String textMsg = inboxEntry.getChatMsg();
        int msgLifeTimeInSecs = -1;
        if (inboxEntry.hasMsgTtl()) {
            msgLifeTimeInSecs = inboxEntry.getMsgTtl();
        }
        MessageLog.i("deliverInboxEntryForTextMessage. reqId: " + reqId
                + ", msgRoomId: " + msgRoomId
                + ", msgRoomType: " + msgRoomType
                + ", msgId: " + msgId
                + ", msgType: " + msgType
                + ", senderChatId: " + senderChatId
                + ", sentTime: " + sentTime
                + ", msgLifeTimeInSecs: " + msgLifeTimeInSecs, TAG);
        MessageLog.d("deliverInboxEntryForTextMessage. chatMsg: " + textMsg, TAG);
        if (TextUtils.isEmpty(textMsg)) {
            MessageLog.i("deliverInboxEntryForTextMessage. Invalid chatMsg.", TAG);
            return;
        }

        if (listener == null) {
            MessageLog.e("deliverInboxEntryForTextMessage. Invalid listener.", TAG);
            return;
        }

        MessageInfo message = new MessageInfo(msgId, msgType, textMsg, null, senderChatId, sentTime);
        if (msgLifeTimeInSecs == -1) {
            listener.onReceiveMessage(reqId, msgRoomId, msgRoomType, message);
        } else {
            listener.onReceiveTimedMessage(reqId, msgRoomId, msgRoomType, message, msgLifeTimeInSecs);
        }
    }

    /**
     * Reports an unseal inbox entry through onReceiveTimedMessageRead, with a MessageAck holding
     * the message id, the receiver's chat id as a string and the sent time.
     */
    private void deliverInboxEntryForUnseal(MessageChannelListener listener, long reqId,
            long msgRoomId, InboxEntry inboxEntry) {
        long msgId = inboxEntry.getMsgId();
        long receiverDuid = inboxEntry.getReceiver();
        long sentTime = inboxEntry.getSentTime();

        MessageLog.i("deliverInboxEntryForUnseal reqId: " + reqId
                + ", msgRoomId: " + msgRoomId
                + ", msgId: " + msgId
                + ", receiverChatId: " + receiverDuid
                + ", sentTime: " + sentTime, TAG);

        listener.onReceiveTimedMessageRead(reqId, msgRoomId, new MessageAck(msgId, Long.toString(receiverDuid), sentTime));
    }

    /**
     * Completes an InviteRequest the way deliverCreateChatroomReply completes a create: the
     * invited-user JSON from clientData, the inviting member ids from the request and the reply's
     * WrongReceiverDetail yield invited members, invalid users and duplicated pairs. Unlike
     * create, an empty user list is always an error, both request and room id must match, and the
     * server's sent time is passed on. For codes other than 1000 and 1001 invitedMemberList is
     * null.
     */
    private void deliverInviteReply(MessageChannelListener listener, InviteRequest inviteReq, InviteReply inviteReply, Bundle clientData) {
        if (inviteReq == null) {
            MessageLog.e("deliverInviteReply. Invalid inviteRequest.", TAG);
            listener.onError();
            return;
        }
        long reqId = inviteReq.getRequestId();
        long msgRoomId = inviteReq.getChatroomId();

        ArrayList<MessageRoom.Member> invitedMemberList = null;
        ArrayList<User> invalidUserList = null;
        ArrayList<MessageRoomResult.DuplicatedMessageUsers> duplicatedUserSetList = null;
        // Stays -1 until a reply that matches both ids supplies the server's sent time.
        long sentTime = -1;
        String resultMsg = null;
        int resultCode = 0;

        // The label lets the JSON failures below jump past the reply checks straight to the single
        // onInviteUsersToMessageRoom call.
        parseUserList:
        if (clientData == null) {
            resultCode = ResultCode.SERVER_INVALID_RESPONSE;
            resultMsg = "Invalid clientData.";
            MessageLog.e("deliverInviteReply. " + resultMsg, TAG);
        } else {
            String invitedUserListString = clientData.getString(KEY_USER_LIST);
            if (TextUtils.isEmpty(invitedUserListString)) {
                resultCode = ResultCode.SERVER_INVALID_RESPONSE;
                resultMsg = "Invalid invitedUserListString.";
                MessageLog.e("deliverInviteReply. " + resultMsg, TAG);
            } else {
                // Removed so the caller's Bundle comes back without the stashed JSON.
                clientData.remove(KEY_USER_LIST);

				List<Long> invitedUserDuidList = null;
				if (inviteReq.getInvitingMembersCount() > 0) {
					// Copied into a mutable list because disabled and invalid ids are removed from
					// it by value below.
					invitedUserDuidList = new ArrayList(inviteReq.getInvitingMembersList());
				}
				if (invitedUserDuidList == null || invitedUserDuidList.size() == 0) {
					resultCode = ResultCode.SERVER_INVALID_RESPONSE;
					resultMsg = "Invalid invitedUserSvcDuidList.";
					MessageLog.e("deliverInviteReply. " + resultMsg, TAG);
				} else {
					ArrayList<User> userList = null;
					Gson gson = new Gson();
					try {
						userList = (ArrayList<User>) gson.fromJson(invitedUserListString,
								new TypeToken<ArrayList<User>>() {
								}.getType());
					} catch (JsonSyntaxException e) {
						resultCode = ResultCode.SERVER_INVALID_RESPONSE;
						resultMsg = e.toString();
						MessageLog.e("deliverInviteReply. " + resultMsg, TAG);
						break parseUserList;
					}
					if (userList == null || userList.size() == 0) {
						resultCode = ResultCode.SERVER_INVALID_RESPONSE;
						resultMsg = "Invalid invitedUserList.";
						MessageLog.e("deliverInviteReply. " + resultMsg, TAG);
						break parseUserList;
					}
					if (inviteReply == null) {
						resultCode = ResultCode.SERVER_INVALID_RESPONSE;
						resultMsg = "Invalid inviteReply.";
						MessageLog.e("deliverInviteReply. " + resultMsg, TAG);
					} else if (!inviteReply.hasResult()) {
						MessageLog.e("deliverInviteReply. inviteReply has no result.", TAG);
						resultCode = ResultCode.SERVER_INVALID_RESPONSE;
						resultMsg = "inviteReply has no result.";
					} else {
						SSMGPB.Result serverResult = inviteReply.getResult();
						if (reqId != inviteReply.getRequestId()) {
							resultMsg = "inviteReply is not for reqId: " + reqId;
							MessageLog.e("deliverInviteReply. " + resultMsg, TAG);
							resultCode = ResultCode.SERVER_INVALID_RESPONSE;
						} else if (msgRoomId != inviteReply.getChatroomId()) {
							resultMsg = "inviteReply is not for msgRoomId: " + msgRoomId;
							MessageLog.e("deliverInviteReply. " + resultMsg, TAG);
							resultCode = ResultCode.SERVER_INVALID_RESPONSE;
						} else {
							sentTime = inviteReply.getSentTime();
							resultCode = serverResult.getCode();
							resultMsg = serverResult.getMsg();
							WrongReceiverDetail serverWrongReceiverDetail = null;
							if (serverResult.hasWrongReceiverDetail()) {
								serverWrongReceiverDetail = serverResult.getWrongReceiverDetail();
							}
							MessageLog.i("deliverInviteReply. reqId: " + reqId
									+ ", msgRoomId: " + msgRoomId
									+ ", serverResultCode: " + resultCode, TAG);

							// Created before the detail is read so that DISABLED members come
							// first and MEMBER entries are appended after them.
							invitedMemberList = new ArrayList<MessageRoom.Member>();

							if (serverWrongReceiverDetail != null) {
								if (serverWrongReceiverDetail.getDisabledReceiversCount() > 0) {
									List<Long> disabledUserChatIds = serverWrongReceiverDetail.getDisabledReceiversList();
									for (long disabledUserChatId : disabledUserChatIds) {
										MessageLog.i("deliverInviteReply. disabledUserChatId: " + disabledUserChatId, TAG);
										// Boxing selects List.remove(Object), so the id itself is
										// removed; a disabled user is reported once as DISABLED
										// and not again as MEMBER.
										invitedUserDuidList.remove(disabledUserChatId);

										for (User user : userList) {
											if (user.getChatId() == disabledUserChatId) {
												MessageRoom.Member disabledMember = new MessageRoom.Member(user.getChatId(),
														user.getMsisdn(), MessageRoom.Member.Status.DISABLED);
												invitedMemberList.add(disabledMember);
												break;
											}
										}
									}
								}
								if (serverWrongReceiverDetail.getInvalidReceiversCount() > 0) {
									invalidUserList = new ArrayList<User>();
									List<Long> invalidUserDuidList = serverWrongReceiverDetail.getInvalidReceiversList();
									for (long invalidUserChatId : invalidUserDuidList) {
										MessageLog.i("deliverInviteReply. invalidUserChatId: " + invalidUserChatId, TAG);
										// Invalid ids leave the invite list and appear only in
										// invalidUserList: inviting [5, 7] with invalid [7] yields
										// one MEMBER for 5 and user 7 in invalidUserList.
										invitedUserDuidList.remove(invalidUserChatId);

										for (User user : userList) {
											if (user.getChatId() == invalidUserChatId) {
												User invalidUser = new User(user.getChatId(), user.getMsisdn());
												invalidUserList.add(invalidUser);
												break;
											}
										}
									}
								}
								if (serverWrongReceiverDetail.getDidViolationUsersCount() > 0) {
									duplicatedUserSetList = new ArrayList<MessageRoomResult.DuplicatedMessageUsers>();
									List<SSMGPB.DIDViolationUser> didViolationUsers = serverWrongReceiverDetail.getDidViolationUsersList();
									for (SSMGPB.DIDViolationUser didVioUser : didViolationUsers) {
										User duplicatedUserA = null;
										User duplicatedUserB = null;
										ArrayList<User> duplicatedUserSet = new ArrayList<User>();
										for (User user : userList) {
											// Same pairing as in create: collect the users
											// matching userA and userB, stop at two, and skip the
											// violation when either is missing from userList.
											if (duplicatedUserSet.size() == DUPLICATED_USER_NUMBER) {
												break;
											}
											if (user.getChatId() == didVioUser.getUserA()) {
												duplicatedUserA = new User(user.getChatId(), user.getMsisdn());
												duplicatedUserSet.add(duplicatedUserA);
												MessageLog.i("deliverInviteReply. duplicatedUserA.duid: " + duplicatedUserA.getChatId(), TAG);
												continue;
											}
											if (user.getChatId() == didVioUser.getUserB()) {
												duplicatedUserB = new User(user.getChatId(), user.getMsisdn());
												duplicatedUserSet.add(duplicatedUserB);
												MessageLog.i("deliverInviteReply. duplicatedUserB.duid: " + duplicatedUserB.getChatId(), TAG);

											}
										}
										if (duplicatedUserSet.size() < DUPLICATED_USER_NUMBER) {
											MessageLog.i("deliverInviteReply. Invalid duplicatedUserList.", TAG);
											continue;
										}
										MessageRoomResult.DuplicatedMessageUsers duplicatedUserSetObject = new MessageRoomResult.DuplicatedMessageUsers(duplicatedUserSet);
										duplicatedUserSetList.add(duplicatedUserSetObject);
									}
								}
							}

							// Only codes 1000 and 1001 keep the member list; remaining ids are
							// matched to users in request order, and an id without a matching user
							// is left out.
							switch (resultCode) {
								case 1000:
								case 1001:
									for (long invitedUserChatId : invitedUserDuidList) {
										MessageLog.i("deliverInviteReply. invitedUserChatId: " + invitedUserChatId, TAG);
										for (User user : userList) {
											if (user.getChatId() == invitedUserChatId) {
												User invitedUser = new User(user.getChatId(), user.getMsisdn());
												MessageRoom.Member member = new MessageRoom.Member(invitedUser.getChatId(),
														invitedUser.getMsisdn(), MessageRoom.Member.Status.MEMBER);
												invitedMemberList.add(member);
												break;
											}
										}
									}
									break;
								default:
									invitedMemberList = null;
									break;
							}
						}
					}
				}
			}
        }

        MessageLog.i("onInviteUsersToMessageRoom. resultCode: " + resultCode
                + ", resultMsg: " + resultMsg, TAG);

        listener.onInviteUsersToMessageRoom(reqId, msgRoomId, invitedMemberList, sentTime,
                new MessageRoomResult(resultCode, resultMsg, invalidUserList, duplicatedUserSetList),
                clientData);
    }

    /**
     * Completes a ReadMessageRequest. The message id, type, sender and sent time all come from the
     * inbox entry sendReadMessageRequest placed in the request, so the listener receives the
     * position it asked for along with the server result.
     */
    private void deliverReadMessageReply(final MessageChannelListener listener,
            ReadMessageRequest readReq, ReadMessageReply readReply, Bundle clientData) {
        if (readReq == null) {
            MessageLog.e("deliverReadMessageReply. Invalid readMessageRequest.", TAG);
            listener.onError();
            return;
        }
        long reqId = readReq.getRequestId();
        long msgRoomId = readReq.getChatroomId();

        // getInboxEntry returns the protobuf default entry when none was set, so these fields read
        // as defaults instead of failing.
        InboxEntry inboxEntry = readReq.getInboxEntry();
        long msgId = inboxEntry.getMsgId();
        MessageInfo.Type msgType = MessageInfo.Type.valueOf(inboxEntry.getMsgType());
        long senderDuid = inboxEntry.getSender();
        long sentTime = inboxEntry.getSentTime();

        String resultMsg = null;
        int resultCode = ResultCode.SERVER_INVALID_RESPONSE;

        if (readReply == null) {
            resultMsg = "Invalid readMessageReply.";
            MessageLog.e("deliverReadMessageReply. " + resultMsg, TAG);
        } else if (!readReply.hasResult()) {
            resultMsg = "readMessageReply has no result.";
            MessageLog.e("deliverReadMessageReply. " + resultMsg, TAG);
        } else {
            SSMGPB.Result serverResult = readReply.getResult();
            if (reqId != readReply.getRequestId()) {
                resultMsg = "readMessageReply is not for reqId: " + reqId;
                MessageLog.e("deliverReadMessageReply. " + resultMsg, TAG);
            } else if (msgRoomId != readReply.getChatroomId()) {
                resultMsg = "readMessageReply is not for msgRoomId: " + msgRoomId;
                MessageLog.e("deliverReadMessageReply. " + resultMsg, TAG);
            } else {
                resultCode = serverResult.getCode();
                resultMsg = serverResult.getMsg();
                MessageLog.i("deliverReadMessageReply. reqId: " + reqId
                        + ", msgRoomId: " + msgRoomId
                        + ", lastMsgId: " + msgId
                        + ", lastMsgType: " + msgType
                        + ", lastMsgSenderChatId: " + senderDuid
                        + ", lastMsgSentTimeInMillis: " + sentTime
                        + ", serverResultCode: " + resultCode, TAG);
            }
        }

        MessageLog.i("onReadMessageUpto. resultCode: " + resultCode + ", resultMsg: " + resultMsg, TAG);

        MessageResult result = new MessageResult(resultCode, resultMsg);
        listener.onReadMessageUpto(reqId, msgRoomId, msgId, msgType, senderDuid, sentTime, result, clientData);
    }

    /**
     * Completes a RecallMessageRequest; message id and sent time are echoed from the request, and
     * the server result or SERVER_INVALID_RESPONSE goes to onRecallMessageReply.
     */
    private void deliverRecallMessageReply(final MessageChannelListener listener,
            RecallMessageRequest recallReq, RecallMessageReply recallReply, Bundle clientData) {
        if (recallReq == null) {
            MessageLog.e("recallMessageRequest. Invalid recallMessageRequest.", TAG);
            listener.onError();
            return;
        }
        long reqId = recallReq.getRequestId();
        long msgRoomId = recallReq.getChatroomId();
        long msgId = recallReq.getMsgId();
        long sentTime = recallReq.getSentTime();

        String resultMsg = null;
        int resultCode = ResultCode.SERVER_INVALID_RESPONSE;

        if (recallReply == null) {
            resultMsg = "Invalid recallMessageReply.";
            MessageLog.e("recallMessageReply. " + resultMsg, TAG);
        } else if (!recallReply.hasResult()) {
            resultMsg = "recallMessageReply has no result.";
            MessageLog.e("recallMessageReply. " + resultMsg, TAG);
        } else {
            SSMGPB.Result serverResult = recallReply.getResult();
            if (reqId != recallReply.getRequestId()) {
                resultMsg = "recallMessageReply is not for reqId: " + reqId;
                MessageLog.e("recallMessageReply. " + resultMsg, TAG);
            } else if (msgRoomId != recallReply.getChatroomId()) {
                resultMsg = "recallMessageReply is not for msgRoomId: " + msgRoomId;
                MessageLog.e("recallMessageReply. " + resultMsg, TAG);
            } else {
                resultCode = serverResult.getCode();
                resultMsg = serverResult.getMsg();
                MessageLog.i("recallMessageReply. reqId: " + reqId
                        + ", request id: " + reqId
                        + ", msgRoomId: " + msgRoomId
                        + ", serverResultCode: " + resultCode, TAG);
            }
        }

        MessageLog.i("recallMessageReply. resultCode: " + resultCode + ", resultMsg: " + resultMsg, TAG);
        MessageResult result = new MessageResult(resultCode, resultMsg);
        listener.onRecallMessageReply(reqId, msgRoomId, msgId, sentTime, result, clientData);
    }

    /**
     * Completes a RemoveMemberRequest by splitting the requested ids into expelled members and ids
     * the server reported as not existing. Example: requesting [1, 2, 3] with notExisting [2]
     * gives expelled [1, 3] and non-members [2]. The expelled list is built only for codes 1000
     * and 1001; for other codes it stays null while non-members are still reported.
     */
    private void deliverRemoveMemberReply(MessageChannelListener listener,
            RemoveMemberRequest expelReq, RemoveMemberReply expelReply, Bundle clientData) {
        if (expelReq == null) {
            MessageLog.e("deliverRemoveMemberReply. Invalid removeMemberRequest.", TAG);
            listener.onError();
            return;
        }
        long reqId = expelReq.getRequestId();
        long msgRoomId = expelReq.getChatroomId();

        ArrayList<Long> expelledMemberSvcDuidList = null;
        ArrayList<Long> nonMemberDuidList = null;

        long sentTime = -1;
        String resultMsg = null;
        int resultCode = ResultCode.SERVER_INVALID_RESPONSE;

        List<Long> requestDuidList = null;
        if (expelReq.getRemovingMembersCount() > 0) {
            // Copied so the not-existing ids can be removed from it below.
            requestDuidList = new ArrayList(expelReq.getRemovingMembersList());
        }
        if (requestDuidList == null || requestDuidList.size() == 0) {
            resultMsg = "Invalid expelledMemberSvcDuidList.";
            MessageLog.e("deliverRemoveMemberReply. " + resultMsg, TAG);
        } else {
            if (expelReply == null) {
                resultMsg = "Invalid removeMemberReply.";
                MessageLog.e("deliverRemoveMemberReply. " + resultMsg, TAG);
            } else if (!expelReply.hasResult()) {
                resultMsg = "removeMemberReply has no result.";
                MessageLog.e("deliverRemoveMemberReply. " + resultMsg, TAG);
            } else {
                SSMGPB.Result serverResult = expelReply.getResult();
                if (reqId != expelReply.getRequestId()) {
                    resultMsg = "removeMemberReply is not for reqId: " + reqId;
                    MessageLog.e("deliverRemoveMemberReply. " + resultMsg, TAG);
                } else if (msgRoomId != expelReply.getChatroomId()) {
                    resultMsg = "removeMemberReply is not for msgRoomId: " + msgRoomId;
                    MessageLog.e("deliverRemoveMemberReply. " + resultMsg, TAG);
                } else {
                    sentTime = expelReply.getSentTime();
                    resultCode = serverResult.getCode();
                    resultMsg = serverResult.getMsg();
                    WrongReceiverDetail serverWrongReceiverDetail = null;
                    if (serverResult.hasWrongReceiverDetail()) {
                        serverWrongReceiverDetail = serverResult.getWrongReceiverDetail();
                    }
                    MessageLog.i("deliverRemoveMemberReply. reqId: " + reqId
                            + ", msgRoomId: " + msgRoomId
                            + ", sentTimeInMillis: " + sentTime
                            + ", serverResultCode: " + resultCode, TAG);

                    if (serverWrongReceiverDetail != null) {
                        if (serverWrongReceiverDetail.getNotExistingCount() > 0) {
                            List<Long> nonMemerDuidList = serverWrongReceiverDetail.getNotExistingList();
                            nonMemberDuidList = new ArrayList<Long>();
                            for (long nonMemerDuid : nonMemerDuidList) {
                                MessageLog.i("deliverRemoveMemberReply. nonMemberUserChatId: " + nonMemerDuid, TAG);
                                // The long boxes to Long, so the id is removed by value, not
                                // treated as an index.
                                requestDuidList.remove(nonMemerDuid);
                                nonMemberDuidList.add(nonMemerDuid);
                            }
                        }
                    }

                    switch (resultCode) {
                        case 1000:
                        case 1001:
                            expelledMemberSvcDuidList = new ArrayList<Long>();
                            for (long duid : requestDuidList) {
                                MessageLog.i("deliverRemoveMemberReply. expelledMemberChatId: " + duid, TAG);
                                expelledMemberSvcDuidList.add(duid);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        MessageLog.i("onExpelMessageRoomMember. resultCode: " + resultCode + ", resultMsg: " + resultMsg, TAG);

        MessageResult result = new MessageResult(resultCode, resultMsg);
        listener.onExpelMessageRoomMember(reqId, msgRoomId, expelledMemberSvcDuidList, nonMemberDuidList, sentTime, result, clientData);
    }

    /**
     * Completes a SubscribeTypingStatus request, checking request and room ids and passing the
     * server result or SERVER_INVALID_RESPONSE to onSubscribeTypingStatusReply.
     */
    private void deliverSubscribeTypingStatusReply(MessageChannelListener listener,
            SSMGPB.SubscribeTypingStatus subscribe, SSMGPB.SubscribeTypingStatusReply subscribeReply, Bundle clientData) {
        if (subscribe == null) {
            MessageLog.e("deliverSubscribeTypingStatusReply. Invalid subscribeTypingStatus.", TAG);
            listener.onError();
            return;
        }
        long reqId = subscribe.getRequestId();
        long msgRoomId = subscribe.getChatroomId();
        String resultMsg = null;
        int resultCode = ResultCode.SERVER_INVALID_RESPONSE;

        if (subscribeReply == null) {
            resultMsg = "Invalid subscribeTypingStatusReply.";
            MessageLog.e("deliverSubscribeTypingStatusReply. " + resultMsg, TAG);
        } else if (!subscribeReply.hasResult()) {
            resultMsg = "subscribeTypingStatusReply has no result.";
            MessageLog.e("deliverSubscribeTypingStatusReply. " + resultMsg, TAG);
        } else {
            SSMGPB.Result serverResult = subscribeReply.getResult();
            if (reqId != subscribeReply.getRequestId()) {
                resultMsg = "subscribeTypingStatusReply is not for reqId: " + reqId;
                MessageLog.e("deliverSubscribeTypingStatusReply. " + resultMsg, TAG);
            } else if (msgRoomId != subscribeReply.getChatroomId()) {
                resultMsg = "subscribeTypingStatusReply is not for msgRoomId: " + msgRoomId;
                MessageLog.e("deliverSubscribeTypingStatusReply. " + resultMsg, TAG);
            } else {
                resultCode = serverResult.getCode();
                resultMsg = serverResult.getMsg();
                MessageLog.i("deliverSubscribeTypingStatusReply. reqId: " + reqId
                        + ", request id: " + reqId
                        + ", msgRoomId: " + msgRoomId
                        + ", serverResultCode: " + resultCode, TAG);
            }
        }

        MessageLog.i("onSubscribeTypingStatusReply. resultCode: " + resultCode + ", resultMsg: " + resultMsg, TAG);
        MessageResult result = new MessageResult(resultCode, resultMsg);
        listener.onSubscribeTypingStatusReply(reqId, msgRoomId, result, clientData);
    }

    /**
     * Delivers a pushed TypingUpdated as a MessageRoomTypingStatus built from its sender, state,
     * content type and refresh value. A missing state, sender or content type is logged, and the
     * listener is still called with the status built from the message's fields.
     */
    private void deliverTypingUpdated(MessageChannelListener listener,
            TypingUpdated typingUpdated) {
        if (typingUpdated == null) {
            MessageLog.e("deliverTypingUpdated. Invalid typingUpdated.", TAG);
            listener.onError();
            return;
        }
        long reqId = typingUpdated.getRequestId();
        long msgRoomId = typingUpdated.getChatroomId();
        String resultMsg = null;
        int resultCode = ResultCode.SERVER_INVALID_RESPONSE;

        if (!typingUpdated.hasState()) {
            resultMsg = "typingUpdated has no state.";
            MessageLog.e("deliverTypingUpdated. " + resultMsg, TAG);

        } else if (!typingUpdated.hasSender()) {
            resultMsg = "typingUpdated has no sender.";
            MessageLog.e("deliverTypingUpdated. " + resultMsg, TAG);
        } else if (!typingUpdated.hasContentType()) {
            resultMsg = "typingUpdated has no contentType.";
            MessageLog.e("deliverTypingUpdated. " + resultMsg, TAG);
        } else {
            resultCode = ResultCode.SUCCEEDED;
            MessageLog.i("deliverTypingUpdated. reqId: " + reqId
                    + ", request id: " + reqId
                    + ", msgRoomId: " + msgRoomId
                    + ", serverResultCode: " + resultCode, TAG);
        }

        MessageLog.i("onTypingUpdated. resultCode: " + resultCode + ", resultMsg: " + resultMsg, TAG);
        MessageResult result = new MessageResult(resultCode, resultMsg);
        listener.onTypingUpdated(reqId, msgRoomId,
                new MessageRoomTypingStatus(typingUpdated.getSender(), typingUpdated.getState(),
                MessageRoomTypingStatus.TypingStatusContentType.valueOf(typingUpdated.getContentType()), typingUpdated.getRefresh()));
    }

    /**
     * Completes an UnsealMessageRequest without id checks: the request's ids go to
     * onReadTimedMessage with the server's result, or with a null result when no reply object
     * arrived.
     */
    private void deliverUnsealMessageReply(final MessageChannelListener listener,
            SSMGPB.UnsealMessageRequest unsealReq, SSMGPB.UnsealMessageReply unsealReply, Bundle clientData) {
        if (unsealReq == null) {
            MessageLog.e("deliverUnsealMessageReply. Invalid unsealMessageRequest.", TAG);
            listener.onError();
            return;
        }

        Result serverResult = null;
        MessageResult result = null;
        if (unsealReply != null) {
            serverResult = unsealReply.getResult();
        }
        if (serverResult != null) {
            result = new MessageResult(serverResult.getCode(), serverResult.getMsg());
        }

        listener.onReadTimedMessage(unsealReq.getRequestId(), unsealReq.getChatroomId(), result, clientData);
    }

    /**
     * Completes an UnsubscribeTypingStatus request with the same checks as the subscribe handler,
     * passing the result to onUnsubscribeTypingStatusReply.
     */
    private void deliverUnsubscribeTypingStatusReply(MessageChannelListener listener,
            SSMGPB.UnsubscribeTypingStatus unsubscribe, SSMGPB.UnsubscribeTypingStatusReply unsubscribeReply, Bundle clientData) {
        if (unsubscribe == null) {
            MessageLog.e("deliverUnsubscribeTypingStatusReply. Invalid unsubscribeTypingStatus.", TAG);
            listener.onError();
            return;
        }
        long reqId = unsubscribe.getRequestId();
        long msgRoomId = unsubscribe.getChatroomId();
        String resultMsg = null;
        int resultCode = ResultCode.SERVER_INVALID_RESPONSE;

        if (unsubscribeReply == null) {
            resultMsg = "Invalid unsubscribeTypingStatusReply.";
            MessageLog.e("deliverUnsubscribeTypingStatusReply. " + resultMsg, TAG);
        } else if (!unsubscribeReply.hasResult()) {
            resultMsg = "unsubscribeTypingStatusReply has no result.";
            MessageLog.e("deliverUnsubscribeTypingStatusReply. " + resultMsg, TAG);
        } else {
            SSMGPB.Result serverResult = unsubscribeReply.getResult();
            if (reqId != unsubscribeReply.getRequestId()) {
                resultMsg = "unsubscribeTypingStatusReply is not for reqId: " + reqId;
                MessageLog.e("deliverUnsubscribeTypingStatusReply. " + resultMsg, TAG);
            } else if (msgRoomId != unsubscribeReply.getChatroomId()) {
                resultMsg = "unsubscribeTypingStatusReply is not for msgRoomId: " + msgRoomId;
                MessageLog.e("deliverUnsubscribeTypingStatusReply. " + resultMsg, TAG);
            } else {
                resultCode = serverResult.getCode();
                resultMsg = serverResult.getMsg();
                MessageLog.i("deliverUnsubscribeTypingStatusReply. reqId: " + reqId
                        + ", request id: " + reqId
                        + ", msgRoomId: " + msgRoomId
                        + ", serverResultCode: " + resultCode, TAG);
            }
        }
        MessageLog.i("onUnsubscribeTypingStatusReply. resultCode: " + resultCode + ", resultMsg: " + resultMsg, TAG);

        MessageResult result = new MessageResult(resultCode, resultMsg);
        listener.onUnsubscribeTypingStatusReply(reqId, msgRoomId, result, clientData);

    }

    // Helper methods
    private ArrayList<MessageAck> parseDeliveryAck(List<WaterMarkEntry> deliveryAckList) {
        // Converts delivery watermark entries into MessageAcks, skipping any with msgId 0. Returns
        // null, never an empty list, when the input is empty or every entry was skipped: entries
        // with msgIds 0 and 42 give a one-element list, two entries with 0 give null.
        ArrayList<MessageAck> deliveryAckResultList = null;

        if (deliveryAckList == null || deliveryAckList.size() == 0) {
            MessageLog.i("parseDeliveryAck. Invalid allowChatDAList.", TAG);
        } else {
            deliveryAckResultList = new ArrayList<MessageAck>();
            for (WaterMarkEntry deliveryAckEntry : deliveryAckList) {
                long msgId = deliveryAckEntry.getMsgId();
                if (msgId == 0) {
                    MessageLog.i("parseDeliveryAck. Invalid msgId.", TAG);
                    continue;
                }
                long receiverDuid = deliveryAckEntry.getUserId();
                MessageLog.i("parseDeliveryAck. receiverChatId: " + receiverDuid, TAG);
                long sentTime = deliveryAckEntry.getTimestamp();
                MessageAck deliveryAck = new MessageAck(msgId, Long.toString(receiverDuid),
                        sentTime);
                MessageLog.i("deliveryAckEntry receiver : " + deliveryAck.receiverChatid
                        + ", msgId : " + deliveryAck.msgId + ", " + "sentTime : "
                        + deliveryAck.sentTime, TAG);

                deliveryAckResultList.add(deliveryAck);
            }
            if (deliveryAckResultList.size() == 0) {
                MessageLog.i("parseDeliveryAck. Failed to get MessageAckList. it might be all undelivered", TAG);
                deliveryAckResultList = null;
            }
        }
        return deliveryAckResultList;
    }

    /**
     * Same conversion as parseDeliveryAck for read watermarks: msgId 0 is skipped, the user id
     * becomes the receiver string and the timestamp the sent time, and an empty outcome returns
     * null so deliverAllowChatReply makes no read callback.
     */
    private ArrayList<MessageAck> parseReadAck(List<WaterMarkEntry> answerBackList) {
        ArrayList<MessageAck> readAckResultList = null;

        if (answerBackList == null || answerBackList.size() == 0) {
            MessageLog.i("parseAnswerBack. Invalid waterMarkList.", TAG);
        } else {
            readAckResultList = new ArrayList<MessageAck>();
            for (WaterMarkEntry answerBack : answerBackList) {
                long msgId = answerBack.getMsgId();
                if (msgId == 0) {
                    MessageLog.i("parseAnswerBack. Invalid msgId.", TAG);
                    continue;
                }
                long receiverDuid = answerBack.getUserId();
                MessageLog.i("parseAnswerBack. receiverChatId: " + receiverDuid, TAG);
                long sentTime = answerBack.getTimestamp();
                MessageAck readAck = new MessageAck(msgId, Long.toString(receiverDuid), sentTime);
                MessageLog.i("WaterMarkEntry receiver : " + readAck.receiverChatid + ", msgId : "
                        + readAck.msgId + ", " + "sentTime : " + readAck.sentTime, TAG);

                readAckResultList.add(readAck);
            }
            if (readAckResultList.size() == 0) {
                MessageLog.i("parseAnswerBack. Failed to get MessageAckList. it might be all unread", TAG);
                readAckResultList = null;
            }
        }
        return readAckResultList;
    }

    /**
     * Acknowledges a pushed online message by echoing its request and room id with markAsRead set
     * to false. It goes through the one-argument send, with no reply type, Bundle or timeout.
     */
    private void sendForwardOnlineMessageReply(ChannelSocket channelSocket, ForwardOnlineMessage onlineMsg) {
        if (onlineMsg == null) {
            MessageLog.e("sendForwardOnlineMessageReply. Invalid forwardOnlineMessage.", TAG);
            return;
        }
        long reqId = onlineMsg.getRequestId();
        long msgRoomId = onlineMsg.getChatroomId();

        ForwardOnlineMessageReply.Builder replyBuilder = ForwardOnlineMessageReply.newBuilder();
        replyBuilder.setRequestId(reqId)
                .setChatroomId(msgRoomId)
                .setMarkAsRead(false);
        ForwardOnlineMessageReply reply = replyBuilder.build();

        MessageLog.i("sendForwardOnlineMessageReply. reqId: " + reply.getRequestId()
                + ", chatroomId: " + reply.getChatroomId()
                + ", markAsRead: " + reply.getMarkAsRead(), TAG);

        channelSocket.send(new ChannelMessage(reqId, MessagePayload.Type.ForwardOnlineMessageReply, reply, PROTOCOL_VERSION_0));

    }

    /**
     * Acknowledges a batch of unread messages, setting maxCount to UNREAD_MESSAGE_MAX_NUMBER,
     * which is 10, and passing back the server's pagination key when one was present.
     */
    private void sendForwardUnreadMessageReply(ChannelSocket channelSocket, SSMGPB.ForwardUnreadMessage unreadMsg) {
        if (unreadMsg == null) {
            MessageLog.e("sendForwardUnreadMessageReply. Invalid forwardUnreadMessage.", TAG);
            return;
        }

        long reqId = unreadMsg.getRequestId();
        String nextPaginationKey = null;
        if (unreadMsg.hasNextPaginationKey()) {
            nextPaginationKey = unreadMsg.getNextPaginationKey();
        }

        ForwardUnreadMessageReply.Builder replyBuilder = ForwardUnreadMessageReply.newBuilder();
        replyBuilder.setRequestId(reqId)
                .setMaxCount(UNREAD_MESSAGE_MAX_NUMBER);
        // An empty key is treated like no key, so the field stays unset.
        if (!TextUtils.isEmpty(nextPaginationKey)) {
            replyBuilder.setNextPaginationKey(nextPaginationKey);
        }
        ForwardUnreadMessageReply reply = replyBuilder.build();

        MessageLog.i("sendForwardUnreadMessageReply. reqId: " + reply.getRequestId()
                + ", maxCount: " + reply.getMaxCount()
                + ", nextPaginationKey: " + reply.getNextPaginationKey(), TAG);

        channelSocket.send(new ChannelMessage(reqId, MessagePayload.Type.ForwardUnreadMessageReply, reply, PROTOCOL_VERSION_0));
    }

    /**
     * Entry point for messages the server pushes on the channel. ForwardOnlineMessage and
     * ForwardUnreadMessage are acknowledged on the socket and then delivered to the listener;
     * TypingUpdated is only delivered. A null socket, listener or client returns without a
     * callback, while a null message reports onError.
     */
    public void deliverMessage(ChannelSocket channelSocket, MessageChannelListener listener, SsfClient client, ChannelMessage channelMsg) {
        if (channelSocket == null) {
            MessageLog.e("deliverMessage. Invalid channelSocket.", TAG);
            return;
        }

        if (listener == null) {
            MessageLog.e("deliverMessage. Invalid listener.", TAG);
            return;
        }

        if (client == null || client.validateInstance()) {
            MessageLog.e("deliverMessage. Invalid client.", TAG);
            return;
        }

        if (channelMsg == null) {
            MessageLog.e("deliverMessage. Invalid channelMsg.", TAG);
            listener.onError();
            return;
        }

        MessagePayload.Type channelMsgType = channelMsg.getType();
        if (channelMsgType == null) {
            MessageLog.e("deliverMessage. Invalid channelMsgType.", TAG);
            return;
        }

        MessageLog.i("deliverMessage. channelMsgType: " + channelMsgType, TAG);

        switch (channelMsgType) {
            // The acknowledgement is sent before listener delivery, so it has already gone out if
            // a listener callback throws.
            case ForwardOnlineMessage:
                sendForwardOnlineMessageReply(channelSocket, (ForwardOnlineMessage) channelMsg.getGpbMsg());
                deliverForwardOnlineMessage(listener, (ForwardOnlineMessage) channelMsg.getGpbMsg());
                break;
            case ForwardUnreadMessage:
                sendForwardUnreadMessageReply(channelSocket, (ForwardUnreadMessage) channelMsg.getGpbMsg());
                deliverForwardUnreadMessage(listener, (ForwardUnreadMessage) channelMsg.getGpbMsg());
                break;
            case TypingUpdated:
                deliverTypingUpdated(listener, (TypingUpdated) channelMsg.getGpbMsg());
                break;
            default:
                MessageLog.e("deliverMessage. Unknown channelMsgType.", TAG);
                break;
        }
    }

    /**
     * Reports a request that failed before a usable reply arrived, using the code and message
     * supplied by the caller. Each request type goes to the callback its reply handler would use,
     * with payloads rebuilt from the request alone: rooms and messages are null, sent times are
     * -1, and member lists hold just the requested ids.
     */
    public void deliverRequestError(final MessageChannelListener listener, final ChannelMessage reqChannelMsg,
            int resultCode, String resultMsg, Bundle clientData) {
        if (listener == null) {
            MessageLog.e("deliverRequestError. Invalid listener.", TAG);
            return;
        }

        if (reqChannelMsg == null) {
            MessageLog.e("deliverRequestError. Invalid reqChannelMsg.", TAG);
            listener.onError();
            return;
        }

        long reqId = reqChannelMsg.getReqId();
        MessagePayload.Type reqChannelMsgType = reqChannelMsg.getType();

        MessageLog.i("deliverRequestError. reqId: " + reqId
                + ", reqChannelMsgType: " + reqChannelMsgType
                + ", resultCode: " + resultCode
                + ", resultMsg: " + resultMsg, TAG);

        switch (reqChannelMsgType) {
            case CreateChatroomRequest:
                listener.onCreateMessageRoom(reqId, null, new MessageRoomResult(resultCode, resultMsg, null, null), clientData);
                break;
            // Mirrors deliverChatReply's choice: a TTL on the first param selects
            // onSendTimedMessage.
            case ChatRequest:
                SSMGPB.ChatRequest chatRequest = (SSMGPB.ChatRequest) reqChannelMsg.getGpbMsg();
                MessageResult chatResult = new MessageResult(resultCode, resultMsg);
                if (chatRequest.getChatMessageParamsCount() > 0 && chatRequest.getChatMessageParams(0).hasMsgTtl()) {
                    listener.onSendTimedMessage(reqId, chatRequest.getChatroomId(), null,
                            chatRequest.getChatMessageParams(0).getMsgTtl(), chatResult, clientData);
                } else {
                    listener.onSendMessage(reqId, chatRequest.getChatroomId(), null, chatResult, clientData);
                }
                break;
            // The member-list flag picks join or enter as in deliverAllowChatReply; a join reports
            // a null room.
            case AllowChatRequest:
                SSMGPB.AllowChatRequest allowChatRequest = (SSMGPB.AllowChatRequest) reqChannelMsg.getGpbMsg();
                MessageResult allowResult = new MessageResult(resultCode, resultMsg);
                if (allowChatRequest.getNeedOrderedChatroomMemberList()) {
                    listener.onJoinMessageRoom(reqId, null, allowResult, clientData);
                } else {
                    listener.onEnterMessageRoom(reqId, allowChatRequest.getChatroomId(), allowResult, clientData);
                }
                break;
            case GetAllUnreadMessageRequest:
                listener.onGetAllUnreadMessages(reqId, new MessageResult(resultCode, resultMsg), clientData);
                break;
            case ReadMessageRequest:
                ReadMessageRequest readRequest = (ReadMessageRequest) reqChannelMsg.getGpbMsg();
                MessageResult readResult = new MessageResult(resultCode, resultMsg);
                InboxEntry lastRead = readRequest.getInboxEntry();
                listener.onReadMessageUpto(reqId, readRequest.getChatroomId(), lastRead.getMsgId(),
                        MessageInfo.Type.valueOf(lastRead.getMsgType()), lastRead.getSender(),
                        lastRead.getSentTime(), readResult, clientData);
                break;
            case EndChatRequest:
                EndChatRequest leaveRequest = (EndChatRequest) reqChannelMsg.getGpbMsg();
                ArrayList<Long> msgRoomIdList = new ArrayList<Long>();
                for (int index = 0; index < leaveRequest.getEndChatEntriesCount(); index++) {
                    msgRoomIdList.add(leaveRequest.getEndChatEntries(index).getChatroomId());
                }
                listener.onLeaveMessageRooms(reqId, msgRoomIdList, new MessageResult(resultCode, resultMsg), clientData);
                break;
            // Invited members carry only their chat ids; msisdn and status are null because the
            // user JSON in clientData is not read here.
            case InviteRequest:
                InviteRequest inviteRequest = (InviteRequest) reqChannelMsg.getGpbMsg();
                ArrayList<MessageRoom.Member> tempInvitedUserList = new ArrayList<MessageRoom.Member>();

                for (long duid : inviteRequest.getInvitingMembersList()) {
                    tempInvitedUserList.add(new MessageRoom.Member(duid, null, null));
                }
                MessageRoomResult inviteResult = new MessageRoomResult(resultCode, resultMsg, null, null);
                listener.onInviteUsersToMessageRoom(reqId, inviteRequest.getChatroomId(), tempInvitedUserList, -1, inviteResult, clientData);
                break;
            case RemoveMemberRequest:
                RemoveMemberRequest expelRequest = (RemoveMemberRequest) reqChannelMsg.getGpbMsg();
                ArrayList<Long> tempExpelledMemberList = new ArrayList<Long>();
                for (long duid : expelRequest.getRemovingMembersList()) {
                    tempExpelledMemberList.add(duid);
                }
                MessageResult expelResult = new MessageResult(resultCode, resultMsg);
                listener.onExpelMessageRoomMember(reqId, expelRequest.getChatroomId(), tempExpelledMemberList, null, -1, expelResult, clientData);
                break;
            // Both the new owner and the sent time are reported as -1.
            case ChangeOwnerRequest:
                ChangeOwnerRequest changeOwnerRequest = (ChangeOwnerRequest) reqChannelMsg.getGpbMsg();
                MessageResult changeOwnerResult = new MessageResult(resultCode, resultMsg);
                listener.onChangeMessageRoomOwner(reqId, changeOwnerRequest.getChatroomId(), -1, -1,
                        changeOwnerResult, clientData);
                break;
            // Reported through onChangeMessageRoomTitle with the request's title; getTitle returns
            // the protobuf default empty string when no title was set.
            case ChangeChatroomMetaRequest:
                ChangeChatroomMetaRequest changeRequest = (ChangeChatroomMetaRequest) reqChannelMsg.getGpbMsg();
                MessageResult changeTitleResult = new MessageResult(resultCode, resultMsg);
                listener.onChangeMessageRoomTitle(reqId, changeRequest.getChatroomId(), changeRequest.getTitle(),
                        changeTitleResult, clientData);
                break;
            case DestroyChatroomRequest:
                DestroyChatroomRequest destroyChatroomRequest = (DestroyChatroomRequest) reqChannelMsg.getGpbMsg();
                MessageResult destroyChatroomResult = new MessageResult(resultCode, resultMsg);
                listener.onDestroyMessageRoom(reqId, destroyChatroomRequest.getChatroomId(), destroyChatroomResult,
                        clientData);
                break;
            case RecallMessageRequest:
                RecallMessageRequest recallMessageRequest = (RecallMessageRequest) reqChannelMsg.getGpbMsg();
                MessageResult recallResult = new MessageResult(resultCode, resultMsg);
                listener.onRecallMessageReply(reqId, recallMessageRequest.getChatroomId(), recallMessageRequest.getMsgId(), -1, recallResult, clientData);
                break;
            case SubscribeTypingStatus:
                SSMGPB.SubscribeTypingStatus subscribeTypingStatus = (SSMGPB.SubscribeTypingStatus) reqChannelMsg.getGpbMsg();
                MessageResult subscribeReplyResult = new MessageResult(resultCode, resultMsg);
                listener.onSubscribeTypingStatusReply(reqId, subscribeTypingStatus.getChatroomId(), subscribeReplyResult, clientData);
                break;
            // Request types without a case, such as UnsubscribeTypingStatus and
            // UnsealMessageRequest, only produce a log line.
            default:
                MessageLog.e("deliverRequestError. Unknown reqChannelMsgType.", TAG);
                break;
        }
    }

    /**
     * Pairs a reply with the request it answers and dispatches on the reply type. Each case casts
     * the request payload to the request type whose send method names this reply type; a pair that
     * does not match raises ClassCastException. A null listener or client returns silently, a null
     * request or reply reports onError.
     */
    public void deliverReply(MessageChannelListener listener, SsfClient client, ChannelMessage reqChannelMsg, ChannelMessage replyChannelMsg, Bundle clientData) {
        if (listener == null) {
            MessageLog.e("deliverReply. Invalid listener.", TAG);
            return;
        }
        if (client == null || client.validateInstance()) {
            MessageLog.e("deliverReply. Invalid client.", TAG);
            return;
        }
        if (reqChannelMsg == null) {
            MessageLog.e("deliverReply. Invalid reqChannelMsg.", TAG);
            listener.onError();
            return;
        }
        if (replyChannelMsg == null) {
            MessageLog.e("deliverReply. Invalid replyChannelMsg.", TAG);
            listener.onError();
            return;
        }

        MessagePayload.Type replyChannelMsgType = replyChannelMsg.getType();
        if (replyChannelMsgType == null) {
            MessageLog.e("deliverReply. Invalid replyChannelMsgType.", TAG);
            return;
        }

        MessageLog.i("deliverReply. replyChannelMsgType: " + replyChannelMsgType, TAG);

        switch (replyChannelMsgType) {
            case CreateChatroomReply:
                deliverCreateChatroomReply(listener, (SSMGPB.CreateChatroomRequest) reqChannelMsg.getGpbMsg(),
                        (SSMGPB.CreateChatroomReply) replyChannelMsg.getGpbMsg(), clientData);
                break;
            case ChatReply:
                // Only this handler receives the client.
                deliverChatReply(listener, client, (SSMGPB.ChatRequest) reqChannelMsg.getGpbMsg(),
                        (SSMGPB.ChatReply) replyChannelMsg.getGpbMsg(), clientData);
                break;
            case AllowChatReply:
                deliverAllowChatReply(listener, (SSMGPB.AllowChatRequest) reqChannelMsg.getGpbMsg(),
                        (SSMGPB.AllowChatReply) replyChannelMsg.getGpbMsg(), clientData);
                break;
            case GetAllUnreadMessageReply:
                deliverGetAllUnreadMessageReply(listener, (SSMGPB.GetAllUnreadMessageRequest) reqChannelMsg.getGpbMsg(),
                        (SSMGPB.GetAllUnreadMessageReply) replyChannelMsg.getGpbMsg(), clientData);
                break;
            case ReadMessageReply:
                deliverReadMessageReply(listener, (SSMGPB.ReadMessageRequest) reqChannelMsg.getGpbMsg(),
                        (SSMGPB.ReadMessageReply) replyChannelMsg.getGpbMsg(), clientData);
                break;
            case EndChatReply:
                deliverEndChatReply(listener, (EndChatRequest) reqChannelMsg.getGpbMsg(),
                        (EndChatReply) replyChannelMsg.getGpbMsg(), clientData);
                break;
            case InviteReply:
                deliverInviteReply(listener, (InviteRequest) reqChannelMsg.getGpbMsg(),
                        (InviteReply) replyChannelMsg.getGpbMsg(), clientData);
                break;
            case RemoveMemberReply:
                deliverRemoveMemberReply(listener, (RemoveMemberRequest) reqChannelMsg.getGpbMsg(),
                        (RemoveMemberReply) replyChannelMsg.getGpbMsg(), clientData);
                break;
            case ChangeOwnerReply:
                deliverChangeOwnerReply(listener, (ChangeOwnerRequest) reqChannelMsg.getGpbMsg(),
                        (ChangeOwnerReply) replyChannelMsg.getGpbMsg(), clientData);
                break;
            case ChangeChatroomMetaReply:
                deliverChangeChatroomMetaReply(listener, (ChangeChatroomMetaRequest) reqChannelMsg.getGpbMsg(),
                        (ChangeChatroomMetaReply) replyChannelMsg.getGpbMsg(), clientData);
                break;
            case SubscribeTypingStatusReply:
                deliverSubscribeTypingStatusReply(listener, (SSMGPB.SubscribeTypingStatus) reqChannelMsg.getGpbMsg(),
                        (SSMGPB.SubscribeTypingStatusReply) replyChannelMsg.getGpbMsg(), clientData);
                break;
            case UnsubscribeTypingStatusReply:
                deliverUnsubscribeTypingStatusReply(listener, (SSMGPB.UnsubscribeTypingStatus) reqChannelMsg.getGpbMsg(),
                        (SSMGPB.UnsubscribeTypingStatusReply) replyChannelMsg.getGpbMsg(), clientData);
                break;
            case DestroyChatroomReply:
                deliverDestroyChatroomReply(listener, (DestroyChatroomRequest) reqChannelMsg.getGpbMsg(),
                        (DestroyChatroomReply) replyChannelMsg.getGpbMsg(), clientData);
                break;
            case UnsealMessageReply:
                deliverUnsealMessageReply(listener, (SSMGPB.UnsealMessageRequest) reqChannelMsg.getGpbMsg(),
                        (SSMGPB.UnsealMessageReply) replyChannelMsg.getGpbMsg(), clientData);
                break;
            case RecallMessageReply:
                deliverRecallMessageReply(listener, (RecallMessageRequest) reqChannelMsg.getGpbMsg(),
                        (RecallMessageReply) replyChannelMsg.getGpbMsg(), clientData);
                break;
            default:
                MessageLog.e("deliverReply. Unknown replyChannelMsgType.", TAG);
                break;
        }
    }

    /**
     * Asks the server to allow chatting in a room. needOrderedMemberStatusList requests the
     * ordered member list and room meta, which deliverAllowChatReply turns into a join with a
     * MessageRoom; without it delivery acks are requested instead and the reply becomes an enter.
     * Read acks are always requested, maxCount is fixed at 100 and isAutoAllow mirrors needReply.
     */
    public void sendAllowChatRequest(ChannelSocket channelSocket, long reqId, long msgRoomId,
            boolean needOrderedMemberStatusList, boolean needReply, int timeout, Bundle clientData) throws IllegalAccessException {
        if (channelSocket == null) {
            throw new IllegalAccessException("Invalid channelSocket.");
        }
        AllowChatRequest.Builder allowReqBuilder = AllowChatRequest.newBuilder();
        allowReqBuilder.setRequestId(reqId)
                .setChatroomId(msgRoomId)
                .setMaxCount(100)
                .setNeedReadAck(true)
                .setNeedDeliveryAck(!needOrderedMemberStatusList)
                .setNeedOrderedChatroomMemberList(needOrderedMemberStatusList)
                .setNeedChatroomMeta(needOrderedMemberStatusList)
                .setIsAutoAllow(needReply);

        AllowChatRequest allowRequest = allowReqBuilder.build();
        MessageLog.i("sendAllowChatRequest. reqId: " + allowReqBuilder.getRequestId()
                + ", chatroomId: " + allowReqBuilder.getChatroomId()
                + ", maxCount: " + allowReqBuilder.getMaxCount()
                + ", needReadAck: " + allowReqBuilder.getNeedReadAck()
                + ", needDeliveryAck: " + allowReqBuilder.getNeedDeliveryAck()
                + ", needOrderedChatroomMemberList: " + allowReqBuilder.getNeedOrderedChatroomMemberList()
                + ", needChatroomMeta: " + allowReqBuilder.getNeedChatroomMeta()
                + ", isAutoAllow: " + allowReqBuilder.getIsAutoAllow(), TAG);

        // Registered with AllowChatReply as the expected reply type plus the Bundle and timeout;
        // every request in this class that expects a reply passes the same three arguments.
        channelSocket.send(new ChannelMessage(reqId, MessagePayload.Type.AllowChatRequest,
                allowRequest, PROTOCOL_VERSION_0), MessagePayload.Type.AllowChatReply, clientData, timeout);
    }

    /**
     * Changes a room's title, TTL or both. An empty title and a TTL of -1 each mean leave that
     * field unset, and passing both that way throws IllegalArgumentException before the socket is
     * checked. The reply handler reports a title change whenever a title is set, so sending both
     * is reported as a title change.
     */
    public void sendChangeChatroomMetaRequest(ChannelSocket channelSocket,
            long reqId, long msgRoomId, String msgRoomTitle, int msgTtl, int requestTimeOut, Bundle clientData)
            throws IllegalAccessException {
        if (TextUtils.isEmpty(msgRoomTitle) && msgTtl == -1) {
            throw new IllegalArgumentException("sendChangeChatroomMetaRequest. Invalid msgRoomTitle and msgLifeTimeInSecs.");
        }
        ChangeChatroomMetaRequest.Builder changeReqBuilder = ChangeChatroomMetaRequest.newBuilder();
        changeReqBuilder.setRequestId(reqId).setChatroomId(msgRoomId);

        if (!TextUtils.isEmpty(msgRoomTitle)) {
            changeReqBuilder.setTitle(msgRoomTitle);
        }
        if (msgTtl != -1) {
            changeReqBuilder.setMsgTtl(msgTtl);
        }
        if (channelSocket == null) {
            throw new IllegalAccessException("sendChangeChatroomMetaRequest. Invalid channelSocket.");
        }
        ChangeChatroomMetaRequest changeRequest = changeReqBuilder.build();

        MessageLog.i("sendChangeChatroomMetaRequest. reqId: " + changeReqBuilder.getRequestId()
                + ", chatroomId: " + changeReqBuilder.getChatroomId()
                + ", msgTtl: " + changeReqBuilder.getMsgTtl(), TAG);
        // The title goes only to the debug log, as other user text does in this class.
        MessageLog.d("sendChangeChatroomMetaRequest. title: " + changeReqBuilder.getTitle(), TAG);
        channelSocket.send(new ChannelMessage(reqId, MessagePayload.Type.ChangeChatroomMetaRequest,
                changeRequest, PROTOCOL_VERSION_0), MessagePayload.Type.ChangeChatroomMetaReply, clientData, requestTimeOut);
    }

    /**
     * Sends a ChangeOwnerRequest naming the new owner; client and myChatId are not part of the
     * request, and myChatId only appears in the log.
     */
    public void sendChangeOwnerRequest(ChannelSocket channelSocket, SsfClient client,
            long myChatId, long reqId, long msgRoomId, long newOwnerDuid, int timeout,
            Bundle clientData) throws IllegalAccessException {
        if (channelSocket == null) {
            throw new IllegalAccessException("sendChangeOwnerRequest. Invalid channelSocket.");
        }
        ChangeOwnerRequest.Builder changeReqBuilder = ChangeOwnerRequest.newBuilder();
        changeReqBuilder.setRequestId(reqId).setChatroomId(msgRoomId).setNewOwner(newOwnerDuid);

        ChangeOwnerRequest changeRequest = changeReqBuilder.build();

        MessageLog.i("sendChangeOwnerRequest. reqId: " + changeReqBuilder.getRequestId()
                + ", myChatId: " + myChatId
                + ", chatroomId: " + changeReqBuilder.getChatroomId()
                + ", newOwnerSvcDuid: " + changeReqBuilder.getNewOwner(), TAG);

        channelSocket.send(new ChannelMessage(reqId, MessagePayload.Type.ChangeOwnerRequest,
                changeRequest, PROTOCOL_VERSION_0), MessagePayload.Type.ChangeOwnerReply, clientData, timeout);
    }

    /**
     * Authenticates the channel with the client's access token and this instance's appId, writing
     * the same chat id as both user id and device id. Unlike the other senders it reports a null
     * socket with IllegalArgumentException, and it goes through ChannelSocket.authenticate instead
     * of send.
     */
    public void sendChannelAuthRequest(ChannelSocket channelSocket, long reqId, long myChatId, SsfClient client) {
        if (channelSocket == null) {
            throw new IllegalArgumentException("Invalid channelSocket.");
        }
        if (client == null || client.validateInstance()) {
            throw new IllegalArgumentException("Invalid client.");
        }
        ChannelAuthRequest.Builder authReqBuilder = ChannelAuthRequest.newBuilder();
        authReqBuilder.setRequestId(reqId)
                .setUserId(myChatId).setDeviceId(myChatId)
                .setAccessToken(client.getAccessToken())
                .setAppId(appId);
        ChannelAuthRequest authRequest = authReqBuilder.build();

        MessageLog.i("sendChannelAuthRequest. reqId: " + authRequest.getRequestId()
                + ", myChatId: " + myChatId
                + ", userId: " + authRequest.getUserId()
                + ", deviceId: " + authRequest.getDeviceId(), TAG);

        channelSocket.authenticate(new ChannelMessage<ChannelAuthRequest>(reqId,
                MessagePayload.Type.ChannelAuthRequest, authRequest, PROTOCOL_VERSION_0));
    }

    /**
     * Sends one message as a ChatRequest with a single ChatMessageParam. For MEDIA the media
     * fields and the text are serialized together as MediaMessage JSON, which becomes the chat
     * text; deliverChatReply and deliverInboxEntryForMediaMessage parse it back. A type check on
     * the media happens before the socket check, so a bad media type throws even with a null
     * socket.
     */
    public void sendChatRequest(ChannelSocket channelSocket, long reqId, long msgRoomId,
            long msgId, MessageInfo.Type msgType, String textMsg, MessageMedia msgMedia,
            int msgLifeTimeInSecs, int timeout, Bundle clientData) throws IllegalAccessException {
        MediaMessage mediaMessage = null;
        if (msgType == MessageInfo.Type.MEDIA) {
            if (msgMedia.getType() == null) {
                throw new IllegalArgumentException("Invalid msgMedia.type.");
            }
            mediaMessage = new MediaMessage(msgMedia.getType().getValue(), textMsg,
                    msgMedia.getFileContents(), msgMedia.getShopContentIds(), msgMedia.getUrl(),
                    msgMedia.getLatitude(), msgMedia.getLongitude());
            // HTML escaping is disabled so characters such as < and & are written literally in the
            // JSON instead of as unicode escapes.
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            textMsg = gson.toJson(mediaMessage);
        }
        if (channelSocket == null) {
            throw new IllegalAccessException("Invalid channelSocket.");
        }
        ChatMessageParam.Builder chatMsgParamBuilder = ChatMessageParam.newBuilder();

        chatMsgParamBuilder.setMsgId(msgId).setMsgType(msgType.getValue()).setChatMsg(textMsg);

        // Only a TTL other than -1 is written, so hasMsgTtl on the receiving side separates timed
        // from plain messages.
        if (msgLifeTimeInSecs != -1) {
            chatMsgParamBuilder.setMsgTtl(msgLifeTimeInSecs);
        }

        SSMGPB.ChatRequest.Builder chatReqBuilder = SSMGPB.ChatRequest.newBuilder();
        chatReqBuilder.setRequestId(reqId).setChatroomId(msgRoomId).addChatMessageParams(chatMsgParamBuilder);

        SSMGPB.ChatRequest chatRequest = chatReqBuilder.build();
        MessageLog.i("sendChatRequest. reqId: " + chatRequest.getRequestId()
                + ", chatroomId: " + chatRequest.getChatroomId()
                + ", msgId: " + chatMsgParamBuilder.getMsgId()
                + ", msgType: " + chatMsgParamBuilder.getMsgType()
                + ", hasChatMsg: " + chatMsgParamBuilder.hasChatMsg()
                + ", msgTtl: " + (chatMsgParamBuilder.hasMsgTtl() ? chatMsgParamBuilder.getMsgTtl() : msgLifeTimeInSecs), TAG);
        MessageLog.d("sendChatRequest. chatMsg: " + chatMsgParamBuilder.getChatMsg(), TAG);

        channelSocket.send(new ChannelMessage(reqId, MessagePayload.Type.ChatRequest, chatRequest, PROTOCOL_VERSION_0), MessagePayload.Type.ChatReply, clientData, timeout);
    }

    /**
     * Answers a ClientEcho by echoing its request id, without waiting for any reply; a null socket
     * or echo is logged and ignored.
     */
    public void sendClientEchoReply(ChannelSocket channelSocket, ClientEcho clientEcho) {
        if (channelSocket == null) {
            MessageLog.e("sendClientEchoReply. Invalid channelSocket.", TAG);
            return;
        }
        if (clientEcho == null) {
            MessageLog.e("sendClientEchoReply. Invalid clientEcho.", TAG);
            return;
        }
        long reqId = clientEcho.getRequestId();

        ClientEchoReply.Builder clientEchoReplyBuilder = ClientEchoReply.newBuilder();
        clientEchoReplyBuilder.setRequestId(reqId);
        ClientEchoReply reply = clientEchoReplyBuilder.build();

        MessageLog.i("sendClientEchoReply. reqId : " + reply.getRequestId(), TAG);

        channelSocket.send(new ChannelMessage(reqId, MessagePayload.Type.ClientEchoReply, reply, PROTOCOL_VERSION_0));
    }

    /**
     * Creates a room with the given invited users; non-MONO_GROUP types require at least one. The
     * users' chat ids become the receivers, and the full user list is stored as JSON in clientData
     * under KEY_USER_LIST so deliverCreateChatroomReply can map ids in the reply back to users.
     */
    public void sendCreateChatroomRequest(ChannelSocket channelSocket, SsfClient client,
            long myChatId, long reqId, MessageRoom.Type msgRoomType,
            ArrayList<User> invitedUserList, String title, int timeout, Bundle clientData)
            throws IllegalAccessException {
        client.validateInstance();
        if (msgRoomType == null) {
            throw new IllegalArgumentException("Invalid msgRoomType.");
        }
        ChatType chatType = msgRoomType.getValue();
        if (chatType == null) {
            throw new IllegalArgumentException("Invalid chatType.");
        }
        if (chatType != SSMGPB.ChatType.MONO_GROUP && (invitedUserList == null || invitedUserList.size() == 0)) {
            throw new IllegalArgumentException("Invalid msgRoomMemberList.");
        }
        if (channelSocket == null) {
            throw new IllegalAccessException("Invalid channelSocket.");
        }
        ArrayList<Long> invitedUserSvcDuidList = new ArrayList<Long>();
        // Stays null for a MONO_GROUP created without users; the Bundle then holds null under the
        // key, which the reply handler reads as empty and accepts for that type.
        String userListString = null;
        if (invitedUserList != null) {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            userListString = gson.toJson(invitedUserList);

            for (User user : invitedUserList) {
                invitedUserSvcDuidList.add(user.getChatId());
            }
        }
        CreateChatroomRequest.Builder builder = CreateChatroomRequest.newBuilder();
        builder.setRequestId(reqId).setChatType(chatType).addAllReceivers(invitedUserSvcDuidList);
        // An empty title leaves the field unset, so hasChatroomTitle reports false.
        if (!TextUtils.isEmpty(title)) {
            builder.setChatroomTitle(title);
        }
        CreateChatroomRequest createRequest = builder.build();

        MessageLog.i("sendCreateChatroomRequest. reqId: " + createRequest.getRequestId()
                + ", myChatId: " + myChatId
                + ", chatType: " + createRequest.getChatType()
                + ", receiversList: " + createRequest.getReceiversList()
                + ", hasChatroomTitle: " + createRequest.hasChatroomTitle()
                + ", getUserId: " + createRequest.getUserId(), TAG);
        if (builder.hasChatroomTitle()) {
            MessageLog.d("sendCreateChatroomRequest. chatroomTitle: "
                    + createRequest.getChatroomTitle(), TAG);
        }
        ChannelMessage<CreateChatroomRequest> reqChannelMessage = new ChannelMessage<CreateChatroomRequest>(reqId, MessagePayload.Type.CreateChatroomRequest, createRequest, PROTOCOL_VERSION_0);

        // A Bundle is created when the caller passed none, because the user list must travel with
        // the request to the reply handler.
        if (clientData == null) {
            clientData = new Bundle();
        }
        clientData.putString(KEY_USER_LIST, userListString);

        channelSocket.send(reqChannelMessage, MessagePayload.Type.CreateChatroomReply, clientData, timeout);
    }

    /**
     * Sends a DestroyChatroomRequest for one room, expecting DestroyChatroomReply within
     * requestTimeOut.
     */
    public void sendDestroyChatroomRequest(ChannelSocket channelSocket, long reqId, long msgRoomId, int requestTimeOut, Bundle clientData) throws IllegalAccessException {
        if (channelSocket == null) {
            throw new IllegalAccessException("sendDestroyChatroomRequest. Invalid channelSocket.");
        }
        DestroyChatroomRequest.Builder destroyChatroomBuilder = DestroyChatroomRequest.newBuilder();
        destroyChatroomBuilder.setRequestId(reqId).setChatroomId(msgRoomId);

        DestroyChatroomRequest destroyChatroomRequest = destroyChatroomBuilder.build();
        ChannelMessage<DestroyChatroomRequest> reqChannelMessage = new ChannelMessage<DestroyChatroomRequest>(reqId, MessagePayload.Type.DestroyChatroomRequest, destroyChatroomRequest, PROTOCOL_VERSION_0);

        MessageLog.i("sendDestroyChatroomRequest. reqId: " + destroyChatroomBuilder.getRequestId() + ", chatroomId: " + destroyChatroomBuilder.getChatroomId(), TAG);

        channelSocket.send(reqChannelMessage, MessagePayload.Type.DestroyChatroomReply, clientData, requestTimeOut);
    }

    /**
     * Leaves several rooms in one request. Each LeaveChatRoomData room id is parsed as a decimal
     * long, so a non-numeric id throws NumberFormatException before anything is sent; a
     * denyInvitation of 0 maps to false and any other value to true.
     */
    public void sendEndChatRequest(ChannelSocket channelSocket, long reqId, ArrayList<LeaveChatRoomData> chatroomDataList, int requestTimeout, Bundle clientData)
            throws IllegalAccessException {
        if (channelSocket == null) {
            throw new IllegalAccessException("sendEndChatRequest. Invalid channelSocket.");
        }

        // A HashSet of built protobuf messages compares them by value, so two entries with the
        // same room id and flag are sent once, and the order sent need not match chatroomDataList.
        Set<EndChatEntry> endChatEntryBuilderList = new HashSet<EndChatEntry>();
        for (LeaveChatRoomData chatRoomData : chatroomDataList) {
            long msgRoomId = Long.parseLong(chatRoomData.chatRoomId);
            EndChatEntry.Builder endChatEntryBuilder = EndChatEntry.newBuilder();
            endChatEntryBuilder.setChatroomId(msgRoomId);
            if (chatRoomData.denyInvitation == 0) {
                endChatEntryBuilder.setDenyInvitation(false);
            } else {
                endChatEntryBuilder.setDenyInvitation(true);
            }
            endChatEntryBuilderList.add(endChatEntryBuilder.build());
        }

        EndChatRequest.Builder endChatRequestBuilder = EndChatRequest.newBuilder();
        endChatRequestBuilder.setRequestId(reqId).addAllEndChatEntries(endChatEntryBuilderList);

        EndChatRequest leaveRequest = endChatRequestBuilder.build();

        MessageLog.i("sendEndChatRequest. reqId: " + endChatRequestBuilder.getRequestId()
                + ", endChatEntriesList: " + endChatRequestBuilder.getEndChatEntriesList(), TAG);

        channelSocket.send(new ChannelMessage(reqId, MessagePayload.Type.EndChatRequest, leaveRequest,
                PROTOCOL_VERSION_0), MessagePayload.Type.EndChatReply, clientData, requestTimeout);
    }

    /**
     * Requests unread messages with maxCount set to maxNumber. A null socket is logged and ignored
     * instead of thrown, and null is registered as the Bundle.
     */
    public void sendGetAllUnreadMessageRequest(ChannelSocket channelSocket, long reqId, int maxNumber, int requestTimeout) {
        if (channelSocket == null) {
            MessageLog.e("sendForwardOnlineMessageReply. Invalid channelSocket.", TAG);
            return;
        }

        SSMGPB.GetAllUnreadMessageRequest.Builder getAllUnreadMsgRequestBuilder = SSMGPB.GetAllUnreadMessageRequest.newBuilder();
        getAllUnreadMsgRequestBuilder.setRequestId(reqId)
                .setMaxCount(maxNumber);

        SSMGPB.GetAllUnreadMessageRequest getAllUnreadMsgRequest = getAllUnreadMsgRequestBuilder.build();

        channelSocket.send(new ChannelMessage(reqId, MessagePayload.Type.GetAllUnreadMessageRequest, getAllUnreadMsgRequest, PROTOCOL_VERSION_0), MessagePayload.Type.GetAllUnreadMessageReply, null, requestTimeout);
    }

    /**
     * Invites users to an existing room. Their chat ids become the inviting members, and the full
     * list is stored as JSON in clientData under KEY_USER_LIST for deliverInviteReply, which
     * rejects the reply when that JSON is missing or empty. An empty list throws before the socket
     * is checked.
     */
    public void sendInviteRequest(ChannelSocket channelSocket, SsfClient client,
            long myChatId, long reqId, long msgRoomId, ArrayList<User> invitedUserList,
            int timeout, Bundle clientData) throws IllegalAccessException {
        if (invitedUserList == null || invitedUserList.size() == 0) {
            throw new IllegalArgumentException("sendInviteRequest. Invalid userList.");
        }
        if (channelSocket == null) {
            throw new IllegalAccessException("sendInviteRequest. Invalid channelSocket.");
        }

        ArrayList<Long> userSvcDuidList = new ArrayList<Long>();
        for (User user : invitedUserList) {
            userSvcDuidList.add(user.getChatId());
        }
        InviteRequest.Builder inviteRequestBuilder = InviteRequest.newBuilder();
        inviteRequestBuilder.setRequestId(reqId).setChatroomId(msgRoomId)
                .addAllInvitingMembers(userSvcDuidList);

        InviteRequest inviteRequest = inviteRequestBuilder.build();
        MessageLog.i("sendInviteRequest. reqId: " + inviteRequestBuilder.getRequestId()
                + ", myChatId: " + myChatId
                + ", chatroomId: " + inviteRequestBuilder.getChatroomId()
                + ", invitingMembersList: " + inviteRequestBuilder.getInvitingMembersList(), TAG);

        ChannelMessage<InviteRequest> channelMessage = new ChannelMessage<InviteRequest>(reqId,
                MessagePayload.Type.InviteRequest, inviteRequest, PROTOCOL_VERSION_0);

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String userListString = gson.toJson(invitedUserList);

        // A Bundle is created when the caller passed none so the user list can reach
        // deliverInviteReply.
        if (clientData == null) {
            clientData = new Bundle();
        }
        clientData.putString(KEY_USER_LIST, userListString);

        channelSocket.send(channelMessage, MessagePayload.Type.InviteReply, clientData, timeout);
    }

    /**
     * Sends a read request whose InboxEntry describes the last message read;
     * deliverReadMessageReply and deliverRequestError read the same entry back to fill
     * onReadMessageUpto.
     */
    public void sendReadMessageRequest(ChannelSocket channelSocket, SsfClient client,
            long myChatId, long reqId, long msgRoomId, long msgId, MessageInfo.Type lastMsgType,
            long lastMsgSenderChatId, long lastMsgSentTime, int timeout, Bundle clientData)
            throws IllegalAccessException {
        if (channelSocket == null) {
            throw new IllegalAccessException("Invalid channelSocket.");
        }
        InboxEntry.Builder inboxEntryBuilder = InboxEntry.newBuilder();
        inboxEntryBuilder.setMsgId(msgId)
                .setMsgType(lastMsgType.getValue())
                .setSender(lastMsgSenderChatId)
                .setSentTime(lastMsgSentTime);
        ReadMessageRequest.Builder readMessageRequesBuilder = ReadMessageRequest.newBuilder();
        readMessageRequesBuilder.setRequestId(reqId)
                .setChatroomId(msgRoomId)
                .setInboxEntry(inboxEntryBuilder);
        ReadMessageRequest readMessageRequest = readMessageRequesBuilder.build();

        MessageLog.i("sendReadMessageRequest. reqId: " + readMessageRequest.getRequestId()
                + ", myChatId: " + myChatId
                + ", chatroomId: " + readMessageRequest.getChatroomId()
                + ", msgId: " + inboxEntryBuilder.getMsgId()
                + ", msgType: " + inboxEntryBuilder.getMsgType()
                + ", senderSvcDuid: " + inboxEntryBuilder.getSender()
                + ", sentTime: " + inboxEntryBuilder.getSentTime(), TAG);

        channelSocket.send(new ChannelMessage(reqId, MessagePayload.Type.ReadMessageRequest,
                readMessageRequest, PROTOCOL_VERSION_0), MessagePayload.Type.ReadMessageReply,
                clientData, timeout);
    }

    /**
     * Asks the server to recall one message, identified by room, message id and sent time. Callers
     * pass requestTimeOut before sentTime.
     */
    public void sendRecallMessageRequest(ChannelSocket channelSocket, long reqId, long chatroomId, long msgId, int requestTimeOut, long sentTime, Bundle clientData) throws IllegalAccessException {
        if (channelSocket == null) {
            throw new IllegalAccessException("Invalid channelSocket.");
        }
        RecallMessageRequest.Builder recallRequestBulder = RecallMessageRequest.newBuilder();
        recallRequestBulder.setRequestId(reqId).setChatroomId(chatroomId).setMsgId(msgId).setSentTime(sentTime);

        RecallMessageRequest recallRequest = recallRequestBulder.build();

        MessageLog.i("RecallMessageRequest. reqId: " + recallRequest.getRequestId() + ", chatroomId: " + recallRequest.getChatroomId()
                + ", msgId: " + recallRequest.getMsgId()
                + ", sentTime: " + recallRequest.getSentTime(), TAG);

        channelSocket.send(new ChannelMessage(reqId, MessagePayload.Type.RecallMessageRequest,
                recallRequest, PROTOCOL_VERSION_0), MessagePayload.Type.RecallMessageReply,
                clientData, requestTimeOut);
    }

    /**
     * Removes the listed members from a room; the ids are copied into a new list before being
     * added to the request, and an empty list throws before the socket is checked.
     */
    public void sendRemoveMemberRequest(ChannelSocket channelSocket, SsfClient client,
            long myChatId, long reqId, long msgRoomId, ArrayList<Long> expelledMemberSvcDuidList,
            int timeout, Bundle clientData) throws IllegalAccessException {
        if (expelledMemberSvcDuidList == null || expelledMemberSvcDuidList.size() == 0) {
            throw new IllegalArgumentException("sendRemoveMemberRequest. Invalid memberDuidList.");
        }
        if (channelSocket == null) {
            throw new IllegalAccessException("sendRemoveMemberRequest. Invalid channelSocket.");
        }

        ArrayList<Long> memberSvcDuidList = new ArrayList<Long>();

        for (long expelUserId : expelledMemberSvcDuidList) {
            memberSvcDuidList.add(expelUserId);
        }

        RemoveMemberRequest.Builder expelRequestBuilder = RemoveMemberRequest.newBuilder();
        expelRequestBuilder.setRequestId(reqId).setChatroomId(msgRoomId)
                .addAllRemovingMembers(memberSvcDuidList);

        RemoveMemberRequest expelRequest = expelRequestBuilder.build();

        MessageLog.i("sendRemoveMemberRequest. reqId: " + expelRequestBuilder.getRequestId()
                + ", myChatId: " + myChatId
                + ", chatroomId: " + expelRequestBuilder.getChatroomId()
                + ", memberSvcDuidList: " + expelRequestBuilder.getRemovingMembersList(), TAG);

        channelSocket.send(new ChannelMessage(reqId, MessagePayload.Type.RemoveMemberRequest,
                expelRequest, PROTOCOL_VERSION_0), MessagePayload.Type.RemoveMemberReply,
                clientData, timeout);
    }

    /**
     * Sends an IsTyping message carrying senderAndState as the state and msgRoomType's value as
     * the content type, with TypingUpdated as the expected reply type. A refreshInterval of -1
     * leaves the refresh field unset.
     */
    public void sendTypingState(ChannelSocket channelSocket, long reqId, long msgRoomId,
            String senderAndState, MessageRoomTypingStatus.TypingStatusContentType msgRoomType,
            int refreshInterval, int timeout, Bundle clientData) throws IllegalAccessException {
        if (channelSocket == null) {
            throw new IllegalAccessException("Invalid channelSocket.");
        }
        MessageLog.i("sendIsTyping. IsTypingState : " + senderAndState, TAG);

        IsTyping.Builder isTypingBuilder = IsTyping.newBuilder();
        isTypingBuilder.setRequestId(reqId).setChatroomId(msgRoomId)
                .setState(senderAndState).setContentType(msgRoomType.getValue());

        if (refreshInterval != -1) {
            isTypingBuilder.setRefresh(refreshInterval);
        }

        IsTyping isTypingRequest = isTypingBuilder.build();

        channelSocket.send(new ChannelMessage(reqId, MessagePayload.Type.IsTyping, isTypingRequest, PROTOCOL_VERSION_0), MessagePayload.Type.TypingUpdated, clientData, timeout);
    }

    /**
     * Asks the server to unseal a message. When a media type is given, a MediaMessage holding only
     * that type is serialized as msgDetail; with no media type the field stays unset.
     */
    public void sendUnsealMessageRequest(ChannelSocket channelSocket, long myChatId,
            long reqId, long msgRoomId, long msgId, MessageMedia.Type msgMediaType, long senderChatId,
            int timeout, Bundle clientData) throws IllegalAccessException {
        if (channelSocket == null) {
            throw new IllegalAccessException("Invalid channelSocket.");
        }
        String msgDetail = null;
        if (msgMediaType != null) {
            MediaMessage mediaMessage = new MediaMessage(msgMediaType.getValue(), null, null, null, null, null, null);
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            msgDetail = gson.toJson(mediaMessage);
        }
        UnsealMessageRequest.Builder sealRequestBuilder = UnsealMessageRequest.newBuilder();
        sealRequestBuilder.setRequestId(reqId)
                .setChatroomId(msgRoomId)
                .setMsgId(msgId)
                .setSender(senderChatId);
        if (!TextUtils.isEmpty(msgDetail)) {
            sealRequestBuilder.setMsgDetail(msgDetail);
        }
        UnsealMessageRequest sealRequest = sealRequestBuilder.build();

        MessageLog.i("sendUnsealMessageRequest. reqId: " + sealRequest.getRequestId()
                + ", myChatId: " + myChatId
                + ", chatroomId: " + sealRequest.getChatroomId()
                + ", msgId: " + sealRequest.getMsgId()
                + ", senderSvcDuid: " + sealRequest.getSender(), TAG);
        if (sealRequest.hasMsgDetail()) {
            MessageLog.i("sendUnsealMessageRequest. msgDetail: " + sealRequest.getMsgDetail(), TAG);
        }

        channelSocket.send(new ChannelMessage(reqId, MessagePayload.Type.UnsealMessageRequest,
                sealRequest, PROTOCOL_VERSION_0), MessagePayload.Type.UnsealMessageReply,
                clientData, timeout);
    }

    /**
     * Sets the sender chat id deliverChatReply stamps on each MessageInfo it builds; chat replies
     * handled before this call carry 0.
     */
    public void setSenderChatid(long chatid) {
        this.senderChatid = chatid;
    }

    /**
     * Subscribes to typing updates for one room; deliverSubscribeTypingStatusReply checks the
     * reply against these same ids.
     */
    public void subscribeTypingStatus(ChannelSocket channelSocket, long reqId, long msgRoomId,
            int requestTimeOut, Bundle clientData) throws IllegalAccessException {
        if (channelSocket == null) {
            throw new IllegalAccessException("Invalid channelSocket.");
        }
        SubscribeTypingStatus.Builder subscribeRequestBuilder = SubscribeTypingStatus.newBuilder();

        subscribeRequestBuilder.setRequestId(reqId).setChatroomId(msgRoomId);

        SubscribeTypingStatus subscribeTypingStatus = subscribeRequestBuilder.build();
        channelSocket.send(new ChannelMessage(reqId, MessagePayload.Type.SubscribeTypingStatus, subscribeTypingStatus, PROTOCOL_VERSION_0), MessagePayload.Type.SubscribeTypingStatusReply, clientData, requestTimeOut);

    }

    /**
     * Unsubscribes from typing updates for one room; deliverUnsubscribeTypingStatusReply checks
     * the reply against these same ids.
     */
    public void unsubscribeTypingStatus(ChannelSocket channelSocket, long reqId, long msgRoomId, int requestTimeOut, Bundle clientData) throws IllegalAccessException {
        if (channelSocket == null) {
            throw new IllegalAccessException("Invalid channelSocket.");
        }
        UnsubscribeTypingStatus.Builder unsubscribeRequestBuilder = UnsubscribeTypingStatus.newBuilder();

        unsubscribeRequestBuilder.setRequestId(reqId).setChatroomId(msgRoomId);

        UnsubscribeTypingStatus unsubscribeTypingStatus = unsubscribeRequestBuilder.build();
        channelSocket.send(new ChannelMessage(reqId, MessagePayload.Type.UnsubscribeTypingStatus, unsubscribeTypingStatus, PROTOCOL_VERSION_0), MessagePayload.Type.UnsubscribeTypingStatusReply, clientData, requestTimeOut);

    }

    /**
     * Orders inbox entries by sent time, oldest first, for deliverForwardUnreadMessage.
     * Long.compareTo avoids the overflow that subtracting two longs and casting to int could give.
     */
    private final Comparator<InboxEntry> sInboxEntryComparator = new Comparator<InboxEntry>() {
        @Override
        public int compare(InboxEntry lhs, InboxEntry rhs) {
            Long sentTime1 = lhs.getSentTime();
            Long sentTime2 = rhs.getSentTime();

            return sentTime1.compareTo(sentTime2);
        }
    };

}
