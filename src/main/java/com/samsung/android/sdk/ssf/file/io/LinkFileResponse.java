/*
 * Holds the reply to linking a file: object id, path, revision, times, size and type, plus public
 * token, auth code, public URL and upload counters. The protected fields have no setters, so
 * subclasses, same-package code or reflection fill them.
 */
package com.samsung.android.sdk.ssf.file.io;

import android.text.TextUtils;

import com.samsung.android.sdk.ssf.SsfResult;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;

public class LinkFileResponse extends SsfResult {
	protected String oid, path, revision;
	protected Long timestamp, expired_time;
	protected String public_token, auth_code, public_url;
	protected String type;
	protected Long size;
	protected int max_upload_count, upload_count;
	public String getAuthCode() {
		return auth_code;
	}
	public Long getExpiredTime() {
		return expired_time;
	}
	public int getMaxUploadCount() {
		return max_upload_count;
	}
	public String getOid() {
		return oid;
	}
	public String getPath() {
		return path;
	}
	public String getPublicToken() {
		return public_token;
	}
	public String getPublicUrl() {
		// Decodes percent-escapes as UTF-8, so "a%20b" becomes "a b" and a "+" becomes a space. If
		// decoding fails or yields an empty string, the raw value is returned instead.
		String decodePublicUrl = null;
		try {
			decodePublicUrl = URLDecoder.decode(public_url, Charset.forName("UTF-8").name());
		} catch (UnsupportedEncodingException e) {
		}
		if(TextUtils.isEmpty(decodePublicUrl)) {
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
	public int getUploadCount() {
		return upload_count;
	}
}
