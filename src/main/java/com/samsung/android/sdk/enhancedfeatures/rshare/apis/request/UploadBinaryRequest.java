/*
 * Describes one binary upload: a target URL, a content type and a source that is either a File or
 * an InputStream, plus an offset and a length. The constructors fill these fields from an
 * upload-response file entry or from a LocalFile, and public setters let callers change any field
 * afterwards. Which of the file or the stream is non-null tells a reader which source to use.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadBinaryResponse;

import java.io.File;
import java.io.InputStream;

public class UploadBinaryRequest {
    private String mContentType;
    private File mFile;
    private InputStream mInputStream;
    private long mLength;
    private int mOffset;
    private String mUrl;
    private Bundle mUserData;

    /**
     * The length is read from File.length() here, so it reflects the file size at construction;
     * File.length() gives 0 for a file that does not exist. toFile must not be null.
     */
    public UploadBinaryRequest(UploadBinaryResponse.File file, File toFile) {
        this.mFile = toFile;
        this.mUrl = file.getUrl();
        this.mContentType = file.getContentType();
        this.mOffset = 0;
        this.mLength = this.mFile.length();
    }

    /**
     * The caller states how many bytes the stream supplies; the int is widened to long, and the
     * offset starts at 0.
     */
    public UploadBinaryRequest(UploadBinaryResponse.File file, InputStream inputStream, int length) {
        this.mInputStream = inputStream;
        this.mUrl = file.getUrl();
        this.mContentType = file.getContentType();
        this.mOffset = 0;
        this.mLength = length;
    }

    /**
     * Sets either the stream or the file according to isUseInputStream, never both; offset and
     * length are left at 0.
     */
    public UploadBinaryRequest(LocalFile localFileItem) {
        if (localFileItem.isUseInputStream()) {
            this.mInputStream = localFileItem.getInputStream();
        } else {
            this.mFile = localFileItem.getFile();
        }
        this.mUrl = localFileItem.getUploadUrl();
        this.mContentType = localFileItem.getContentType();
    }

    /**
     * Leaves every field null or 0, for callers that fill the request through the setters.
     */
    public UploadBinaryRequest() {
    }

    public String getContentType() {
        return this.mContentType;
    }

    public File getFile() {
        return this.mFile;
    }

    public InputStream getInputStream() {
        return this.mInputStream;
    }

    public long getLength() {
        return this.mLength;
    }

    public int getOffset() {
        return this.mOffset;
    }

    public String getUrl() {
        return this.mUrl;
    }

    public Bundle getUserData() {
        return this.mUserData;
    }

    public void setContentType(String contentType) {
        this.mContentType = contentType;
    }

    public void setFile(File file) {
        this.mFile = file;
    }

    public void setInputStream(InputStream inputStream) {
        this.mInputStream = inputStream;
    }

    public void setLength(long length) {
        this.mLength = length;
    }

    public void setOffset(int offset) {
        this.mOffset = offset;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public void setUserData(Bundle userData) {
        this.mUserData = userData;
    }
}
