package com.samsung.android.sdk.enhancedfeatures.chat.apis.response;

/**
 * The typing status of a member in a chat room, as the chat API hands it over.
 */
public class ChatRoomTypingStatus {

    /**
     * What the member is composing; the value is the protocol's content type number.
     */
    public enum TypingStatusContentType {
        TEXT(0), MEDIA(1), CUSTOM(2);

        private final int value;

        TypingStatusContentType(int value) {
            this.value = value;
        }

        /**
         * Returns null for a number with no constant.
         */
        public static TypingStatusContentType valueOf(int value) {
            for (TypingStatusContentType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }

        public final int getValue() {
            return value;
        }
    }

    /**
     * The chat id of the typing member.
     */
    public long senderId;

    public String state;

    public TypingStatusContentType contentType;

    public int refreshTime;

    public ChatRoomTypingStatus(long senderId, String state, TypingStatusContentType contentType, int refreshTime) {
        this.senderId = senderId;
        this.state = state;
        this.contentType = contentType;
        this.refreshTime = refreshTime;
    }
}
