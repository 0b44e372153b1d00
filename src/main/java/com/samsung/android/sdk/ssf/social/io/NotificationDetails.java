package com.samsung.android.sdk.ssf.social.io;

/**
 * This class holds the notification details.
 *
 */
public class NotificationDetails {
	protected String id;
	/**
	 * Primitive, so an unset seen flag reads false, the same as unread.
	 */
	protected boolean seen;
	protected int value;
	/**
	 * From and Entity keep their capitalized field names behind getFrom/setFrom and
	 * getEntity/setEntity. Renaming them changes their names for anything mapping fields by name.
	 */
	protected String From;
	protected String pub_id;
	protected String group_id;
	protected int Entity;
	protected String msg;
	/**
	 * Both timestamps are primitive longs, so an absent time reads 0, never null.
	 */
	protected long created_at;
	protected long updated_at;

	/**
	 * @return The creation time as long.
	 */
	public long getCreatedTime() {
		return created_at;
	}

	/**
	 * @return The entity.
	 */
	public int getEntity() {
		return Entity;
	}

	/**
	 * @return The ID of the sender.
	 */
	public String getFrom() {
		return From;
	}

	/**
	 * @return The group ID.
	 */
	public String getGroupId() {
		return group_id;
	}

	/**
	 * @return The notification ID.
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return The notification message.
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * @return The publisher ID.
	 */
	public String getPubId() {
		return pub_id;
	}

	/**
	 * @return The update time as long.
	 */
	public long getUpdatedTime() {
		return updated_at;
	}

	/**
	 * @return The value of the response. Default is 0.
	 */
	public int getValue() {
		return value;
	}

	/**
	 * @return The notification status, which is true if read and false otherwise.
     */
	public boolean isSeen() {
		return seen;
	}

	public void setCreatedTime(final long createdTime) {
		this.created_at = createdTime;
	}

	public void setEntity(final int entity) {
		this.Entity = entity;
	}

	public void setFrom(final String from) {
		this.From = from;
	}

	public void setGroupId(final String groupId) {
		this.group_id = groupId;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setMsg(final String msg) {
		this.msg = msg;
	}

	public void setPubId(final String pubId) {
		this.pub_id = pubId;
	}

	public void setSeen(final boolean seen) {
		this.seen = seen;
	}

	public void setUpdatedTime(final long updatedTime) {
		this.updated_at = updatedTime;
	}

	public void setValue(final int value) {
		this.value = value;
	}

}
