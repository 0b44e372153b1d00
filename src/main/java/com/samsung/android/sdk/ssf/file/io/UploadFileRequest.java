/*
 * Gathers the inputs for one upload call: the data as an InputStream with its length, content
 * type, file and folder names and cid. It also holds the client, listener, timeout, request id and
 * tag, user data, progress value and FetchISListener. Each value is stored and returned as is with
 * no checks, so unset references stay null, numbers stay zero and both flags stay false. The
 * stream is only held here; this class never reads, resets or closes it.
 */
package com.samsung.android.sdk.ssf.file.io;

import android.os.Bundle;

import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.file.server.FetchISListener;

import java.io.InputStream;

public class UploadFileRequest {
	private String mFolderName;
	private String mFileName;
	private Object mRequestTag;
	private String mCid;
	private String mContentType;
	/**
	 * An int, so lengths above Integer.MAX_VALUE cannot be expressed here.
	 */
	private int mFileLength;
	private InputStream mInputStream;
	private SsfClient mSsfClient;
	private int mReqId;
	private boolean mPublishUrl;
	private ConnectTimeout mTimeout;
	private SsfListener mListener;
	private boolean mInsertFolder;
	/**
	 * Kept by reference, so later edits the caller makes to the same Bundle show up here too.
	 */
	private Bundle mUserData;
	/**
	 * Kept with the request and returned by getRefreshIsListener; this class never calls it.
	 */
	private FetchISListener mRefreshIsListener;
	private int mProgressWhat;

	public String getCid() {
		return mCid;
	}

	public String getContentType() {
		return mContentType;
	}

	public int getFileLength() {
		return mFileLength;
	}

	public String getFileName() {
		return mFileName;
	}

	public String getFolderName() {
		return mFolderName;
	}

	public InputStream getInputStream() {
		return mInputStream;
	}

	public SsfListener getListener() {
		return mListener;
	}
	
	public int getProgressWhat() {
		return mProgressWhat;
	}

	public FetchISListener getRefreshIsListener() {
		return mRefreshIsListener;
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

	public void setCid(String cid) {
		this.mCid = cid;
	}

	public void setContentType(String contentType) {
		this.mContentType = contentType;
	}

	public void setFileLength(int fileLength) {
		this.mFileLength = fileLength;
	}

	public void setFileName(String fileName) {
		this.mFileName = fileName;
	}

	public void setFolderName(String folderName) {
		this.mFolderName = folderName;
	}

	public void setInputStream(InputStream inputStream) {
		this.mInputStream = inputStream;
	}

	public void setInsertFolder(boolean insertFolder) {
		this.mInsertFolder = insertFolder;
	}

	/**
	 * Stored in mListener and read back with getListener, not getCallback as in
	 * UpdatePublicTokenRequest.
	 */
	public void setListener(SsfListener callback) {
		this.mListener = callback;
	}
	
	public void setProgressWhat(int progressWhat) {
		this.mProgressWhat = progressWhat;
	}

	/**
	 * The parameter has a different name, but it sets the same flag that isPublishUrl returns.
	 */
	public void setPublishUrl(boolean requestPublicUrl) {
		this.mPublishUrl = requestPublicUrl;
	}

	public void setRefreshIsListener(FetchISListener refreshIsListener) {
		this.mRefreshIsListener = refreshIsListener;
	}

	public void setReqId(int reqId) {
		this.mReqId = reqId;
	}

	public void setRequestTag(Object tag) {
		this.mRequestTag = tag;
	}

	public void setSsfClient(SsfClient ssfClient) {
		this.mSsfClient = ssfClient;
	}

	public void setTimeout(ConnectTimeout mTimeout) {
		this.mTimeout = mTimeout;
	}

	public void setUserData(Bundle mUserData) {
		this.mUserData = mUserData;
	}
}
