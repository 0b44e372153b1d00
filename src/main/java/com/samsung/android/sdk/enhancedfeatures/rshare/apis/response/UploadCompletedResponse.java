/*
 * Pairs a request token with the list of per-item upload results. The list is stored and returned
 * as passed, and it is null until setResponseList is called.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response;

import java.util.ArrayList;

public class UploadCompletedResponse
{
	private long                           requestToken;
	private ArrayList<UploadContentsResponse> responseList;

	public long getRequestToken()
	{
		return requestToken;
	}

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
