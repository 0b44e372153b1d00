package com.samsung.android.sdk.ssf.common.model;

import com.android.volley.VolleyError;

/** The connection broke while the request was under way. */
public class SocketError extends VolleyError {
	public SocketError(Throwable cause) {
		super(cause);
	}
}
