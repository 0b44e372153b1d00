/*
 * Converts between ChannelMessage objects and an encrypted form of a message. buildFrom serializes
 * a message's protobuf to bytes, encrypts them with the given AesCipher, and keeps the result with
 * the protocol version and type. parse decrypts a payload's body and uses its type to choose which
 * SSMGPB message class to parse it into. The Type enum ties each message kind to an integer code,
 * and the header constants give the byte sizes of a version, type and body-size header. Either
 * direction returns null on failure, and every failure except a failed decryption is logged.
 */
package com.samsung.android.sdk.ssf.message.server;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.samsung.android.sdk.ssf.message.io.SSMGPB;
import com.samsung.android.sdk.ssf.message.network.ChannelMessage;
import com.samsung.android.sdk.ssf.message.util.AesCipher;
import com.samsung.android.sdk.ssf.message.util.MessageLog;

public class MessagePayload {
    public static final int TCP_HEADER_BODYSIZE_BYTES = 4;
    public static final int TCP_HEADER_VERSION_BYTES = 1;
    public static final int TCP_HEADER_TYPE_BYTES = 1;
    /**
     * Six bytes in all: one version byte, one type byte and a four-byte body size.
     */
    public static final int TCP_HEADER_BYTES = MessagePayload.TCP_HEADER_VERSION_BYTES +
            MessagePayload.TCP_HEADER_TYPE_BYTES + MessagePayload.TCP_HEADER_BODYSIZE_BYTES;
    /**
     * Body length limit in bytes, one million.
     */
    public static final int TCP_BODY_MAX_BYTES = 1000000;

    private static final String TAG = MessagePayload.class.getSimpleName();

    /**
     * Copied from the ChannelMessage in buildFrom and back into a new ChannelMessage in parse;
     * nothing here validates it.
     */
    private final int protocolVersion;
    private final MessagePayload.Type type;
    /**
     * Ciphertext from AesCipher.encrypt; the array reference is kept exactly as passed to the
     * constructor.
     */
    private final byte[] encryptedBody;

    /**
     * Message kinds, each tied to an integer code. A request and its reply usually take
     * consecutive codes, the request on the even one and the reply on the next odd one, as with
     * ChatRequest 10 and ChatReply 11. Codes 4, 5 and 42 to 45 have no constant.
     */
    public enum Type {
        ChannelAuthRequest(0),
        ChannelAuthReply(1),
        ClientEcho(2),
        ClientEchoReply(3),
        CurrentTimeRequest(6),
        CurrentTimeReply(7),
        CreateChatroomRequest(8),
        CreateChatroomReply(9),
        ChatRequest(10),
        ChatReply(11),
        AllowChatRequest(12),
        AllowChatReply(13),
        GetAllUnreadMessageRequest(14),
        GetAllUnreadMessageReply(15),
        ForwardOnlineMessage(16),
        ForwardOnlineMessageReply(17),
        ForwardUnreadMessage(18),
        ForwardUnreadMessageReply(19),
        ReadMessageRequest(20),
        ReadMessageReply(21),
        EndChatRequest(22),
        EndChatReply(23),
        InviteRequest(24),
        InviteReply(25),
        RemoveMemberRequest(26),
        RemoveMemberReply(27),
        ChangeOwnerRequest(28),
        ChangeOwnerReply(29),
        ChangeChatroomMetaRequest(30),
        ChangeChatroomMetaReply(31),
        SubscribeTypingStatus(32),
        SubscribeTypingStatusReply(33),
        UnsubscribeTypingStatus(34),
        UnsubscribeTypingStatusReply(35),
        IsTyping(36),
        TypingUpdated(37),
        RecallMessageRequest(38),
        RecallMessageReply(39),
        DestroyChatroomRequest(40),
        DestroyChatroomReply(41),
        UnsealMessageRequest(46),
        UnsealMessageReply(47);

        /**
         * Integer code returned by getValue; valueOf(int) maps it back to the constant.
         */
        private final int value;

        Type(int value) {
            this.value = value;
        }

