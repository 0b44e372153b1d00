/*
 * Base class for the SDK's Volley requests. Every constructor funnels into the seven-argument one,
 * which stores the request code, listener, caller data and a mutable header map that gets a
 * User-Agent entry. It also keeps its own copy of the URL, which getUrl returns and setUrl can
 * replace. Subclasses read these protected fields when they deliver results to the
 * ResponseListener. A file, stream, offset, length and progress code can be set here for other
 * code to read, and compareTo lets an explicit integer priority override Volley's enum priority
 * when the queue orders requests.
 */
package com.samsung.android.sdk.ssf.common.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.common.util.CommonLog;
import com.samsung.android.sdk.ssf.file.server.FetchISListener;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class CommonRequest<T> extends Request<T>
{
	public static final int TOKEN_UPLOAD = 0;
	public static final int TOKEN_DOWNLOAD = 1;

	private static final String TAG = "SSF " + CommonRequest.class.getSimpleName();

	protected ResponseListener mResponseListener = null;
	/**
	 * Request code passed back unchanged on every listener callback, so one listener can tell
	 * requests apart; it is -1 when no code is given.
	 */
	protected int mReqWhat = -1;
	/**
	 * Set by subclasses when they parse a response and then passed to onResponse; it stays -1
	 * until a response has been parsed.
	 */
	protected int mHttpStatusCode = -1;
	protected Object mUserData = null;
	protected Map<String, String> mHeaders = null;
	
	private FetchISListener mFetchISListener = null;

	/**
	 * When this is non-null it replaces getPriority().ordinal() in compareTo, and a larger value
	 * is served earlier.
	 */
	private Integer mPriorityInt = null;

	private File mFile = null;
	/**
	 * A value of -1 for the offset or the length means it has not been set.
	 */
	private int mOffset = -1;
	private long mLength = -1;

	/**
	 * Null turns off progress callbacks in deliverProgress.
	 */
	private Integer mProgressWhat = null;
	
	private boolean triedForFailure;

	public boolean isFolderORS;
	private InputStream mInputStream;

	/**
	 * Volley's own URL stays as built, but getUrl returns this field, so setUrl changes the URL
	 * the network layer requests without rebuilding the request.
	 */
	private String modifiedUrl;

	public CommonRequest(int method, String url) {
		this(method, url, null);
	}

	public CommonRequest(int method, String url, int reqWhat, ResponseListener responseListener) {
		this(method, url, reqWhat, responseListener, null);
	}

	public CommonRequest(int method, String url, int reqWhat, ResponseListener responseListener, Object userData) {
		this(method, url, userData, reqWhat, responseListener, null);
	}

	public CommonRequest(int method, String url, Response.ErrorListener errorListener) {
		this(method, url, null, -1, null, errorListener);
	}

	/**
	 * Supplies a fresh HashMap, so requests built through this path never share a header map.
	 */
	public CommonRequest(int method, String url, Object userData, int reqWhat, ResponseListener responseListener, Response.ErrorListener errorListener) {
		this(method, url, userData, new HashMap<String, String>(), reqWhat, responseListener, errorListener);
	}

	public CommonRequest(int method, String url, Object userData, Map<String, String> headers, int reqWhat, ResponseListener responseListener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		
		modifiedUrl = url;
		mUserData = userData;
		mReqWhat = reqWhat;
		mResponseListener = responseListener;
		mHeaders = headers;
		// The map is changed in place, so a map passed in by the caller also gains this entry.
		mHeaders.put("User-Agent", CommonApplication.getSsfClient(null).getUserAgent());
	}

	@Override
	public int compareTo(Request<T> that) {
		final int left;
		final int right;

		if (mPriorityInt != null) {
			left = mPriorityInt;
		} else {
			left = this.getPriority().ordinal();
		}

		if (that instanceof CommonRequest && ((CommonRequest<T>) that).getPriorityInt() != null) {
			right = ((CommonRequest<T>) that).getPriorityInt();
		} else {
			right = that.getPriority().ordinal();
		}

		// Higher priority sorts first. With left 2 and right 1 the result is -1, so this request
		// is taken before that one. Equal priorities fall back to sequence order, and the request
		// added earlier goes first.
		return (left == right) ?
				this.getSequence() - that.getSequence() :
				right - left;
	}	

	public void deliverProgress(int progress, long fileSize) {
		// Progress is reported only when a progress code has been set and at least one byte has
		// moved. The progress code, not reqWhat, is handed to onProgress, and fileSize is only
		// logged.
		if ((mProgressWhat != null) && (progress > 0)) {
			CommonLog.i(String.format(Locale.US, "progress bytes %,d what = %d", progress, fileSize), TAG);
			mResponseListener.onProgress(mProgressWhat, progress, mUserData);
		}
	}
	public FetchISListener getFetchISListener() {
		return mFetchISListener;
	}
	
	public File getFile() {
		return mFile;
	}

	@Override
	public Map<String, String> getHeaders() {
		CommonLog.d(mHeaders.toString(), TAG);
		// Returns the live map rather than a copy, so entries that subclasses add later, for
		// example through addHeader, are sent with the request.
		return mHeaders;
	}

	public InputStream getInputStream() {
		return mInputStream;
	}

	public long getLength() {
		return mLength;
	}

	public int getOffset() {
		return mOffset;
	}

	public Integer getPriorityInt() {
		return mPriorityInt;
	}

	public Integer getProgressWhat() {
		return mProgressWhat;
	}

	@Override
	public String getUrl() {
		return modifiedUrl;
	}
	public Object getUserData() {
		return mUserData;
	}

	public boolean hasTriedForAuthFailure() {
		return triedForFailure;
	}
	
	public void setFetchISListener(FetchISListener fetchISListener)
	{
		this.mFetchISListener = fetchISListener;
	}

	public void setFile(File file) {
		mFile = file;
	}
	public void setInputStream(InputStream inputStream) {
		this.mInputStream = inputStream;
	}
	public void setLength(long length) {
		this.mLength = length;
	}

	public void setOffset(int offset) {
		this.mOffset = offset;
	}

	public void setPriorityInt(int priorityInt) {
		this.mPriorityInt = priorityInt;
	}

	public void setProgressWhat(int progressWhat) {
		this.mProgressWhat = progressWhat;
	}
	public void setUrl(String url) {
		this.modifiedUrl=url;
	}
	public void triedForAuthFailure(boolean hastried) {
		this.triedForFailure=hastried;
	}
}
