/*
 * Received chat message as exposed to API users: id, a Type code for text, media or custom
 * content, optional text and ChatMedia, sender chatid and send time in milliseconds. senderMsisdn
 * is not part of construction and is attached afterwards through its setter.
 */
package com.samsung.android.sdk.enhancedfeatures.chat.apis.response;

import com.samsung.android.sdk.enhancedfeatures.chat.apis.request.ChatMedia;

public class ChatInfo {

    private long msgId;
    private Type msgType;
    private String msgText;
    private ChatMedia msgMedia;
    private long senderChatid;
    private long sentTimeInMillis;

    /**
     * Null until setSenderMsisdn is called, since the constructor never sets it.
     */
    private String senderMsisdn;

    public ChatInfo(long msgId, Type msgType, String msgText, ChatMedia msgMedia, long senderChatid, long sentTimeInMillis) {
        this.msgId = msgId;
        this.msgType = msgType;
        this.msgText = msgText;
        this.msgMedia = msgMedia;
        this.senderChatid = senderChatid;
        this.sentTimeInMillis = sentTimeInMillis;
    }

    public long getMsgId() {
        return msgId;
    }

    public ChatMedia getMsgMedia() {
        return msgMedia;
    }

    public String getMsgText() {
        return msgText;
    }

    public Type getMsgType() {
        return msgType;
    }

    public long getSenderChatid() {
        return senderChatid;
    }

    public String getSenderMsisdn() {
        return senderMsisdn;
    }

    public long getSentTimeInMillis() {
        return sentTimeInMillis;
    }

    public void setSenderMsisdn(String senderMsisdn) {
        this.senderMsisdn = senderMsisdn;
    }

    public enum Type {
        TEXT(0), MEDIA(1), CUSTOM(2);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        /**
         * Maps codes 0, 1 and 2 to TEXT, MEDIA and CUSTOM and returns null for anything else, e.g.
         * valueOf(5) is null; getValue gives the inverse mapping.
         */
        public static Type valueOf(int value) {
            switch (value) {
                case 0:
                    return TEXT;
                case 1:
                    return MEDIA;
                case 2:
                    return CUSTOM;
            }
            return null;
        }

        public final int getValue() {
            return value;
        }
    }

}