        /**
         * Reverse lookup from an integer code to its constant, overloading the enum's built-in
         * valueOf(String). For example, valueOf(46) gives UnsealMessageRequest, while a code
         * without a constant, such as 4, 42 or a negative number, matches no case and yields null,
         * so callers must check the result.
         */
        public static MessagePayload.Type valueOf(int value) {
            // Stays null when no case matches, because the switch has no default branch.
            MessagePayload.Type type = null;
            switch (value) {
                case 0:
                    type = Type.ChannelAuthRequest;
                    break;
                case 1:
                    type = Type.ChannelAuthReply;
                    break;
                case 2:
                    type = Type.ClientEcho;
                    break;
                case 3:
                    type = Type.ClientEchoReply;
                    break;
                case 6:
                    type = Type.CurrentTimeRequest;
                    break;
                case 7:
                    type = Type.CurrentTimeReply;
                    break;
                case 8:
                    type = Type.CreateChatroomRequest;
                    break;
                case 9:
                    type = Type.CreateChatroomReply;
                    break;
                case 10:
                    type = Type.ChatRequest;
                    break;
                case 11:
                    type = Type.ChatReply;
                    break;
                case 12:
                    type = Type.AllowChatRequest;
                    break;
                case 13:
                    type = Type.AllowChatReply;
                    break;
                case 14:
                    type = Type.GetAllUnreadMessageRequest;
                    break;
                case 15:
                    type = Type.GetAllUnreadMessageReply;
                    break;
                case 16:
                    type = Type.ForwardOnlineMessage;
                    break;
                case 17:
                    type = Type.ForwardOnlineMessageReply;
                    break;
                case 18:
                    type = Type.ForwardUnreadMessage;
                    break;
                case 19:
                    type = Type.ForwardUnreadMessageReply;
                    break;
                case 20:
                    type = Type.ReadMessageRequest;
                    break;
                case 21:
                    type = Type.ReadMessageReply;
                    break;
                case 22:
                    type = Type.EndChatRequest;
                    break;
                case 23:
                    type = Type.EndChatReply;
                    break;
                case 24:
                    type = Type.InviteRequest;
                    break;
                case 25:
                    type = Type.InviteReply;
                    break;
                case 26:
                    type = Type.RemoveMemberRequest;
                    break;
                case 27:
                    type = Type.RemoveMemberReply;
                    break;
                case 28:
                    type = Type.ChangeOwnerRequest;
                    break;
                case 29:
                    type = Type.ChangeOwnerReply;
                    break;
                case 30:
                    type = Type.ChangeChatroomMetaRequest;
                    break;
                case 31:
                    type = Type.ChangeChatroomMetaReply;
                    break;
                case 32:
                    type = Type.SubscribeTypingStatus;
                    break;
                case 33:
                    type = Type.SubscribeTypingStatusReply;
                    break;
                case 34:
                    type = Type.UnsubscribeTypingStatus;
                    break;
                case 35:
                    type = Type.UnsubscribeTypingStatusReply;
                    break;
                case 36:
                    type = Type.IsTyping;
                    break;
                case 37:
                    type = Type.TypingUpdated;
                    break;
                case 38:
                    type = Type.RecallMessageRequest;
                    break;
                case 39:
                    type = Type.RecallMessageReply;
                    break;
                case 40:
                    type = Type.DestroyChatroomRequest;
                    break;
                case 41:
                    type = Type.DestroyChatroomReply;
                    break;
                case 46:
                    type = Type.UnsealMessageRequest;
                    break;
                case 47:
                    type = Type.UnsealMessageReply;
                    break;
            }
            return type;
        }

        public final int getValue() {
            return value;
        }
    }

    /**
     * Stores the three values without any checks; buildFrom is the path that validates them before
     * calling this.
     */
    public MessagePayload(int protocolVersion, MessagePayload.Type type, byte[] encryptedBody) {
        this.protocolVersion = protocolVersion;
        this.type = type;
        this.encryptedBody = encryptedBody;
    }

    /**
     * Turns a ChannelMessage into a payload ready to send: it checks the inputs, serializes the
     * protobuf with toByteArray, encrypts the bytes and packs the ciphertext with the message's
     * type and protocol version. It logs and returns null when the message, cipher, type or
     * protobuf is null, or when the serialized or encrypted bytes come out null or empty.
     */
    public static MessagePayload buildFrom(ChannelMessage channelMsg, AesCipher cipher) {
        if (channelMsg == null) {
            MessageLog.e("buildFrom. Invalid channelMsg.", TAG);
            return null;
        }
        if (cipher == null) {
            MessageLog.e("buildFrom. Invalid cipher.", TAG);
            return null;
        }

        MessagePayload.Type type = channelMsg.getType();
        GeneratedMessageLite gpbMsg = channelMsg.getGpbMsg();
        // The version is passed through unchecked, so zero or a negative value is accepted.
        int protocolVersion = channelMsg.getProtocolVersion();
        if (type == null) {
            MessageLog.e("buildFrom. Invalid type.", TAG);
            return null;
        } else if (gpbMsg == null) {
            MessageLog.e("buildFrom. Invalid gpbMsg.", TAG);
            return null;
        }

        byte[] body = gpbMsg.toByteArray();
        // A protobuf whose fields all hold default values serializes to zero bytes, so such a
        // message is rejected here instead of being sent with an empty body.
        if ((body == null) || (body.length == 0)) {
            MessageLog.e("buildFrom. Invalid body.", TAG);
            return null;
        }

        // Encryption runs after serialization, so the ciphertext covers the whole protobuf
        // encoding, while the type and version stay unencrypted in the payload fields.
        byte[] encryptedBody = cipher.encrypt(body);
        if ((encryptedBody == null) || (encryptedBody.length == 0)) {
            MessageLog.e("buildFrom. Invalid encryptedBody.", TAG);
            return null;
        }

        return new MessagePayload(protocolVersion, type, encryptedBody);
    }

