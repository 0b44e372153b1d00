/*
 * Holds the reply to an upload: object id, path, revision, times, type, size, auth code and public
 * URL. The protected fields have no setters, so subclasses, same-package code or reflection fill
 * them.
 */
package com.samsung.android.sdk.ssf.file.io;

import android.text.TextUtils;

import com.samsung.android.sdk.ssf.SsfResult;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;

public class UploadFileResponse extends SsfResult {
	protected String oid, path, revision;
	protected Long timestamp, expired_time;
	protected String auth_code, public_url;
	protected String type;
	protected Long size;

	public String getAuthCode() {
		return auth_code;
	}

	public Long getExpiredTime() {
		return expired_time;
	}

	public String getOid() {
		return oid;
	}

	public String getPath() {
		return path;
	}

	public String getPublicUrl() {
		// Decodes the URL as UTF-8 percent-encoding, so "a%2Fb" comes back as "a/b". If decoding
		// fails or yields an empty string, the raw value is returned instead.
		String decodePublicUrl = null;
		try {
			decodePublicUrl = URLDecoder.decode(public_url,Charset.forName("UTF-8").name());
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
}
