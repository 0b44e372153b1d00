/*
 * Mutable holder for one download entry: a file name, a size, a source URL and a path. Each field
 * is set and read through plain accessors with no checks.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

/**
 * This is class consists of download item data.
 */
public class DownloadItem {

    private String fileName;
    /**
     * Boxed Long, so it stays null until setFileSize is called, and unboxing an unset value into a
     * long throws NullPointerException.
     */
    private Long   fileSize;
    private String originalUrl;
    private String path;

    public String getFileName() {
        return fileName;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getPath() {
        return path;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
