package com.samsung.android.sdk.ssf.message.io;

/**
 * Contains specific information about the received channel message..
 * <p/>
 * 
 */
public class MessageInfo {

	/**
	 * Wraps SSMGPB.MsgType; each constant keeps its protocol value so it can be converted in both
	 * directions.
	 */
	public enum Type {
		/**
		 * The text type message.
		 */
		TEXT(SSMGPB.MsgType.TEXT),

		/**
		 * The media type message.
		 */
		MEDIA(SSMGPB.MsgType.MEDIA),

		/**
		 * The custom type message.
		 */
		CUSTOM(SSMGPB.MsgType.CUSTOM);

		private final SSMGPB.MsgType value;

		Type(final SSMGPB.MsgType value) {
			this.value = value;
		}

		/**
		 * Gets the message type.
		 *
		 * @param value the value
		 * @return the message type
		 */
		public static Type valueOf(SSMGPB.MsgType value) {
			// A null value throws NullPointerException here, because a Java switch on a null enum
			// does.
			switch (value) {
			case TEXT:
				return TEXT;
			case MEDIA:
				return MEDIA;
			case CUSTOM:
				return CUSTOM;
			}

			// Reached for any MsgType not listed above, so callers must handle a null result.
			// Adding a constant to this enum needs a matching case.
			return null;
		}

		/**
		 * Gets the value of enum MsgType.
		 *
		 * @return the enum MsgType
		 */
		public final SSMGPB.MsgType getValue() {
			return value;
		}
	}
	/**
	 * All fields are set once in the constructor and have no setters.
	 */
	private long msgId;
	private Type msgType;


	private String msgText;
	private MessageMedia msgMedia;
	private long senderChatId;
	private long sentTimeInMillis;

	/**
	 * Instantiates a new message information for channel.
	 *
	 * @param msgId the message ID
	 * @param msgType the message type, which is in {@link Type}
	 * @param msgText the text that contained in the message
	 * @param msgMedia 			  the MessageMedia object that may be returned from the sender.
	 * @param senderChatId the chat id
	 * @param sentTimeInMillis the time when the message was sent
	 */
	public MessageInfo(long msgId, Type msgType, String msgText,
					   MessageMedia msgMedia, long senderChatId,
					   long sentTimeInMillis) {
		// msgText and msgMedia are stored as given; the constructor does not check either against
		// msgType.
		this.msgId = msgId;
		this.msgType = msgType;
		this.msgText = msgText;
		this.msgMedia = msgMedia;
		this.senderChatId = senderChatId;
		this.sentTimeInMillis = sentTimeInMillis;
	}

	/**
	 * Retrieves the message ID.
	 *
	 * @return the message ID
	 */
	public long getMsgId() {
		return msgId;
	}

	/**
	 * Retrieves the message media.
	 *
	 * @return the message media
	 */
	public MessageMedia getMsgMedia() {
		return msgMedia;
	}

	/**
	 * Retrieves the message text.
	 *
	 * @return the message text
	 */
	public String getMsgText() {
		return msgText;
	}

	/**
	 * Retrieves the message type.
	 *
	 * @return the message type. The types are: {@link Type#TEXT}, {@link Type#MEDIA}
	 * and {@link Type#CUSTOM}.
	 */
	public Type getMsgType() {
		return msgType;
	}

	/**
	 * Retrieves the chat id of the sender.
	 *
	 * @return the chat id of the sender.
	 */
	public long getSenderChatId() {
		return senderChatId;
	}

	/**
	 * Retrieves the time of the message.
	 *
	 * @return the time of the message in milliseconds.
	 */
	public long getSentTimeInMillis() {
		return sentTimeInMillis;
	}
}
