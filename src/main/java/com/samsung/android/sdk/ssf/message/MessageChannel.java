/*
 * Client-side entry point for one message channel. The constructor resolves the primary and
 * optional secondary proxy endpoints, creates a MessageServerProtocol for the given API version
 * and builds a ChannelSocket that shares that protocol. Each request method checks its arguments,
 * throwing IllegalArgumentException, and hands the shared socket to a protocol send call; some
 * also pass the client and the chat id read from the key. close, shutDown and updateKey forward to
 * the socket and return false when there is no socket.
 */
package com.samsung.android.sdk.ssf.message;

import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.account.AuthorizationListener;
import com.samsung.android.sdk.ssf.message.io.KeySet;
import com.samsung.android.sdk.ssf.message.io.LeaveChatRoomData;
import com.samsung.android.sdk.ssf.message.io.MessageInfo;
import com.samsung.android.sdk.ssf.message.io.MessageMedia;
import com.samsung.android.sdk.ssf.message.io.MessageRoom;
import com.samsung.android.sdk.ssf.message.io.MessageRoomTypingStatus;
import com.samsung.android.sdk.ssf.message.io.User;
import com.samsung.android.sdk.ssf.message.network.ChannelSocket;
import com.samsung.android.sdk.ssf.message.server.MessageServerProtocol;
import com.samsung.android.sdk.ssf.message.util.MessageLog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class MessageChannel {

    private static final String TAG = "SSF " + MessageChannel.class.getSimpleName();

    /**
     * One protocol instance serves both the request methods and the socket, which receives it in
     * the constructor.
     */
    private final MessageServerProtocol messageServerProtocol;
    /**
     * Read from the key once at construction; updateKey forwards a new key to the socket but does
     * not refresh this value.
     */
    private long mChatId;
    /**
     * Assigned at the end of the constructor; the null checks in close, shutDown and updateKey
     * guard against this null initial value.
     */
    private ChannelSocket mChannelSocket = null;
    private SsfClient mClient = null;

    /**
     * A null clientInfo is rejected before any lookup; key must also be non-null because its chat
     * id is read after the addresses are resolved.
     */
    public MessageChannel(final SsfClient clientInfo, final KeySet key,
         final String serverApiVersion, final MessageChannelListener eventListener,
            final AuthorizationListener tokenCheckInfoListener) {

        if(clientInfo == null) {
            throw new IllegalArgumentException();
        }

        MessageLog.d("MessageChannel, messageProxy: "
                + clientInfo.getPrimaryMessageProxy()
                + ", secondary: " + clientInfo.getSecondaryMessageProxy(), TAG);
        // The proxy string is split on colons into host and port, so "msg:5223" gives host "msg"
        // and port 5223. A string without a colon, or with a non-numeric port, throws an unchecked
        // exception that is not caught here.
        String[] endpoint = clientInfo.getPrimaryMessageProxy().split(":");

        InetSocketAddress primaryServerAddr = null;
        InetSocketAddress secondaryServerAddr = null;

        try {
            // The log line resolves the host on its own, so the name is looked up again in the
            // next statement.
            MessageLog.d("MessageChannel, IP: " + InetAddress.getByName(endpoint[0])
                    + ", port: " + Integer.parseInt(endpoint[1]), TAG);

            primaryServerAddr = new InetSocketAddress(InetAddress.getByName(endpoint[0]),
                    Integer.parseInt(endpoint[1]));

            // The secondary proxy is optional; when it is null or empty, secondaryServerAddr stays
            // null.
            if (!TextUtils.isEmpty(clientInfo.getSecondaryMessageProxy())) {
                endpoint = clientInfo.getSecondaryMessageProxy().split(":");
                secondaryServerAddr = new InetSocketAddress(InetAddress.getByName(endpoint[0]),
                        Integer.parseInt(endpoint[1]));
            }
        } catch (UnknownHostException e) {
            // Only an unresolvable host is caught. The socket is still built, with any address
            // that failed left null, and if the primary lookup fails the secondary is never tried
            // because it sits in the same try block.
            MessageLog.e(e, TAG);
        }

        mClient = clientInfo;
        messageServerProtocol = new MessageServerProtocol(serverApiVersion);
        mChatId = key.getChatid();
        mChannelSocket = new ChannelSocket(clientInfo, key, primaryServerAddr, secondaryServerAddr,
                messageServerProtocol, eventListener, tokenCheckInfoListener);
    }

    /**
     * Shares the meta request with changeMessageRoomTitle: here the title is null and the lifetime
     * is real. Zero is accepted and negatives are rejected, so this method never sends the -1 that
     * the title change uses.
     */
    public final void changeMessageRoomMsgLifeTime(final long requestId, final long messageRoomId, final int lifeTime, final int transactionId, Bundle extra)
            throws IllegalAccessException {

        if (requestId <= 0) {
            throw new IllegalArgumentException("Request ID is Invalid.");
        }
        if (messageRoomId <= 0) {
            throw new IllegalArgumentException("Message ID is Invalid.");
        }
        if (lifeTime < 0) {
            throw new IllegalArgumentException(" New Message Life time is Invalid.");
        }
        messageServerProtocol.sendChangeChatroomMetaRequest(mChannelSocket, requestId, messageRoomId, null, lifeTime, transactionId, extra);
    }

    /**
     * Arguments go to the protocol unchecked, together with the client and the channel's chat id.
     */
    public final void changeMessageRoomOwner(final long requestId, final long messageRoomId, final long newOwner, final int transactionId, Bundle extra)
            throws IllegalAccessException {

        messageServerProtocol.sendChangeOwnerRequest(mChannelSocket, mClient, mChatId, requestId, messageRoomId, newOwner, transactionId, extra);
    }

    /**
     * The title must be non-empty; the request reuses the meta call with -1 in the lifetime slot.
     */
    public final void changeMessageRoomTitle(final long requestId, final long messageId, final String title, final int transcationId, Bundle extra)
            throws IllegalAccessException {

        if (requestId <= 0) {
            throw new IllegalArgumentException("Request ID is Invalid.");
        }
        if (messageId <= 0) {
            throw new IllegalArgumentException("Message ID is Invalid.");
        }
        if (title == null || title.isEmpty()) {
            throw new IllegalArgumentException("Empty Title has been given for Chat Room");
        }
        messageServerProtocol.sendChangeChatroomMetaRequest(mChannelSocket, requestId, messageId, title, -1, transcationId, extra);
    }

    /**
     * Short-circuits to false when no socket exists; otherwise returns the socket's own close
     * result.
     */
    public final boolean close() {
        return mChannelSocket != null && mChannelSocket.close();
    }

    /**
     * A single-user room: the one user is wrapped in a one-element list and sent as type SINGLE
     * with no title.
     */
    public final void createMessageRoom(final long requestId, final User user, final int transactionId, Bundle extra)
            throws IllegalAccessException {

        ArrayList<User> chatters = new ArrayList<User>();
        chatters.add(user);
        messageServerProtocol.sendCreateChatroomRequest(mChannelSocket, mClient, mChatId,
                requestId, MessageRoom.Type.SINGLE, chatters, null, transactionId, extra);
    }

    /**
     * Group room built from the given chatters and title, both passed unchecked.
     */
    public final void createMessageRoom(final long requestId, final ArrayList<User> chatters, final String title, final int transactionId, Bundle extra)
            throws IllegalAccessException {

        messageServerProtocol.sendCreateChatroomRequest(mChannelSocket, mClient, mChatId,
                requestId, MessageRoom.Type.GROUP, chatters, title, transactionId, extra);
    }

    /**
     * Sends no chatters and no title; only the room type marks the request.
     */
    public final void createMonoGroup(final long requestId, final int transactionId, Bundle extra)
            throws IllegalAccessException {

        messageServerProtocol.sendCreateChatroomRequest(mChannelSocket, mClient, mChatId,
                requestId, MessageRoom.Type.MONO_GROUP, null, null, transactionId, extra);
    }

    public final void destroyMessageRoom(final long requestId, final long messageId, final int transactionId, Bundle extra)
            throws IllegalAccessException {

        if (requestId <= 0) {
            throw new IllegalArgumentException("Request ID is Invalid.");
        }
        if (messageId <= 0) {
            throw new IllegalArgumentException("Message ID is Invalid.");
        }
        messageServerProtocol.sendDestroyChatroomRequest(mChannelSocket, requestId, messageId, transactionId, extra);
    }

    /**
     * Sends the allow-chat request with its first flag false and the caller's isCloseSubscription;
     * joinMessageRoom sends the same request with both flags true.
     */
    public final void enterMessageRoom(final long requestId, final long messageRoomId, final boolean isCloseSubscription, final int transactionId, Bundle extra)
            throws IllegalAccessException {

        if (requestId <= 0) {
            throw new IllegalArgumentException("Request ID is Invalid.");
        }
        if (messageRoomId <= 0) {
            throw new IllegalArgumentException("Message ID is Invalid.");
        }
        messageServerProtocol.sendAllowChatRequest(mChannelSocket, requestId, messageRoomId, false, isCloseSubscription, transactionId, extra);
    }

    public final void expelMessageRoomMember(final long requestId, final long messageId, final ArrayList<Long> members, final int transcationId, Bundle extra)
            throws IllegalAccessException {

        messageServerProtocol.sendRemoveMemberRequest(mChannelSocket, mClient, mChatId, requestId, messageId, members, transcationId, extra);
    }

    /**
     * Unlike the other requests, it takes no Bundle, checks nothing and declares no checked
     * exception.
     */
    public final void getAllUnreadMessages(final long requestId, final int max, final int transactionId) {

        messageServerProtocol.sendGetAllUnreadMessageRequest(mChannelSocket, requestId, max, transactionId);
    }

    public final void inviteUsersToMessageRoom(final long requestId, final long messageId, final ArrayList<User> members, final int transcationId, Bundle extra)
            throws IllegalAccessException {

        messageServerProtocol.sendInviteRequest(mChannelSocket, mClient, mChatId, requestId, messageId, members, transcationId, extra);
    }

    /**
     * The request id and room id must be positive, typingState must be non-empty and contentType
     * non-null; duration is passed on unchecked.
     */
    public final void isTyping(final long requestId, final long roomID, final String typingState, MessageRoomTypingStatus.TypingStatusContentType contentType, final int duration, final int transactionId, Bundle extra)
            throws IllegalAccessException {

        if (requestId <= 0) {
            throw new IllegalArgumentException("Request ID is Invalid.");
        }

        if (roomID <= 0) {
            throw new IllegalArgumentException("Message Room ID is Invalid.");
        }

        if (TextUtils.isEmpty(typingState)) {
            throw new IllegalArgumentException("typingState is Invalid.");
        }

        if (contentType == null) {
            throw new IllegalArgumentException("Content type cannot be null.");
        }

        messageServerProtocol.sendTypingState(mChannelSocket, requestId, roomID,
                typingState, contentType, duration, transactionId, extra);
    }

    public final void joinMessageRoom(final long requestId, final long messageRoomId, final int transactionId, Bundle extra)
            throws IllegalAccessException {

        if (requestId <= 0) {
            throw new IllegalArgumentException("Request ID is Invalid.");
        }
        if (messageRoomId <= 0) {
            throw new IllegalArgumentException("Message ID is Invalid.");
            }
        messageServerProtocol.sendAllowChatRequest(mChannelSocket, requestId, messageRoomId, true, true, transactionId, extra);
    }

    public final void leaveMessageRooms(final long requestId, final ArrayList<LeaveChatRoomData> leaveData, final int transactionId, Bundle extra)
            throws IllegalAccessException {

        // The list is checked before the request id, so a call that fails both checks reports the
        // empty list.
        if (leaveData == null || leaveData.size() == 0) {
            throw new IllegalArgumentException("No User has been selected to leave Chat Room");
        }

        if (requestId <= 0) {
            throw new IllegalArgumentException("Request ID is Invalid.");
        }

        messageServerProtocol.sendEndChatRequest(mChannelSocket, requestId, leaveData, transactionId, extra);
    }

    /**
     * Only the sender id is checked; the chatId parameter and the channel's own mChatId are both
     * sent as separate arguments.
     */
    public final void readMessageUpto(final long requestId, final long roomId, final long chatId, final MessageInfo.Type chatType, final long senderUID, final long checkedId, final int transactionId, Bundle extra)
            throws IllegalAccessException {

        if (senderUID <= 0) {
            throw new IllegalArgumentException("The DUID of the sender who sent the last message is Invalid.");
        }

        messageServerProtocol.sendReadMessageRequest(mChannelSocket, mClient, mChatId, requestId, roomId, chatId, chatType, senderUID, checkedId, transactionId, extra);
    }

    /**
     * No checks; passes the channel's chat id but not the client.
     */
    public final void readTimedMessage(final long requestId, final long messageId, final long messageRoomId, final MessageMedia.Type type, final long senderDuid, final int transactionId, Bundle extra)
            throws IllegalAccessException {

        messageServerProtocol.sendUnsealMessageRequest(mChannelSocket, mChatId, requestId, messageId, messageRoomId, type, senderDuid, transactionId, extra);
    }

    /**
     * All three ids must be positive; recallType and lastMessageId are passed unchecked.
     */
    public final void recallMessage(final long requestId, final long messageId, final long messageRoomId, final int recallType, final long lastMessageId, final Bundle bundle)
            throws IllegalAccessException {

        if (requestId <= 0) {
            throw new IllegalArgumentException("Request ID is Invalid.");
        }

        if (messageId <= 0) {
            throw new IllegalArgumentException("Message Room ID is Invalid.");
        }

        if (messageRoomId <= 0) {
            throw new IllegalArgumentException("Message ID is Invalid.");
        }

        messageServerProtocol.sendRecallMessageRequest(mChannelSocket, requestId, messageId, messageRoomId, recallType, lastMessageId , bundle);
    }

    /**
     * Delegates with a timer of -1, so it shares all of sendTimedMessage's checks.
     */
    public final void sendMessage(final long requestId, final long messageId, final long messageRoomId,
            final MessageInfo.Type messageType, final String textMsg, final MessageMedia media, final int transactionId, Bundle extra)
            throws IllegalAccessException {

        sendTimedMessage(requestId, messageId, messageRoomId, messageType, textMsg, media, -1,
                transactionId, extra);
    }

    /**
     * Checks run in order: ids, then type, then content. TEXT and CUSTOM need non-empty text,
     * MEDIA needs a non-null media object, and other types get no content check; the timer is not
     * checked. Example: TEXT with "" throws, and MEDIA with text but null media throws.
     */
    public final void sendTimedMessage(final long requestId, final long messageId, final long messageRoomId,
            final MessageInfo.Type messageType, final String textMsg, final MessageMedia media, final int timer,
            final int transactionId, Bundle extra)
            throws IllegalAccessException {

        if (requestId <= 0) {
            throw new IllegalArgumentException("Request ID is Invalid.");
        }

        if (messageId <= 0) {
            throw new IllegalArgumentException("Message Room ID is Invalid.");
        }

        if (messageRoomId <= 0) {
            throw new IllegalArgumentException("Message ID is Invalid.");
        }

        if (messageType == null) {
            throw new IllegalArgumentException("Message Type is Empty.");
        }

        if ((messageType == MessageInfo.Type.TEXT || messageType == MessageInfo.Type.CUSTOM)
                && TextUtils.isEmpty(textMsg)) {
            throw new IllegalArgumentException("Message Text is Empty.");
        }
        else if (messageType == MessageInfo.Type.MEDIA && media == null) {
            throw new IllegalArgumentException("Message Media is Null.");
        }

        messageServerProtocol.sendChatRequest(mChannelSocket, requestId, messageId,
                    messageRoomId, messageType, textMsg, media, timer, transactionId, extra);
    }

    /**
     * Same pattern as close: false without a socket, otherwise the socket's result.
     */
    public final boolean shutDown() {
        return mChannelSocket != null && mChannelSocket.shutDown();
    }

    /**
     * Both ids must be positive; subscribe and unsubscribe use the same checks and differ only in
     * the protocol call.
     */
    public final void subscribeTypingStatus(final long requestId, final long messageId, final int transactionId, Bundle extra)
            throws IllegalAccessException {

        if (requestId <= 0) {
            throw new IllegalArgumentException("Request ID is Invalid.");
        }

        if (messageId <= 0) {
            throw new IllegalArgumentException("Message Room ID is Invalid.");
        }

        messageServerProtocol.subscribeTypingStatus(mChannelSocket, requestId, messageId, transactionId, extra);
    }

    public final void unSubscribeTypingStatus(final long requestId, final long messageId, final int transactionId, Bundle extra)
            throws IllegalAccessException {

        if (requestId <= 0) {
            throw new IllegalArgumentException("Request ID is Invalid.");
        }

        if (messageId <= 0) {
            throw new IllegalArgumentException("Message Room ID is Invalid.");
        }

        messageServerProtocol.unsubscribeTypingStatus(mChannelSocket, requestId, messageId, transactionId, extra);
    }

    /**
     * Returns false without a socket; otherwise returns the socket's result.
     */
    public final boolean updateKey(final KeySet key) {
        return mChannelSocket != null && mChannelSocket.updateKey(key);
    }
}
