/*
 * A plain holder for a file to upload in chunks: its path, content type, size, tag and chunk
 * count, all set and read through accessors with no checks.
 */
package com.samsung.android.sdk.ssf.file.io;

public class MultiPartUploadFile {

	private int chunk_count;
	private String content_type;
	private String path;
	/**
	 * A long, unlike the int chunk count, so sizes past Integer.MAX_VALUE fit.
	 */
	private long size;
	private String tag;

	public int getChunk_count() {
		return chunk_count;
	}

	public String getContent_type() {
		return content_type;
	}

	public String getPath() {
		return path;
	}
	
	public long getSize() {
		return size;
	}
	
	public String getTag() {
	    return tag;
    }

	public void setChunk_count(final int chunk_count) {
		this.chunk_count = chunk_count;
	}

	public void setContent_type(final String content_type) {
		this.content_type = content_type;
	}

	public void setPath(final String path) {
		this.path = path;
	}

	public void setSize(final long size) {
		this.size = size;
	}

	public void setTag(final String tag) {
	    this.tag = tag;
    }

}
