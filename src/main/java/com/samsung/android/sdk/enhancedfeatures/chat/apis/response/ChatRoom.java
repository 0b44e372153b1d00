/*
 * Snapshot of a chat room: numeric id, SINGLE or GROUP type, title, an int msgTtl and a list of
 * Member entries, each with chatid, msisdn and a Status. Type converts to and from int codes,
 * while Member.Status converts to and from the message layer's NotiType enum, so NotiType values
 * can be handed out as API-level constants.
 */
package com.samsung.android.sdk.enhancedfeatures.chat.apis.response;

import com.samsung.android.sdk.ssf.message.io.SSMGPB.NotiType;

import java.util.ArrayList;

public class ChatRoom {

    private long msgRoomId;
    private Type msgRoomType;
    /**
     * Stored by reference as passed; the getter returns the same list object, so changes made
     * through either side are visible to both.
     */
    private ArrayList<Member> msgRoomMemberList;
    private String msgRoomTitle;
    private int msgTtl;

    public ChatRoom(long msgRoomId, Type msgRoomType, ArrayList<Member> msgRoomMemberList, String msgRoomTitle, int msgTtl) {
        this.msgRoomId = msgRoomId;
        this.msgRoomType = msgRoomType;
        this.msgRoomMemberList = msgRoomMemberList;
        this.msgRoomTitle = msgRoomTitle;
        this.msgTtl = msgTtl;
    }

    public long getMsgRoomId() {
        return msgRoomId;
    }

    public ArrayList<Member> getMsgRoomMemberList() {
        return msgRoomMemberList;
    }

    public String getMsgRoomTitle() {
        return msgRoomTitle;
    }

    public Type getMsgRoomType() {
        return msgRoomType;
    }

    public int getMsgTtl() {
        return msgTtl;
    }

    public enum Type {
        SINGLE(0), GROUP(1);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        /**
         * Codes 0 and 1 map to SINGLE and GROUP; any other int returns null.
         */
        public static Type valueOf(int value) {
            switch (value) {
                case 0:
                    return SINGLE;
                case 1:
                    return GROUP;
            }
            return null;
        }

        public final int getValue() {
            return value;
        }
    }

    /**
     * Room member whose status is fixed at construction, as there is no setter.
     */
    public static class Member {

        private long chatid;
        private String msisdn;
        private Status status;

        public Member(long chatid, String msisdn, Status status) {
            this.chatid = chatid;
            this.msisdn = msisdn;
            this.status = status;
        }

        public long getChatid() {
            return chatid;
        }

        public String getMsisdn() {
            return msisdn;
        }

        public Status getStatus() {
            return status;
        }

        /**
         * Nine statuses, each wrapping one NotiType; OWNER and OWNER_BY_SYSTEM keep the two
         * separate owner-change notification types apart.
         */
        public enum Status {
            ENTERED(NotiType.ENTER),
            LEFT(NotiType.LEAVE),
            ENABLED(NotiType.ENABLED),
            DISABLED(NotiType.DISABLED),
            DEREGISTERED(NotiType.DEREGISTERED),
            OWNER(NotiType.OWNER_CHANGED),
            OWNER_BY_SYSTEM(NotiType.OWNER_CHANGED_BY_SYSTEM),
            EXPELLED(NotiType.EXPELLED),
            MEMBER(NotiType.CHATROOM_MEMBER);

            private final NotiType value;

            Status(NotiType value) {
                this.value = value;
            }

            /**
             * Reverse of getValue for the nine mapped NotiType constants; any other NotiType
             * returns null, and a null argument throws NullPointerException because switching on a
             * null enum does. Example: valueOf(NotiType.OWNER_CHANGED) returns OWNER.
             */
            public static Status valueOf(NotiType value) {
                switch (value) {
                    case ENTER:
                        return ENTERED;
                    case LEAVE:
                        return LEFT;
                    case ENABLED:
                        return ENABLED;
                    case DISABLED:
                        return DISABLED;
                    case DEREGISTERED:
                        return DEREGISTERED;
                    case OWNER_CHANGED:
                        return OWNER;
                    case OWNER_CHANGED_BY_SYSTEM:
                        return OWNER_BY_SYSTEM;
                    case EXPELLED:
                        return EXPELLED;
                    case CHATROOM_MEMBER:
                        return MEMBER;
                }
                return null;
            }

            public final NotiType getValue() {
                return value;
            }
        }
    }
}
