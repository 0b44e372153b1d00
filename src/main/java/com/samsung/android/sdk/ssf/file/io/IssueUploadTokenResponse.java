package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to an upload-token request: one File entry per file, each with its own result code,
 * message, token and URL, plus a Quota with free and total amounts and a check flag.
 */
public class IssueUploadTokenResponse extends SsfResult {
	
	private List<File> file_list = new ArrayList<File>();
	private Quota quota;
	
	/**
	 * Returns the list itself, so changes the caller makes alter this response.
	 */
	public List<File> getFileList() {
		return file_list;
	}
	
	public Quota getQuota() {
		return quota;
	}
	
	public class File {
		private int rcode;
		private String rmsg;
		private String upload_token;
		private String url;
		
		public int getRcode() {
			return rcode;
		}
		
		public String getRmsg() {
			return rmsg;
		}
		
		public String getUpload_token() {
			return upload_token;
		}
		
		public String getUrl() {
			return url;
		}
	}
	
	public class Quota {
		private long free;
		private long total;
		private boolean quota_check;
		
		public long getFree() {
			return free;
		}
		
		public long getTotal() {
			return total;
		}
		
		public boolean isQuota_check() {
			return quota_check;
		}
	}
}
