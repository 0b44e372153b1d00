package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response;

import android.os.Bundle;

/**
 * Response class to represent various progress status.
 *
 */
public class ProgressResponse
{
	/**
	 * No setter checks its value, so current bytes may exceed the current total and either total
	 * may be zero. Guard a zero total before turning these into a percentage.
	 */
	private long   shareId;

	/**
	 * name of file / item currently being shared
	 */
	private String currentProgressFileName;

	/**
	 * bytes shared of current file / item
	 */
	private long   currentProgressBytes;

	/**
	 * Total number of bytes in this file/ Item
	 */
	private long   currentProgressTotalBytes;

	/**
	 * bytes of overall shared so far across all the contents/Files
	 */
	private long   overallProgressBytes;

	/**
	 * Total size of contents to be shared in this session
	 */
	private long   overallTotalBytes;

	private long   requestToken;  // unique number tagging each at share of a message

	/**
	 * The file counts are set apart from the byte fields, and nothing keeps the two kinds
	 * consistent.
	 */
	private int    totalFileCount;

	private int    currentFileCount;

	/**
	 * File Group token.
	 */
	private String shareToken;

	/**
	 * setData keeps the caller's Bundle itself rather than a copy, so later edits by either side
	 * show up in both.
	 */
	private Bundle data;

	public int getCurrentFileCount()
	{
		return currentFileCount;
	}

	public long getCurrentProgressBytes()
	{
		return currentProgressBytes;
	}

	public String getCurrentProgressFileName()
	{
		return currentProgressFileName;
	}

	public long getCurrentProgressTotalBytes()
	{
		return currentProgressTotalBytes;
	}

	public Bundle getData()
	{
		return data;
	}

	public long getOverallProgressBytes()
	{
		return overallProgressBytes;
	}

	public long getOverallTotalBytes()
	{
		return overallTotalBytes;
	}

	public long getRequestToken()
	{
		return requestToken;
	}

	public long getShareId()
	{
		return shareId;
	}

	public String getShareToken()
	{
		return shareToken;
	}

	public int getTotalFileCount()
	{
		return totalFileCount;
	}

	public void setCurrentFileCount(int currentFileCount)
	{
		this.currentFileCount = currentFileCount;
	}

	public void setCurrentProgressBytes(long currentProgressBytes)
	{
		this.currentProgressBytes = currentProgressBytes;
	}

	public void setCurrentProgressFileName(String currentProgressFileName)
	{
		this.currentProgressFileName = currentProgressFileName;
	}

	public void setCurrentProgressTotalBytes(long currentProgressTotalBytes)
	{
		this.currentProgressTotalBytes = currentProgressTotalBytes;
	}

	public void setData(Bundle data)
	{
		this.data = data;
	}

	public void setOverallProgressBytes(long overallProgressBytes)
	{
		this.overallProgressBytes = overallProgressBytes;
	}

	public void setOverallTotalBytes(long overallTotalBytes)
	{
		this.overallTotalBytes = overallTotalBytes;
	}

	public void setRequestToken(long requestToken)
	{
		this.requestToken = requestToken;
	}

	public void setShareId(long shareId)
	{
		this.shareId = shareId;
	}

	public void setShareToken(String shareToken)
	{
		this.shareToken = shareToken;
	}

	public void setTotalFileCount(int totalFileCount)
	{
		this.totalFileCount = totalFileCount;
	}
}
