/*
 * Callback contract with success, failure and integer-argument mismatch notifications.
 */
package com.velroto.sdk.ivr.callback;

public interface ResultCallback {
	public void onSuccess();
	public void onMismatching(int arg);
	public void onFailure();
}
