package com.samsung.android.sdk.ssf.common.model;

import com.android.volley.VolleyError;

/** The local file to upload, or the remote file asked for, does not exist. */
public class FileNotFoundError extends VolleyError {
	public FileNotFoundError(Throwable cause) {
		super(cause);
	}
}
