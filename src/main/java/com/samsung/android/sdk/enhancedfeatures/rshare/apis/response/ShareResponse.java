/*
 * A mutable result holder that the share operations fill and hand back. Each initXxx method sets
 * only the few fields one kind of result needs, so every field it does not name keeps its default:
 * null, 0, or an empty list for the token details. Share id and request token are kept as
 * primitive longs but returned boxed, so their getters never return null and read 0 when unset.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response;

import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ShareMessagePushStatus;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ShareUrlItem;
import com.samsung.android.sdk.ssf.share.io.ContentsTokenDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Response object returned by various share methods.
 *
 */
public class ShareResponse
{
	private String                      mContentToken;
	private long                        mContentTokenExpiryTime;
	private String                      mContentUri;
	private ArrayList<ShareMessagePushStatus> mPushStatusList;
	private long                        mExpiryTime;
	private long                        mFolderTokenExpiryTime;
	private String                      mGroupId;
	private String                      mLocalPath;
	private long                        mRequestToken;
	private String                      mShareCode;
	private long                        mShareId;
	private Long[]                      mShareIds;
	/**
	 * A boxed Long, unlike the other time fields, so getTimeStamp returns null until a timestamp
	 * is set.
	 */
	private Long                        mTimeStamp;
	private Bundle                      mUserData;
	private ShareUrlItem[]              mUrls;
	private String                      mDirectory;
	private String                      mFolderToken;
	private String                      mFolderOrsUrl;
	private String                      mUrl;

	private String[]                    mContentUrls;
	/**
	 * Read and written only through getShareType and setShareType, not under its own name.
	 */
	private int                         mReqWhat;

	/**
	 * Starts as an empty list and is never reassigned, so getContentsTokenDetails never returns
	 * null and setContentsTokenDetails adds to it instead of replacing it.
	 */
	private List<ContentsTokenDetail> mContentsTokenDetails = new ArrayList<ContentsTokenDetail>();

	private int                         mContentsTotalToUpload;

	public ShareResponse()
	{

	}

	public String getContentToken()
	{
		return mContentToken;
	}

	public long getContentTokenExpiryTime()
	{
		return mContentTokenExpiryTime;
	}

	public String getContentUri()
	{
		return mContentUri;
	}

	public String[] getContentUrls()
	{
		return mContentUrls;
	}

	public List<ContentsTokenDetail> getContentsTokenDetails()
	{
		return mContentsTokenDetails;
	}

	public int getContentsTotalToUpload()
	{
		return mContentsTotalToUpload;
	}

	public String getDirectory()
	{
		return mDirectory;
	}

	public long getExpiryTime()
	{
		return mExpiryTime;
	}

	public String getFolderOrsUrl()
	{
		return mFolderOrsUrl;
	}

	public String getFolderToken()
	{
		return mFolderToken;
	}

	public long getFolderTokenExpiryTime()
	{
		return mFolderTokenExpiryTime;
	}

	public String getGroupId()
	{
		return mGroupId;
	}

	public String getLocalPath()
	{
		return mLocalPath;
	}

	public ArrayList<ShareMessagePushStatus> getPushStatusList()
	{
		return mPushStatusList;
	}

	/**
	 * The primitive field is autoboxed, so an unset token comes back as 0 rather than null.
	 */
	public Long getRequestToken()
	{
		return mRequestToken;
	}

	public String getShareCode()
	{
		return mShareCode;
	}

	public Long getShareId()
	{
		return mShareId;
	}

	public Long[] getShareIds()
	{
		return mShareIds;
	}

	public int getShareType()
	{
		return mReqWhat;
	}

	public Long getTimeStamp()
	{
		return mTimeStamp;
	}

	public String getUrl()
	{
		return mUrl;
	}

	public ShareUrlItem[] getUrls()
	{
		return mUrls;
	}

	public Bundle getUserData()
	{
		return mUserData;
	}

	/**
	 * The token key goes into the content-token field and the expiry into mExpiryTime, not
	 * mFolderTokenExpiryTime, so callers read them back through getContentToken and getExpiryTime.
	 */
	public void initCreatePublicFolderTokenResponse(final String folderToken, final String tokenKey,
		final long folderOrsExpiryTime)
	{
		mFolderToken = folderToken;
		mContentToken = tokenKey;
		mExpiryTime = folderOrsExpiryTime;
	}

	public void initDeleteShareResponse(final String contentToken)
	{
		mContentToken = contentToken;
	}

