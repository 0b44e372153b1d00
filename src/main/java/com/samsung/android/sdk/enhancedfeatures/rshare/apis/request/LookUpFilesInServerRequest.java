/*
 * Collects file entries that are to be checked for existence on the server, together with a Bundle
 * of caller data. The constructor starts with an empty list and an empty Bundle. addFileData
 * appends to that list, and getFileDataList hands out the same list instance, so callers can read
 * or change it directly. Each FileData can be filled by hand through its setters or taken from a
 * LocalFile.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import android.os.Bundle;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This is holder of list of {@link FileData} to look if files in the list is already exists in the server or not.
 */
public class LookUpFilesInServerRequest {
    private List<FileData> mFileDataList;
    private Bundle mUserData;

    public LookUpFilesInServerRequest() {
        mUserData = new Bundle();
        mFileDataList = new ArrayList<FileData>();
    }

    public void addFileData(FileData fileData) {
        mFileDataList.add(fileData);
    }

    public List<FileData> getFileDataList() {
        return mFileDataList;
    }

    public Bundle getUserData() {
        return mUserData;
    }

    /**
     * Replaces the Bundle made in the constructor; passing null makes getUserData return null.
     */
    public void setUserData(Bundle userData) {
        mUserData = userData;
    }

    /**
     * This is holder of look up entity information.
     */
    public static class FileData {
        private String mContentType;
        private String mFileName;
        private File mFile;
        private InputStream mInputStream;
        private boolean mIsUseInputStream;
        private int mFileSize;

        public FileData() {
        }

        /**
         * Takes the LocalFile's current field values, so later changes to the LocalFile's fields
         * are not seen. The File and InputStream references point to the same objects the
         * LocalFile holds.
         */
        public FileData(LocalFile local) {
            mFile = local.getFile();
            mContentType = local.getContentType();
            mInputStream = local.getInputStream();
            mIsUseInputStream = local.isUseInputStream();
            mFileName = local.getFileName();
            mFileSize = local.getFileSize();
        }

        public String getContentType() {
            return mContentType;
        }

        public File getFile() {
            return mFile;
        }

        public String getFileName() {
            return mFileName;
        }

        public int getFileSize() {
            return mFileSize;
        }

        public InputStream getInputStream() {
            return mInputStream;
        }

        /**
         * Only the LocalFile constructor sets this flag, and setInputStream leaves it unchanged,
         * so an entry made with the no-argument constructor reports false.
         */
        public boolean isUseInputStream() {
            return mIsUseInputStream;
        }

        public void setContentType(String contentType) {
            mContentType = contentType;
        }

        public void setFile(File file) {
            mFile = file;
        }

        public void setFileName(String fileName) {
            mFileName = fileName;
        }

        public void setFileSize(int fileSize) {
            mFileSize = fileSize;
        }

        public void setInputStream(InputStream inputStream) {
            mInputStream = inputStream;
        }
    }
}
