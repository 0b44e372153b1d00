/*
 * Holds a reply with a content range, result code, message and URL; the private fields have no
 * setters, so only reflection can fill them.
 */
package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.SsfResult;

public class GetUploadedBytesOfUploadTokenResponse extends SsfResult {

	public static int INCOMPLETED_FILE = 251;

	private String content_range;
	private int rcode;
	private String rmsg;
	private String url;
	public String getContentRange() {
		return content_range;
	}

	public int getRcode() {
		return rcode;
	}
	public String getRmsg() {
		return rmsg;
	}
	public String getUrl() {
		return url;
	}
}