    /**
     * Reverses buildFrom for incoming payloads. It decrypts the body, parses it into the SSMGPB
     * class that matches the payload's type, and wraps it in a ChannelMessage whose request id is
     * read from the parsed message, so ChannelRequestQueue can pair a reply with its waiting
     * request. It returns null for a null payload or cipher, a failed decryption, a type without a
     * case, or bytes that do not parse as the chosen message.
     */
    public static ChannelMessage parse(MessagePayload payload, AesCipher cipher) {
        if (payload == null) {
            MessageLog.e("parse. Invalid payload.", TAG);
            return null;
        }
        if (cipher == null) {
            MessageLog.e("parse. Invalid cipher.", TAG);
            return null;
        }

        int protocolVersion = payload.getProtocolVersion();
        MessagePayload.Type type = payload.getType();
        // Only the body needs the cipher; the version and type were read directly from the
        // payload.
        byte[] decryptedBody = cipher.decrypt(payload.getEncryptedBody());
        // A failed decryption returns null without logging, unlike the other failure paths in this
        // method.
        if (decryptedBody == null) {
            return null;
        }
        try {
            // Every case follows the same steps: parseFrom on the decrypted bytes, then a
            // ChannelMessage built from that message's getRequestId, the payload type and the
            // payload's protocol version. Supporting another type needs a new case here as well as
            // a constant in Type.
            switch (type) {
                case ChannelAuthReply: {
                    SSMGPB.ChannelAuthReply authReply =
                            SSMGPB.ChannelAuthReply.parseFrom(decryptedBody);
                    return new ChannelMessage<>(authReply.getRequestId(), type, authReply,
                            protocolVersion);
                }
                // Besides reply types, the switch accepts ClientEcho, TypingUpdated,
                // ForwardOnlineMessage and ForwardUnreadMessage.
                case ClientEcho: {
                    SSMGPB.ClientEcho clientEcho = SSMGPB.ClientEcho.parseFrom(decryptedBody);
                    return new ChannelMessage<>(clientEcho.getRequestId(), type, clientEcho,
                            protocolVersion);
                }
                case CreateChatroomReply: {
                    SSMGPB.CreateChatroomReply createChatroomReply =
                            SSMGPB.CreateChatroomReply.parseFrom(decryptedBody);
                    return new ChannelMessage<>(createChatroomReply.getRequestId(), type,
                            createChatroomReply, protocolVersion);
                }
                case ChatReply: {
                    SSMGPB.ChatReply chatReply = SSMGPB.ChatReply.parseFrom(decryptedBody);
                    return new ChannelMessage<>(chatReply.getRequestId(), type, chatReply,
                            protocolVersion);
                }
                case AllowChatReply: {
                    SSMGPB.AllowChatReply allowChatReply =
                            SSMGPB.AllowChatReply.parseFrom(decryptedBody);
                    return new ChannelMessage<>(allowChatReply.getRequestId(), type,
                            allowChatReply, protocolVersion);
                }
                case GetAllUnreadMessageReply: {
                    SSMGPB.GetAllUnreadMessageReply getAllUnreadMessageReply =
                            SSMGPB.GetAllUnreadMessageReply.parseFrom(decryptedBody);
                    return new ChannelMessage<>(getAllUnreadMessageReply.getRequestId(), type,
                            getAllUnreadMessageReply, protocolVersion);
                }
                case ReadMessageReply: {
                    SSMGPB.ReadMessageReply readMessageReply =
                            SSMGPB.ReadMessageReply.parseFrom(decryptedBody);
                    return new ChannelMessage<>(readMessageReply.getRequestId(), type,
                            readMessageReply, protocolVersion);
                }
                case EndChatReply: {
                    SSMGPB.EndChatReply endChatReply =
                            SSMGPB.EndChatReply.parseFrom(decryptedBody);
                    return new ChannelMessage<>(endChatReply.getRequestId(), type, endChatReply,
                            protocolVersion);
                }
                case InviteReply: {
                    SSMGPB.InviteReply inviteReply = SSMGPB.InviteReply.parseFrom(decryptedBody);
                    return new ChannelMessage<>(inviteReply.getRequestId(), type, inviteReply,
                            protocolVersion);
                }
                case RemoveMemberReply: {
                    SSMGPB.RemoveMemberReply removeMemberReply =
                            SSMGPB.RemoveMemberReply.parseFrom(decryptedBody);
                    return new ChannelMessage<>(removeMemberReply.getRequestId(), type,
                            removeMemberReply, protocolVersion);
                }
                case ChangeOwnerReply: {
                    SSMGPB.ChangeOwnerReply changeOwnerReply =
                            SSMGPB.ChangeOwnerReply.parseFrom(decryptedBody);
                    return new ChannelMessage<>(changeOwnerReply.getRequestId(), type,
                            changeOwnerReply, protocolVersion);
                }
                case ChangeChatroomMetaReply: {
                    SSMGPB.ChangeChatroomMetaReply changeChatroomMetaReply =
                            SSMGPB.ChangeChatroomMetaReply.parseFrom(decryptedBody);
                    return new ChannelMessage<>(changeChatroomMetaReply.getRequestId(), type,
                            changeChatroomMetaReply, protocolVersion);
                }
                case SubscribeTypingStatusReply: {
                    SSMGPB.SubscribeTypingStatusReply subscribeTypingStatusReply =
                            SSMGPB.SubscribeTypingStatusReply.parseFrom(decryptedBody);
                    return new ChannelMessage<>(subscribeTypingStatusReply.getRequestId(), type,
                            subscribeTypingStatusReply, protocolVersion);
                }
                case UnsubscribeTypingStatusReply: {
                    SSMGPB.UnsubscribeTypingStatusReply unsubscribeTypingStatusReply =
                            SSMGPB.UnsubscribeTypingStatusReply.parseFrom(decryptedBody);
                    return new ChannelMessage<>(unsubscribeTypingStatusReply.getRequestId(), type,
                            unsubscribeTypingStatusReply, protocolVersion);
                }
                case TypingUpdated: {
                    SSMGPB.TypingUpdated TypingUpdated =
                            SSMGPB.TypingUpdated.parseFrom(decryptedBody);
                    return new ChannelMessage<>(TypingUpdated.getRequestId(), type,
                            TypingUpdated, protocolVersion);
                }
                case DestroyChatroomReply: {
                    SSMGPB.DestroyChatroomReply destroyChatroomReply =
                            SSMGPB.DestroyChatroomReply.parseFrom(decryptedBody);
                    return new ChannelMessage<>(destroyChatroomReply.getRequestId(), type,
                            destroyChatroomReply, protocolVersion);
                }
                case UnsealMessageReply: {
                    SSMGPB.UnsealMessageReply unsealMessageReply =
                            SSMGPB.UnsealMessageReply.parseFrom(decryptedBody);
                    return new ChannelMessage<>(unsealMessageReply.getRequestId(), type,
                            unsealMessageReply, protocolVersion);
                }
                case RecallMessageReply: {
                    SSMGPB.RecallMessageReply recallMessageReply =
                            SSMGPB.RecallMessageReply.parseFrom(decryptedBody);
                    return new ChannelMessage<>(recallMessageReply.getRequestId(), type,
                            recallMessageReply, protocolVersion);
                }
                case ForwardOnlineMessage: {
                    SSMGPB.ForwardOnlineMessage forwardOnlineMessage =
                            SSMGPB.ForwardOnlineMessage.parseFrom(decryptedBody);
                    return new ChannelMessage<>(forwardOnlineMessage.getRequestId(), type,
                            forwardOnlineMessage, protocolVersion);
                }
                case ForwardUnreadMessage: {
                    SSMGPB.ForwardUnreadMessage forwardUnreadMessage =
                            SSMGPB.ForwardUnreadMessage.parseFrom(decryptedBody);
                    return new ChannelMessage<>(forwardUnreadMessage.getRequestId(), type,
                            forwardUnreadMessage, protocolVersion);
                }
                // Reached by every type without a case, including all request types and replies
                // such as ClientEchoReply and CurrentTimeReply.
                default: {
                    MessageLog.e("parse. Unknown payload.", TAG);
                    break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Bytes that are malformed for the chosen message type end here; the exception is
            // logged and the method falls through to return null.
            MessageLog.e("parse. " + e, TAG);
        }
        return null;
    }

    /**
     * Returns the internal array itself, so any change a caller makes to it also changes this
     * payload.
     */
    public byte[] getEncryptedBody() {
        return encryptedBody;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public MessagePayload.Type getType() {
        return type;
    }
}
