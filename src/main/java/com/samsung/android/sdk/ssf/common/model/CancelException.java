package com.samsung.android.sdk.ssf.common.model;

import java.io.IOException;

/** Thrown by the network stack when a request is cancelled before it is sent. */
public class CancelException extends IOException {
	public CancelException() {
	}

	public CancelException(String message) {
		super(message);
	}
}
