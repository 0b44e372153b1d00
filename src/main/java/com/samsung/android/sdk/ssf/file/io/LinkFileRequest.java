/*
 * Collects what one link-file call needs: the Body (content type, hash, size, checksum) and the
 * settings around it, such as target cid, folder and file names, listener, timeout, request id,
 * tag and user data. Every field goes through plain accessors with no checks, so unset references
 * stay null, the id stays zero and both flags stay false. The only derived value is the Body
 * checksum, computed inside setHash.
 */
package com.samsung.android.sdk.ssf.file.io;

import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.util.HashUtils;

public class LinkFileRequest {
	private final static String TAG = "LinkFileRequest";

	private Body mBody;
	private boolean mInsertFolder;
	private Object mRequestTag;
	private String mTargetCid;
	private String mFolderName;
	private int mReqId;
	private String mFileName;
	private String mContentType;
	private SsfClient mSsfClient;
	private SsfListener mListener;
	private ConnectTimeout mTimeout;
	private boolean mPublishUrl;
	/**
	 * Kept by reference, so later edits the caller makes to the same Bundle show up here too.
	 */
	private Bundle mUserData;

	public Body getBody() {
		return mBody;
	}

	public String getContentType() {
		return mContentType;
	}

	public String getFileName() {
		return mFileName;
	}

	public String getFolderName() {
		return mFolderName;
	}

	public SsfListener getListener() {
		return mListener;
	}

	public int getReqId() {
		return mReqId;
	}

	public Object getRequestTag() {
		return mRequestTag;
	}

	public SsfClient getSsfClient() {
		return mSsfClient;
	}

	public String getTargetCid() {
		return mTargetCid;
	}

	public ConnectTimeout getTimeout() {
		return mTimeout;
	}

	public Bundle getUserData() {
		return mUserData;
	}

	public boolean isInsertFolder() {
		return mInsertFolder;
	}

	public boolean isPublishUrl() {
		return mPublishUrl;
	}

	public void setBody(Body mBody) {
		this.mBody = mBody;
	}

	public void setContentType(String mContentType) {
		this.mContentType = mContentType;
	}

	public void setFileName(String mFileName) {
		this.mFileName = mFileName;
	}

	public void setFolderName(String mFolderName) {
		this.mFolderName = mFolderName;
	}

	public void setInsertFolder(boolean mInsertFolder) {
		this.mInsertFolder = mInsertFolder;
	}

	public void setListener(SsfListener mListener) {
		this.mListener = mListener;
	}

	public void setPublishUrl(boolean mPublishUrl) {
		this.mPublishUrl = mPublishUrl;
	}

	public void setReqId(int mReqId) {
		this.mReqId = mReqId;
	}

	public void setRequestTag(Object mRequestTag) {
		this.mRequestTag = mRequestTag;
	}

	public void setSsfClient(SsfClient mSsfClient) {
		this.mSsfClient = mSsfClient;
	}

	public void setTargetCid(String mTargetCid) {
		this.mTargetCid = mTargetCid;
	}

	public void setTimeout(ConnectTimeout mTimeout) {
		this.mTimeout = mTimeout;
	}

	public void setUserData(Bundle mUserData) {
		this.mUserData = mUserData;
	}
	/**
	 * A static nested class, so a Body can be built without a LinkFileRequest and attached later
	 * with setBody.
	 */
	public static class Body {
		private String content_type;
		private String hash;
		/**
		 * An int, so the largest size it can hold is Integer.MAX_VALUE.
		 */
		private int size;
		private String checksum;
		
		public Body() {
		}

		public void setContent_type(String contentType) {
			content_type = contentType;
		}
		
		public void setHash(String hash) {
			this.hash = hash;
			// Recomputes the checksum from this hash and the access token of the client that
			// CommonApplication.getSsfClient(null) returns. Set the hash only once that client
			// holds the token meant for the call; a later token change is not picked up unless
			// setHash runs again.
			checksum = HashUtils.makeChecksum(hash, CommonApplication.getSsfClient(null).getAccessToken());
		}
		
		public void setSize(int size) {
			this.size = size;
		}
	}



}
