/*
 * Stand-in for the cloud SDK's message proxy (the TCP chat channel that ssf/message's
 * ChannelSocket opens), a small working replacement on loopback. It speaks the channel's framing
 * (version, type, big-endian body size, then the body) with SSMGPB messages, AES-encrypted with
 * the key set ChatServer gave each user: the channel authentication key for ChannelAuthRequest
 * and its reply, the message key after that. It keeps the rooms and their members, hands each
 * chat message to the other members (ForwardOnlineMessage to those online, else kept until they
 * ask for their unread messages) and tells the sender when a member got it (delivery ack) and
 * read it (read ack), and expels members on the request of one. Requests it does not know are
 * left unanswered. The join reply names it as the "msgproxy-primary" server.
 */
package com.samsung.android.sdk.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.samsung.android.sdk.ssf.message.io.SSMGPB;
import com.samsung.android.sdk.ssf.message.server.MessagePayload;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MessageServer {
    /** Result codes: done, done for some receivers only, bad access token, no such room or not a member, no valid receiver. */
    static final int OK = 1000;
    static final int PARTLY_DONE = 1001;
    static final int INVALID_TOKEN = 2001;
    static final int NOT_MEMBER = 3001;
    static final int NO_VALID_RECEIVER = 3002;

    private final EnhancedFeaturesServer owner;
    private final ServerSocket serverSocket;
    /** chat id -> its authenticated channel */
    private final Map<Long, Channel> online = new HashMap<>();
    private final Map<Long, Room> rooms = new HashMap<>();
    /** chat id -> entries kept while the user was offline */
    private final Map<Long, List<SSMGPB.InboxEntry>> unread = new HashMap<>();
    /** request id of a forward -> the chat messages in it, acknowledged to their senders on its reply */
    private final Map<Long, List<SSMGPB.InboxEntry>> forwards = new HashMap<>();
    private long nextRoomId = 1;
    private long nextRequestId = 1;

    /** One chat room: its members in the order they came. */
    static class Room {
        final long id;
        final SSMGPB.ChatType type;
        final String title;
        final List<Long> members = new ArrayList<>();

        Room(long id, SSMGPB.ChatType type, String title) {
            this.id = id;
            this.type = type;
            this.title = title;
        }
    }

    /** One connection; chatId and key are set once its ChannelAuthRequest passed. */
    private static class Channel {
        final Socket socket;
        long chatId = -1;
        String key;

        Channel(Socket socket) {
            this.socket = socket;
        }
    }

    MessageServer(EnhancedFeaturesServer owner) throws IOException {
        this.owner = owner;
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "MessageServer");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
        synchronized (this) {
            for (Channel ch : online.values()) {
                close(ch);
            }
        }
    }

    /** The room with this id, or null. */
    public synchronized Room getRoom(long id) {
        return rooms.get(id);
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                Thread t = new Thread(() -> serve(new Channel(s)), "MessageServer channel");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads frames until the client goes; a frame that does not decrypt or parse is skipped. */
    private void serve(Channel ch) {
        try (Socket s = ch.socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            while (true) {
                int version = in.readUnsignedByte();
                MessagePayload.Type type = MessagePayload.Type.valueOf(in.readUnsignedByte());
                int size = in.readInt();
                if (size < 0 || size > MessagePayload.TCP_BODY_MAX_BYTES) {
                    System.out.println("MessageServer: body size " + size + ", closing");
                    return;
                }
                byte[] body = new byte[size];
                in.readFully(body);
                System.out.println("MessageServer: " + type + " from " + ch.chatId);
                if (ch.chatId < 0) {
                    if (type != MessagePayload.Type.ChannelAuthRequest || !authenticate(ch, version, body)) {
                        return;
                    }
                    continue;
                }
                try {
                    handle(ch, version, type, aes(Cipher.DECRYPT_MODE, ch.key, body));
                } catch (GeneralSecurityException | InvalidProtocolBufferException e) {
                    System.out.println("MessageServer: unreadable " + type + ": " + e);
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            synchronized (this) {
                if (online.get(ch.chatId) == ch) {
                    online.remove(ch.chatId);
                }
            }
        }
    }

    /**
     * Finds the user whose channel authentication key opens the request and whose chat id it
     * names, and checks the access token. Returns false when no key opens it.
     */
    private boolean authenticate(Channel ch, int version, byte[] body) throws IOException {
        ChatServer chat = owner.getChatServer();
        for (long chatId : chat.getChatIds()) {
            String authKey = chat.getChannelAuthKey(chatId);
            SSMGPB.ChannelAuthRequest req;
            try {
                req = SSMGPB.ChannelAuthRequest.parseFrom(aes(Cipher.DECRYPT_MODE, authKey, body));
            } catch (GeneralSecurityException | InvalidProtocolBufferException e) {
                continue;
            }
            if (req.getUserId() != chatId) {
                continue;
            }
            AccountServer.Account a = owner.getAccountServer().byDuid(String.valueOf(chatId));
            boolean valid = a != null && a.accessToken.equals(req.getAccessToken());
            SSMGPB.ChannelAuthReply reply = SSMGPB.ChannelAuthReply.newBuilder()
                    .setRequestId(req.getRequestId())
                    .setResult(result(valid ? OK : INVALID_TOKEN, valid ? "OK" : "Invalid access token"))
                    .build();
            write(ch, version, authKey, MessagePayload.Type.ChannelAuthReply, reply);
            if (valid) {
                synchronized (this) {
                    ch.chatId = chatId;
                    ch.key = chat.getKey(chatId);
                    Channel old = online.put(chatId, ch);
                    if (old != null) {
                        close(old);
                    }
                }
            }
            return true;
        }
        System.out.println("MessageServer: no user's key opens the channel authentication");
        return false;
    }

    private synchronized void handle(Channel ch, int version, MessagePayload.Type type, byte[] body)
            throws IOException {
        switch (type) {
            case CreateChatroomRequest:
                createChatroom(ch, SSMGPB.CreateChatroomRequest.parseFrom(body));
                break;
            case AllowChatRequest:
                allowChat(ch, SSMGPB.AllowChatRequest.parseFrom(body));
                break;
            case ChatRequest:
                chat(ch, SSMGPB.ChatRequest.parseFrom(body));
                break;
            case ForwardOnlineMessageReply:
                delivered(ch, SSMGPB.ForwardOnlineMessageReply.parseFrom(body).getRequestId());
                break;
            case ReadMessageRequest:
                read(ch, SSMGPB.ReadMessageRequest.parseFrom(body));
                break;
            case GetAllUnreadMessageRequest: {
                SSMGPB.GetAllUnreadMessageRequest req = SSMGPB.GetAllUnreadMessageRequest.parseFrom(body);
                send(ch, MessagePayload.Type.GetAllUnreadMessageReply, SSMGPB.GetAllUnreadMessageReply.newBuilder()
                        .setRequestId(req.getRequestId()).setResult(result(OK, "OK")).build());
                forwardUnread(ch, req.getMaxCount());
                break;
            }
            case ForwardUnreadMessageReply: {
                SSMGPB.ForwardUnreadMessageReply reply = SSMGPB.ForwardUnreadMessageReply.parseFrom(body);
                delivered(ch, reply.getRequestId());
                if (reply.hasNextPaginationKey()) {
                    forwardUnread(ch, reply.getMaxCount());
                }
                break;
            }
            case EndChatRequest:
                endChat(ch, SSMGPB.EndChatRequest.parseFrom(body));
                break;
            case RemoveMemberRequest:
                removeMembers(ch, SSMGPB.RemoveMemberRequest.parseFrom(body));
                break;
            case ClientEchoReply:
                break;
            default:
                System.out.println("MessageServer: " + type + " is not served");
                break;
        }
    }

    /** A SINGLE room of the same two users is reused; receivers that are no user are reported. */
    private void createChatroom(Channel ch, SSMGPB.CreateChatroomRequest req) throws IOException {
        List<Long> valid = new ArrayList<>();
        SSMGPB.WrongReceiverDetail.Builder wrong = SSMGPB.WrongReceiverDetail.newBuilder();
        for (long r : req.getReceiversList()) {
            if (r == ch.chatId || valid.contains(r)) {
                continue;
            }
            if (owner.getAccountServer().byDuid(String.valueOf(r)) != null) {
                valid.add(r);
            } else {
                wrong.addInvalidReceivers(r);
            }
        }
        SSMGPB.CreateChatroomReply.Builder reply = SSMGPB.CreateChatroomReply.newBuilder()
                .setRequestId(req.getRequestId());
        if (valid.isEmpty() && req.getChatType() != SSMGPB.ChatType.MONO_GROUP) {
            reply.setResult(result(NO_VALID_RECEIVER, "No valid receiver").toBuilder().setWrongReceiverDetail(wrong));
            send(ch, MessagePayload.Type.CreateChatroomReply, reply.build());
            return;
        }
        Room room = null;
        if (req.getChatType() == SSMGPB.ChatType.SINGLE) {
            for (Room r : rooms.values()) {
                if (r.type == SSMGPB.ChatType.SINGLE && r.members.size() == 2
                        && r.members.contains(ch.chatId) && r.members.contains(valid.get(0))) {
                    room = r;
                }
            }
        }
        if (room == null) {
            room = new Room(nextRoomId++, req.getChatType(), req.hasChatroomTitle() ? req.getChatroomTitle() : null);
            room.members.add(ch.chatId);
            room.members.addAll(req.getChatType() == SSMGPB.ChatType.SINGLE ? valid.subList(0, 1) : valid);
            rooms.put(room.id, room);
        }
        SSMGPB.Result.Builder result = result(wrong.getInvalidReceiversCount() == 0 ? OK : PARTLY_DONE, "OK").toBuilder();
        if (wrong.getInvalidReceiversCount() > 0) {
            result.setWrongReceiverDetail(wrong);
        }
        send(ch, MessagePayload.Type.CreateChatroomReply, reply.setResult(result).setChatroomId(room.id).build());
    }

    /** Join or enter: the members (their numbers as names) and the room's title when asked for. */
    private void allowChat(Channel ch, SSMGPB.AllowChatRequest req) throws IOException {
        Room room = rooms.get(req.getChatroomId());
        SSMGPB.AllowChatReply.Builder reply = SSMGPB.AllowChatReply.newBuilder()
                .setRequestId(req.getRequestId()).setChatroomId(req.getChatroomId());
        if (room == null || !room.members.contains(ch.chatId)) {
            send(ch, MessagePayload.Type.AllowChatReply, reply.setResult(result(NOT_MEMBER, "Not a member")).build());
            return;
        }
        if (req.getNeedOrderedChatroomMemberList()) {
            for (long m : room.members) {
                AccountServer.Account a = owner.getAccountServer().byDuid(String.valueOf(m));
                reply.addOrderedChatroomMemberList(SSMGPB.ChatroomMemberStatus.newBuilder()
                        .setUserId(m).setName(a == null ? "" : a.msisdn).setAvailable(a != null));
            }
        }
        if (req.getNeedChatroomMeta() && room.title != null) {
            reply.setTitle(room.title);
        }
        send(ch, MessagePayload.Type.AllowChatReply, reply.setResult(result(OK, "OK")).build());
    }

    /** Answers with each message's sent time, then hands the messages to the other members. */
    private void chat(Channel ch, SSMGPB.ChatRequest req) throws IOException {
        Room room = rooms.get(req.getChatroomId());
        SSMGPB.ChatReply.Builder reply = SSMGPB.ChatReply.newBuilder()
                .setRequestId(req.getRequestId()).setChatroomId(req.getChatroomId());
        if (room == null || !room.members.contains(ch.chatId)) {
            send(ch, MessagePayload.Type.ChatReply, reply.setResult(result(NOT_MEMBER, "Not a member")).build());
            return;
        }
        long now = System.currentTimeMillis();
        List<SSMGPB.InboxEntry> entries = new ArrayList<>();
        for (SSMGPB.ChatMessageParam p : req.getChatMessageParamsList()) {
            reply.addProcessedMessageEntries(SSMGPB.ProcessedMessageEntry.newBuilder()
                    .setMsgId(p.getMsgId()).setSentTime(now));
            SSMGPB.InboxEntry.Builder e = entry(room, p.getMsgId(), p.getMsgType(), ch.chatId, now)
                    .setChatMsg(p.getChatMsg());
            if (p.hasMsgTtl()) {
                e.setMsgTtl(p.getMsgTtl());
            }
            entries.add(e.build());
        }
        send(ch, MessagePayload.Type.ChatReply, reply.setResult(result(OK, "OK")).build());
        for (SSMGPB.InboxEntry e : entries) {
            for (long m : room.members) {
                if (m != ch.chatId) {
                    deliver(m, e);
                }
            }
        }
    }

    /** Marks the room read up to the given message: the sender of that message gets a read ack. */
    private void read(Channel ch, SSMGPB.ReadMessageRequest req) throws IOException {
        Room room = rooms.get(req.getChatroomId());
        SSMGPB.ReadMessageReply.Builder reply = SSMGPB.ReadMessageReply.newBuilder()
                .setRequestId(req.getRequestId()).setChatroomId(req.getChatroomId());
        if (room == null || !room.members.contains(ch.chatId)) {
            send(ch, MessagePayload.Type.ReadMessageReply, reply.setResult(result(NOT_MEMBER, "Not a member")).build());
            return;
        }
        send(ch, MessagePayload.Type.ReadMessageReply, reply.setResult(result(OK, "OK")).build());
        SSMGPB.InboxEntry last = req.getInboxEntry();
        if (last.getSender() != ch.chatId) {
            deliver(last.getSender(), entry(room, last.getMsgId(), SSMGPB.MsgType.READ_ACK, last.getSender(),
                    System.currentTimeMillis()).setReceiver(ch.chatId).build());
        }
    }

    /** Leaves the rooms; the members left get a LEAVE notification, an empty room goes. */
    private void endChat(Channel ch, SSMGPB.EndChatRequest req) throws IOException {
        AccountServer.Account me = owner.getAccountServer().byDuid(String.valueOf(ch.chatId));
        for (SSMGPB.EndChatEntry e : req.getEndChatEntriesList()) {
            Room room = rooms.get(e.getChatroomId());
            if (room == null || !room.members.remove(ch.chatId)) {
                continue;
            }
            if (room.members.isEmpty()) {
                rooms.remove(room.id);
                continue;
            }
            JsonObject noti = new JsonObject();
            noti.addProperty("type", SSMGPB.NotiType.LEAVE.name());
            noti.addProperty("userId", ch.chatId);
            noti.addProperty("data1", me == null ? "" : me.msisdn);
            JsonArray notis = new JsonArray();
            notis.add(noti);
            SSMGPB.InboxEntry entry = entry(room, 0, SSMGPB.MsgType.NOTI, ch.chatId, System.currentTimeMillis())
                    .setChatMsg(notis.toString()).build();
            for (long m : room.members) {
                deliver(m, entry);
            }
        }
        send(ch, MessagePayload.Type.EndChatReply, SSMGPB.EndChatReply.newBuilder()
                .setRequestId(req.getRequestId()).setResult(result(OK, "OK")).build());
    }

    /** Expels the members asked for; ids that are no member of the room are named as not existing. */
    private void removeMembers(Channel ch, SSMGPB.RemoveMemberRequest req) throws IOException {
        Room room = rooms.get(req.getChatroomId());
        SSMGPB.RemoveMemberReply.Builder reply = SSMGPB.RemoveMemberReply.newBuilder()
                .setRequestId(req.getRequestId()).setChatroomId(req.getChatroomId());
        if (room == null || !room.members.contains(ch.chatId)) {
            send(ch, MessagePayload.Type.RemoveMemberReply, reply.setResult(result(NOT_MEMBER, "Not a member")).build());
            return;
        }
        SSMGPB.WrongReceiverDetail.Builder wrong = SSMGPB.WrongReceiverDetail.newBuilder();
        for (long m : req.getRemovingMembersList()) {
            if (!room.members.remove(m)) {
                wrong.addNotExisting(m);
            }
        }
        send(ch, MessagePayload.Type.RemoveMemberReply, reply.setSentTime(System.currentTimeMillis())
                .setResult(result(OK, "OK").toBuilder().setWrongReceiverDetail(wrong)).build());
    }

    /** Forwards the entry to the user if online, else keeps it for the user's unread request. */
    private void deliver(long chatId, SSMGPB.InboxEntry entry) throws IOException {
        Channel ch = online.get(chatId);
        if (ch == null) {
            unread.computeIfAbsent(chatId, k -> new ArrayList<>()).add(entry);
            return;
        }
        long id = nextRequestId++;
        forwards.put(id, List.of(entry));
        send(ch, MessagePayload.Type.ForwardOnlineMessage, SSMGPB.ForwardOnlineMessage.newBuilder()
                .setRequestId(id).setChatroomId(entry.getChatroomId()).setInboxEntry(entry).build());
    }

    /** Sends the next page of at most max kept entries (10 when max is not set). */
    private void forwardUnread(Channel ch, int max) throws IOException {
        List<SSMGPB.InboxEntry> kept = unread.get(ch.chatId);
        if (kept == null || kept.isEmpty()) {
            return;
        }
        List<SSMGPB.InboxEntry> page = new ArrayList<>(kept.subList(0, Math.min(max > 0 ? max : 10, kept.size())));
        kept.subList(0, page.size()).clear();
        long id = nextRequestId++;
        forwards.put(id, page);
        SSMGPB.ForwardUnreadMessage.Builder msg = SSMGPB.ForwardUnreadMessage.newBuilder()
                .setRequestId(id).addAllInboxEntries(page);
        if (!kept.isEmpty()) {
            msg.setNextPaginationKey(String.valueOf(id));
        }
        send(ch, MessagePayload.Type.ForwardUnreadMessage, msg.build());
    }

    /** The client took the forward: each chat message in it is acknowledged to its sender. */
    private void delivered(Channel ch, long requestId) throws IOException {
        List<SSMGPB.InboxEntry> entries = forwards.remove(requestId);
        if (entries == null) {
            return;
        }
        for (SSMGPB.InboxEntry e : entries) {
            SSMGPB.MsgType t = e.getMsgType();
            if (t == SSMGPB.MsgType.TEXT || t == SSMGPB.MsgType.MEDIA || t == SSMGPB.MsgType.CUSTOM) {
                Room room = rooms.get(e.getChatroomId());
                if (room != null) {
                    deliver(e.getSender(), entry(room, e.getMsgId(), SSMGPB.MsgType.DELIVERY_ACK, e.getSender(),
                            System.currentTimeMillis()).setReceiver(ch.chatId).build());
                }
            }
        }
    }

    private static SSMGPB.InboxEntry.Builder entry(Room room, long msgId, SSMGPB.MsgType type, long sender,
            long sentTime) {
        return SSMGPB.InboxEntry.newBuilder().setChatroomId(room.id).setChatType(room.type).setMsgId(msgId)
                .setMsgType(type).setSender(sender).setSentTime(sentTime);
    }

    private static SSMGPB.Result result(int code, String msg) {
        return SSMGPB.Result.newBuilder().setCode(code).setMsg(msg).build();
    }

    private void send(Channel ch, MessagePayload.Type type, MessageLite msg) throws IOException {
        write(ch, 0, ch.key, type, msg);
    }

    private static void write(Channel ch, int version, String key, MessagePayload.Type type, MessageLite msg)
            throws IOException {
        byte[] body;
        try {
            body = aes(Cipher.ENCRYPT_MODE, key, msg.toByteArray());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        synchronized (ch) {
            DataOutputStream out = new DataOutputStream(ch.socket.getOutputStream());
            out.writeByte(version);
            out.writeByte(type.getValue());
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        }
    }

    private static void close(Channel ch) {
        try {
            ch.socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** AES-256/CBC/PKCS5 with a hex key set: 32 key bytes, then the IV. */
    static byte[] aes(int mode, String hexKey, byte[] data) throws GeneralSecurityException {
        byte[] k = new byte[hexKey.length() / 2];
        for (int i = 0; i < k.length; i++) {
            k[i] = (byte) Integer.parseInt(hexKey.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, 0, 32, "AES"), new IvParameterSpec(k, 32, k.length - 32));
        return c.doFinal(data);
    }
}
