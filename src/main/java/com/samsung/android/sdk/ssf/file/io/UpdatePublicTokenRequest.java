/*
 * Carries one public-token update call: a Body that lists file paths, plus the uid, access token,
 * expiry, request id, client, timeout and callback. The touch flag starts false and changes only
 * through setTouch; every other field stays null or zero until set.
 */
package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;

import java.util.ArrayList;

public class UpdatePublicTokenRequest {
	private Body mBody;
	private SsfListener mCallback;
	private long mExpiry;
	private int mReqId;
	private SsfClient mSsfClient;
	private ConnectTimeout mTimeout;
	private String mUid;
	/**
	 * Read and written only through getAccessToken and setAccessToken, despite the spelling of the
	 * field.
	 */
	private String mAccessTokon;	
	private boolean mTouch = false;

	public String getAccessToken() {
		return mAccessTokon;
	}

	public Body getBody() {
		return mBody;
	}

	public SsfListener getCallback() {
		return mCallback;
	}

	public long getExpiry() {
		return mExpiry;
	}

	public int getReqId() {
		return mReqId;
	}

	public SsfClient getSsfClient() {
		return mSsfClient;
	}

	public ConnectTimeout getTimeout() {
		return mTimeout;
	}

	public String getUid() {
		return mUid;
	}

	public boolean isTouch() {
		return mTouch;
	}

	public void setAccessToken(String token) {
		this.mAccessTokon = token;
	}

	public void setBody(Body mBody) {
		this.mBody = mBody;
	}

	public void setCallback(SsfListener mCallback) {
		this.mCallback = mCallback;
	}

	public void setExpiry(long mExpiry) {
		this.mExpiry = mExpiry;
	}

	public void setReqId(int mReqId) {
		this.mReqId = mReqId;
	}

	public void setSsfClient(SsfClient mSsfClient) {
		this.mSsfClient = mSsfClient;
	}

	public void setTimeout(ConnectTimeout mTimeout) {
		this.mTimeout = mTimeout;
	}

	public void setTouch(boolean mTouch) {
		this.mTouch = mTouch;
	}

	public void setUid(String mUid) {
		this.mUid = mUid;
	}
	
	/**
	 * A static nested class, so a Body can be built on its own and attached with setBody.
	 */
	public static class Body {
		private ArrayList<String> file_paths;

		public void setFile_paths(ArrayList<String> file_paths) {
			// Stores the caller's list itself, so later changes to that list show up in the body.
			this.file_paths = file_paths;
		}
	}
	
}
