package com.samsung.android.sdk.ssf.message.io;

/**
 * The result of one message channel request: the server's code (1000 is success) or a local
 * error code, and its message.
 */
public class MessageResult {

	private int resultCode;

	private String resultMsg;

	public MessageResult(int resultCode, String resultMsg) {
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}
}
