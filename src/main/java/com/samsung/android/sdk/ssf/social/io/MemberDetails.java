/*
 * Holds one member's id, integer value and update time, used as list entries in both the article
 * and comment counter responses.
 */
package com.samsung.android.sdk.ssf.social.io;

public class MemberDetails {

	protected String member_id;
	/**
	 * Primitive, so an unset time reads 0 rather than null.
	 */
	protected long updated_at;
	protected int value;

	public String getMemberId() {
		return member_id;
	}

	public long getUpdatedTime() {
		return updated_at;
	}

	public int getValue() {
		return value;
	}

	public void setMemberId(final String memberId) {
		this.member_id = memberId;
	}

	public void setUpdatedTime(final long updatedTime) {
		this.updated_at = updatedTime;
	}

	public void setValue(final int value) {
		this.value = value;
	}

}
