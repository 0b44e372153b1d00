package com.samsung.android.sdk.ssf.message.io;

import java.util.ArrayList;

/**
 * Contains metadata about the room.
 * <p/>
 * 
 */
public class MessageRoom {
	/**
	 * All fields are set once in the constructor and have no setters.
	 */
	private long msgRoomId;
	private Type msgRoomType;
	private ArrayList<Member> msgRoomMemberList;
	private String msgRoomTitle;
	private int msgTtl;

	/**
	 * Instantiates a new message room.
	 *
	 * @param msgRoomId the message room ID.
	 * @param msgRoomType the message room type, which is in {@link Type}
	 * @param msgRoomMemberList the message room member list in the room
	 * @param msgRoomTitle the message room title
	 * @param msgTtl the message ttl
	 */
	public MessageRoom(long msgRoomId, Type msgRoomType,
					   ArrayList<Member> msgRoomMemberList, String msgRoomTitle, int msgTtl) {
		// The member list is kept as a reference, not copied.
		this.msgRoomId = msgRoomId;
		this.msgRoomType = msgRoomType;
		this.msgRoomMemberList = msgRoomMemberList;
		this.msgRoomTitle = msgRoomTitle;
		this.msgTtl = msgTtl;
	}

	/**
	 * Gets the message room id.
	 *
	 * @return the message room id
	 */
	public long getMsgRoomId() {
		return msgRoomId;
	}

	/**
	 * Gets the message room member list.
	 *
	 * @return the message room member list
	 */
	public ArrayList<Member> getMsgRoomMemberList() {
		return msgRoomMemberList;
	}

	/**
	 * Gets the message room title.
	 *
	 * @return the message room title
	 */
	public String getMsgRoomTitle() {
		return msgRoomTitle;
	}

	/**
	 * Gets the message room type.
	 *
	 * @return the message room type
	 */
	public Type getMsgRoomType() {
		return msgRoomType;
	}

	/**
	 * Gets the message ttl.
	 *
	 * @return the message ttl
	 */
	public int getMsgTtl() {
		return msgTtl;
	}

	/**
	 * The Class Member contains the information for a user's entrance.
	 */
	public static class Member {

		/**
		 * The Enum Status.
		 */
		public enum Status {
			/**
			 * The user is in the room.
			 */
			ENTERED(SSMGPB.NotiType.ENTER),

			/**
			 * The user is not in the room.
			 */
			LEFT(SSMGPB.NotiType.LEAVE),

			/**
			 * The user is enabled to exchange messages via Samsung message service.
			 */
			ENABLED(SSMGPB.NotiType.ENABLED),
			
			/**
			 * The user is disabled to exchange messages via Samsung message service.
			 */
			DISABLED(SSMGPB.NotiType.DISABLED),

			/**
			 * The user is deregistered.
			 */
			DEREGISTERED(SSMGPB.NotiType.DEREGISTERED),
			
			/**
			 * The user has been changed as a leader of the chat room.
			 */
			OWNER(SSMGPB.NotiType.OWNER_CHANGED),

			/**
			 * newly owned by system as existing owner leave chatroom
			 */
			OWNER_BY_SYSTEM(SSMGPB.NotiType.OWNER_CHANGED_BY_SYSTEM),

			/**
			 * The user has been expelled from a chat room.
			 */
			EXPELLED(SSMGPB.NotiType.EXPELLED),

			/**
			 * The user is a member of the chat room.
			 */
			MEMBER(SSMGPB.NotiType.CHATROOM_MEMBER);

			/**
			 * The protocol notification type that reported this status; getValue returns it for
			 * conversion back.
			 */
			private final SSMGPB.NotiType value;

			private Status(final SSMGPB.NotiType value) {
				this.value = value;
			}

			/**
			 * Value of.
			 *
			 * @param value the value
			 *
			 * @return the status
			 */
			public static Status valueOf(SSMGPB.NotiType value) {

				// A null value throws NullPointerException, because a Java switch on a null enum
				// does. The cases are not in declaration order, but each listed NotiType maps to
				// exactly one Status. OWNER_CHANGED_BY_SYSTEM stays separate from OWNER, so
				// callers can tell an ownership change made by the system from one made by a user.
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
					case EXPELLED:
						return EXPELLED;
					case CHATROOM_MEMBER:
						return MEMBER;
					case OWNER_CHANGED_BY_SYSTEM:
						return OWNER_BY_SYSTEM;
				}

				// Reached for any NotiType not listed above, so callers must check for null.
				// Adding a Status needs a matching case here.
				return null;
			}

			/**
			 * Gets the value.
			 * This value is used for internal use only.
			 *
			 * @return the notification type
			 */
			final public SSMGPB.NotiType getValue() {
				return value;
			}
		}

		private long chatId;

		private String msisdn;

		private Status status;

		public Member(long chatId, String msisdn, Status status) {
			// This calls Object's constructor; the explicit call has no further effect.
			super();
			this.chatId = chatId;
			this.msisdn = msisdn;
			this.status = status;
		}

		public long getChatId() {
			return chatId;
		}

		public String getMsisdn() {
			return msisdn;
		}

		public Status getStatus() {
			return status;
		}
	}

	/**
	 * Room kind, wrapping SSMGPB.ChatType so it can be converted in both directions.
	 */
	public enum Type {

		/**
		 * One-to-one message room type.
		 */
		SINGLE(SSMGPB.ChatType.SINGLE),

		/**
		 * The multiple users group.
		 */
		GROUP(SSMGPB.ChatType.GROUP),

		/**
		 * The one-way message room type.
		 */
		MONO_GROUP(SSMGPB.ChatType.MONO_GROUP);

		private final SSMGPB.ChatType value;

		private Type(final SSMGPB.ChatType value) {
			this.value = value;
		}

		/**
		 * Gets the {@link Type}.
		 *
		 * @param value the {@link Type} value
		 * @return the {@link Type}
		 */
		public static Type valueOf(SSMGPB.ChatType value) {
			// As with Status, a null value throws NullPointerException, and any unlisted ChatType
			// falls through.
			switch (value) {
			case SINGLE:
				return SINGLE;
			case GROUP:
				return GROUP;
			case MONO_GROUP:
				return MONO_GROUP;
			}

			// A null result means the ChatType has no matching room type here.
			return null;
		}

		/**
		 * Gets the value of {@link Type}.
		 *
		 * @return the value of {@link Type}
		 */
		public final SSMGPB.ChatType getValue() {
			return value;
		}
	}
}
