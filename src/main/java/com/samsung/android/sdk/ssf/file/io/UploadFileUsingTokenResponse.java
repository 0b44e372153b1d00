/*
 * Holds the reply to a token upload: content range, hash, result code, message, URL and a resized
 * flag. The fields are private with no setters, so only reflection can fill them, and the class
 * does not extend SsfResult.
 */
package com.samsung.android.sdk.ssf.file.io;

public class UploadFileUsingTokenResponse {
	private String content_range;
	private String hash;
	private int rcode;
	private String rmsg;
	private String url;
	private boolean image_resized;
	
	public String getContent_range() {
		return content_range;
	}
	public String getHash() {
		return hash;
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
	public boolean isImage_resized() {
		return image_resized;
	}

}
