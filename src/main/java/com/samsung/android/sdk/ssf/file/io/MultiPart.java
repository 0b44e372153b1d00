/*
 * Describes one chunk of a multipart upload as a range from start to end. It also has public
 * fields for the per-part data and a list of nested parts.
 */
package com.samsung.android.sdk.ssf.file.io;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class MultiPart {
	private final int mStart;
	private final int mEnd;
	public String oid, path, revision, tag;
	public Long timestamp, expired_time;
	public String type, chunk_number, public_url, auth_code, mupload_key, chunk_count;
	public Long size;
	public List<MultiPart> multiParts = new ArrayList<MultiPart>();

	public MultiPart(final int start, final int end) {
		this.mStart = start;
		this.mEnd = end;
		// The size is the plain difference of the two bounds: start 0 and end 1024 give 1024.
		size = (long) (end - start);
	}
	
	public String getPublicUrl() {
		// Starts as an empty string rather than null; in either case the empty check below falls
		// back to the raw value.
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

	public String getRangeHeader() {
		// Joins the same two bounds with a dash, so start 0 and end 1024 give "0-1024".
		return mStart + "-" + mEnd;
	}

	public int getStart() {
		return mStart;
	}

}
