/*
 * Base for the share transactions. It holds the context plus the optional media id, media content
 * URI, media token and share identifiers that subclasses fill in. Its start, stop, cancel and
 * pause bodies only log.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.GcmType;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

public abstract class Transaction {
	private static final String TAG = Transaction.class.getSimpleName();
	protected Context mContext;
	/**
	 * Stays Uri.EMPTY unless the media-id constructor builds the row URI, so subclasses built from
	 * the context alone have no media URI.
	 */
	protected Uri mMediaUri = Uri.EMPTY;
	protected long mMediaId;
	protected String mMediaToken;
	protected String mShareAppid;
	protected String mShareCid;
	protected GcmType mGcmPriority;
	
	public Transaction(Context context) {
		mContext = context;
	}

	public Transaction(Context context, long mediaId) {
		this(context);
		// For example, media id 42 gives RShare.Media.CONTENT_URI with "/42" appended.
		mMediaUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mediaId);
		mMediaId = mediaId;
	}

	/**
	 * Sets the context directly and keeps the token; mMediaId stays 0 and mMediaUri stays
	 * Uri.EMPTY.
	 */
	public Transaction(Context context, String token) {
		mContext = context;
		mMediaToken = token;
	}

	public void cancel() {
		RLog.i("Transaction Cancel", TAG);
	}

	public void cancel(int httpCode) {
		RLog.i("Transaction Cancel mediaId = " + mMediaId, TAG);
	}

	public void pause(int httpCode) {
		RLog.i("Transaction Pause mediaId = " + mMediaId, TAG);
	}

	public void start() {
		RLog.i("Transaction Start mediaId = " + mMediaId, TAG);
	}

	protected void stop() {
		RLog.i("Transaction Stop mediaId = " + mMediaId, TAG);
	}

}
