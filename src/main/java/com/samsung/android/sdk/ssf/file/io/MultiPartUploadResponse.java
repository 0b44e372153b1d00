/*
 * Holds a multipart-upload reply: path, revision, times, type, size, upload key, chunk count and
 * the list of MultiPart chunks. Unlike the other replies it does not extend SsfResult. The fields
 * tag, public_url and mupload_key are public; the rest are protected and have no setters.
 */
package com.samsung.android.sdk.ssf.file.io;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class MultiPartUploadResponse {
	protected String path, revision;
	public String tag;
	protected String chunk_count;
	protected Long timestamp, expired_time;
	protected String auth_code;
	public String public_url;
	public String mupload_key;
	protected String type;
	protected Long size;
	protected List<MultiPart> multiParts = new ArrayList<MultiPart>();

	public MultiPartUploadResponse() {

	}

	public String getAuthCode() {
		return auth_code;
	}

	public Long getExpiredTime() {
		return expired_time;
	}

	/**
	 * Returns chunk_count as stored, a String, so callers parse it themselves.
	 */
	public String getMultiPartCount() {
		return chunk_count;
	}

	public List<MultiPart> getMultiParts() {
		// Returns the list itself, so changes the caller makes alter this response.
		return multiParts;
	}

	public String getMuploadKey() {
		return mupload_key;
	}

	public String getPath() {
		return path;
	}

	public String getPublicUrl() {
		// If decoding fails or yields an empty string, the raw public_url is returned instead.
		String decodePublicUrl = "";
		try {
			decodePublicUrl = URLDecoder.decode(public_url, Charset.forName("UTF-8").name());
		} catch (UnsupportedEncodingException e) {
		}

		if (TextUtils.isEmpty(decodePublicUrl)) {
			decodePublicUrl = public_url;
		}
		return decodePublicUrl;
	}

	public String getRevision() {
		return revision;
	}

	public Long getSize() {
		return size;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public String getType() {
		return type;
	}
}