	/**
	 * initShareStartedResponse and initUploadCompletedResponse set the same two fields in the same
	 * way, so the response does not record which of these three init methods filled it.
	 */
	public void initDownloadStartedResponse(long reqToken, long id)
	{
		mRequestToken = reqToken;
		mShareId = id;
	}

	public void initFileDownloadedResponse(String contentUri, String localPath)
	{
		mContentUri = contentUri;
		mLocalPath = localPath;
	}

	public void initPreparingShareResponse(long token)
	{
		mRequestToken = token;
	}

	/**
	 * Writes the same field as setDirectory, so getDirectory returns whichever of the two ran
	 * last.
	 */
	public void initRemoveDirectoryResponse(final String dirId)
	{
	    mDirectory = dirId;
	}

	public void initServerTimeStampResponse(Long serverTimeStamp)
	{
		mTimeStamp = serverTimeStamp;
	}

	public void initShareStartedResponse(long reqToken, long id)
	{
		mRequestToken = reqToken;
		mShareId = id;
	}

	public void initUploadCompletedResponse(final long reqToken, final long id)
	{
		mRequestToken = reqToken;
		mShareId = id;
	}

	public void setContentToken(final String contentToken)
	{
		mContentToken = contentToken;
	}

	public void setContentTokenExpiryTime(final long expiryTime)
	{
		mContentTokenExpiryTime = expiryTime;
	}

	public void setContentUri(final String contentUri)
	{
		mContentUri = contentUri;
	}

	public void setContentUrls(final String[] contentUrls)
	{
		mContentUrls = contentUrls;
	}

	/**
	 * Builds a new ContentsTokenDetail for each entry, copying seven properties, and appends it,
	 * so the caller's list and detail objects are not kept. Calls add up: passing two entries and
	 * then three leaves five. A null list throws NullPointerException.
	 */
	public void setContentsTokenDetails(final List<ContentsTokenDetail> contentsTokenDetails)
	{
		for (ContentsTokenDetail details : contentsTokenDetails)
		{
			ContentsTokenDetail contentsTokenDetail = new ContentsTokenDetail();

			contentsTokenDetail.setbigThumbnail(details.getbigThumbnail());
			contentsTokenDetail.setContentType(details.getContentType());
			contentsTokenDetail.setName(details.getName());
			contentsTokenDetail.setOriginal(details.getOriginal());
			contentsTokenDetail.setSize(details.getSize());
			contentsTokenDetail.setThumbnail(details.getThumbnail());
			contentsTokenDetail.setExtraAttr(details.getExtraAttr());

			mContentsTokenDetails.add(contentsTokenDetail);
		}
	}

	public void setContentsTotalToUpload(int totalToUpload)
	{
		mContentsTotalToUpload = totalToUpload;
	}

	public void setDirectory(final String dirName)
	{
	    mDirectory = dirName;
	}

	public void setExpiryTime(final long expiryTime)
	{
		mExpiryTime = expiryTime;
	}

	public void setFolderOrsUrl(final String folderOrsUrl)
	{
	    mFolderOrsUrl = folderOrsUrl;
	}

	public void setFolderToken(final String folderToken)
	{
	    mFolderToken = folderToken;
	}

	public void setFolderTokenExpiryTime(final long expiryTime)
	{
		mFolderTokenExpiryTime = expiryTime;
	}

	public void setGroupId(final String groupId)
	{
		mGroupId = groupId;
	}

	public void setLocalPath(final String localPath)
	{
		mLocalPath = localPath;
	}

	public void setPushStatusList(ArrayList<ShareMessagePushStatus> pushStatusList)
	{
		mPushStatusList = pushStatusList;
	}

	public void setRequestToken(final long requestToken)
	{
		mRequestToken = requestToken;
	}

	public void setShareCode(final String Code)
	{
		mShareCode = Code;
	}

	/**
	 * A null argument throws NullPointerException when it is unboxed into the primitive field.
	 */
	public void setShareId(final Long shareId)
	{
		mShareId = shareId;
	}

	public void setShareIds(final Long[] shareIds)
	{
		mShareIds = shareIds;
	}

	public void setShareType(final int shareType)
	{
		mReqWhat = shareType;
	}

	public void setTimeStamp(final Long timeStamp)
	{
		mTimeStamp = timeStamp;
	}

	public void setUrl(final String url)
	{
		mUrl = url;
	}

	public void setUrls(final ShareUrlItem[] urls)
	{
		mUrls = urls;
	}

	public void setUserData(final Bundle userData)
	{
		mUserData = userData;
	}
}
