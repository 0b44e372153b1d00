package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response;

import java.util.ArrayList;

/**
 * Response for a Share completed event
 *
 */
public class ShareCompletedResponse
{
	/**
	 * Unique number to recognize a request and its response
	 */
	private long                           requestToken;

	/**
	 * List of {@link UploadContentsResponse}
	 */
	private ArrayList<UploadContentsResponse> responseList;

	public long getRequestToken()
	{
		return requestToken;
	}

	/**
	 * Returns the stored list itself, or null until setResponseList is called. Edits made through
	 * it change this response.
	 */
	public ArrayList<UploadContentsResponse> getResponseList()
	{
		return responseList;
	}

	public void setRequestToken(long requestToken)
	{
		this.requestToken = requestToken;
	}

	public void setResponseList(ArrayList<UploadContentsResponse> responseList)
	{
		this.responseList = responseList;
	}
}
