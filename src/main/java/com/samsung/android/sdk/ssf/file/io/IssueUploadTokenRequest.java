/*
 * Builds the body that asks for upload tokens for several files at once: one File entry per file,
 * with its content type, hash, size and a checksum derived from the hash.
 */
package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.common.util.HashUtils;

import java.util.ArrayList;
import java.util.List;

public class IssueUploadTokenRequest {
	private List<File> file_list = new ArrayList<File>();

	public void setFileList(List<File> list) {
		file_list = list;
	}

	public static class File {
		private String content_type = "application/octet-stream";
		private String hash;
		private String size;
		private String checksum;

		public void setContentType(String type) {
			content_type = type;
		}
		
		public void setHash(String hash) {
			this.hash = hash;
			// The checksum is fixed at this moment from the hash and the client's current access
			// token. The token must therefore be in place first, and setHash must be called again
			// after the token changes.
			checksum = HashUtils.makeChecksum(hash, CommonApplication.getSsfClient(null).getAccessToken());
		}
		
		public void setSize(final int size) {
			// Stored as decimal text, so 2048 becomes "2048".
			this.size = String.valueOf(size);
		}
	}

}
