package com.samsung.android.sdk.ssf.common.model;

import com.android.volley.VolleyError;

/** A request that was cancelled by the caller. */
public class CancelError extends VolleyError {
	public CancelError(String message) {
		super(message);
	}
}
