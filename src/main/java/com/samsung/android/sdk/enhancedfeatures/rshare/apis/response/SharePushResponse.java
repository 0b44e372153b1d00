/*
 * Holds the fields of a push notice about a share. Three constructors each fill only their own
 * pair of fields and leave the others null or zero until a setter is called, so which getters
 * carry data depends on the constructor used.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response;

import com.samsung.android.sdk.ssf.share.io.PushORSData;

/**
 * Response for a Push status
 *
 */

public class SharePushResponse
{
	private String contentsToken;
	private String groupId;
	private String message;
	private String sender;
	private char type;

	/**
	 * Copies only the sender (from getDuid) and the group id out of the push payload; a null
	 * pushData throws NullPointerException.
	 */
	public SharePushResponse(final PushORSData pushData)
	{
		this.sender = pushData.getDuid();
		this.groupId = pushData.getGroupId();
	}

	public SharePushResponse(final String contentsToken, final char type)
	{
		this.contentsToken = contentsToken;
		this.type = type;
	}

	public SharePushResponse(final String sender, final String message)
	{
		this.sender = sender;
		this.message = message;
	}

	public String getContentsToken()
	{
		return contentsToken;
	}

	public String getGroupId()
	{
		return groupId;
	}

	public String getMessage()
	{
		return message;
	}

	public String getSender()
	{
		return sender;
	}

	public char getType()
	{
		return type;
	}

	public void setContentsToken(String contentsToken)
	{
		this.contentsToken = contentsToken;
	}

	public void setGroupId(String groupId)
	{
		this.groupId = groupId;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void setSender(String sender)
	{
		this.sender = sender;
	}

	public void setType(char type)
	{
		this.type = type;
	}
}
