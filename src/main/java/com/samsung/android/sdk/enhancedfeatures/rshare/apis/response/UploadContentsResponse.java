/*
 * Describes one uploaded item as reported after an upload, along with the request token that links
 * it to its request. It is filled either one field at a time through setters or all at once from a
 * Parcel.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response;

import android.os.Parcel;

/**
 * Response for a Contents upload event
 *
 *
 */
public class UploadContentsResponse
{
	/**
	 * The sid of authorization for the Item.
	 */
	private String  authCode;

	/**
	 * Item object id.
	 */
	private String  oid;

	/**
	 * Order of the file.
	 */
	private int order;

	/**
	 * the public url of the Item, which allows public http access.
	 */
	private String  publicUrl;

	/**
	 * file size in bytes
	 */
	private long size;

	private long timestamp;

	/**
	 * Content type
	 */
	private String  type;

	private String  tag;

	/**
	 * The last rev of the upload
	 */
	private String revision;

	/**
	 * Full path of the resource including the resource name
	 */
	private String path;

	private long    requestToken;

	/**
	 * Leaves every field null or zero until it is set.
	 */
	public UploadContentsResponse()
	{
	}

	/**
	 * Reads eleven values in a fixed order: oid, path, revision, size, timestamp, type, tag,
	 * order, publicUrl, authCode, requestToken. The writer must have put them in exactly that
	 * order and with those types; any mismatch shifts every later field, or throws if the parcel
	 * runs out.
	 */
	public UploadContentsResponse(final Parcel in)
	{
		this.oid = in.readString();
		this.path = in.readString();
		this.revision = in.readString();
		this.size = in.readLong();
		this.timestamp = in.readLong();
		this.type = in.readString();
		this.tag = in.readString();
		this.order = in.readInt();
		this.publicUrl = in.readString();
		this.authCode = in.readString();
		this.requestToken = in.readLong();
	}

	public String getAuthCode()
	{
		return authCode;
	}

	public String getOid()
	{
		return oid;
	}

	public int getOrder()
	{
		return order;
	}

	public String getPath()
	{
		return path;
	}

	public String getPublicUrl()
	{
		return publicUrl;
	}

	public long getRequestToken()
	{
		return requestToken;
	}

	public String getRevision()
	{
		return revision;
	}

	public long getSize()
	{
		return size;
	}

	public String getTag()
	{
		return tag;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public String getType()
	{
		return type;
	}

	public void setAuthCode(String authCode)
	{
		this.authCode = authCode;
	}

	public void setOid(String oid)
	{
		this.oid = oid;
	}

	public void setOrder(int order)
	{
		this.order = order;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public void setPublicUrl(String publicUrl)
	{
		this.publicUrl = publicUrl;
	}

	public void setRequestToken(long requestToken)
	{
		this.requestToken = requestToken;
	}

	public void setRevision(String revision)
	{
		this.revision = revision;
	}

	public void setSize(long size)
	{
		this.size = size;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * The text starts with "UploadResponse" rather than the class name and leaves out
	 * requestToken.
	 */
	@Override
	public String toString()
	{
		return "UploadResponse{" + "oid='" + oid + '\'' + ", path='" + path + '\'' + ", revision='" + revision + '\'' + ", size=" + size + ", " +
			"timestamp=" + timestamp + ", type='" + type + '\'' + ", tag='" + tag + '\'' + ", order=" + order + ", publicUrl='" + publicUrl + '\'' +
			", authCode='" + authCode + '\'' + '}';
	}
}
