/*
 * Carries the metadata returned for one stored file: id, path, revision, times, type, size and a
 * deleted marker. The protected fields have no setters, so subclasses, same-package code or
 * reflection must fill them.
 */
package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.SsfResult;

public class FileInfomationResponse extends SsfResult{
	protected String oid, path, revision;
	protected Long timestamp, expired_time;
	protected String type;
	protected Long size;
	protected String deleted;
	
	/**
	 * Any value other than "false", in any letter case, counts as deleted: "FALSE" gives false,
	 * while "true" or "yes" give true.
	 */
	public boolean getDeleted() {
		return !deleted.equalsIgnoreCase("false");
	}
	
	public Long getExpired_Time() {
		return expired_time;
	}
	
	public String getOid() {
		return oid;
	}
	
	public String getPath() {
		return path;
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

	@Override
	public String toString() {
		return "FileInfomationResponse{" +
				"oid='" + oid + '\'' +
				", path='" + path + '\'' +
				", revision='" + revision + '\'' +
				", timestamp=" + timestamp +
				", expired_time=" + expired_time +
				", type='" + type + '\'' +
				", size=" + size +
				", deleted='" + deleted + '\'' +
				'}';
	}
}
