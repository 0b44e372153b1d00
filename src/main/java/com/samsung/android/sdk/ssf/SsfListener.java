package com.samsung.android.sdk.ssf;

/**
 * Receives the reply of an asynchronous server call: the request token, the parsed response (null
 * on error), the result, and the object the caller passed along.
 */
public abstract class SsfListener {
	public abstract void onResponse(int token, Object response, SsfResult result, Object userData);

	public void onProgress(int token, int progress, Object userData) {
	}
}
