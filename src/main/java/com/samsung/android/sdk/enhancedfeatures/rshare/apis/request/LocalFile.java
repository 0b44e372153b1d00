package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;

/**
 * This class holds the data needed to send using {@link LocalFile.Builder}
 */
public class LocalFile extends UploadContent {
    /**
     * The file and the stream are kept side by side. isUseInputStream tells which one is meant and
     * follows whichever of setFile or setInputStream was called last.
     */
    private File mFile;
    private InputStream mInputStream;
    private boolean mIsUseInputStream;
    private String mUploadTokenUrl;

    /**
     * Returns the file to be uploaded.
     *
     * @return file
     */
    public File getFile() {
        return mFile;
    }

    /**
     * Returns the input stream to be uploaded.
     *
     * @return input stream
     */
    public InputStream getInputStream() {
        return mInputStream;
    }

    /**
     * Returns the upload url
     *
     * @return upload url
     */
    public String getUploadUrl() {
        return mUploadTokenUrl;
    }

    /**
     * Checks whether the inputstream should be used to upload the file.
     */
    public boolean isUseInputStream() {
        return mIsUseInputStream;
    }

    /**
     * Sets the upload url to localfile.
     *
     * @param uploadUrl upload url
     */
    public void setUploadUrl(String uploadUrl) {
        mUploadTokenUrl = uploadUrl;
    }


    /**
     * Builds your LocalFile object.
     */
    public static class Builder extends UploadContent.Builder<LocalFile, LocalFile.Builder> {

        private File mFile;
        private InputStream mInputStream;
        private boolean mIsUseInputStream;
        private String mUploadTokenUrl;

        /**
         * Created object of {@link LocalFile}
         *
         * @return LocalFile object
         */
        @Override
        public LocalFile build() {
            // Marks the stream's current position so it can be reset and read again. The read
            // limit is the file size plus one; for example, a size of 1000 gives a limit of 1001.
            // This must happen before anything reads from the stream, and the size must already be
            // set for the limit to cover the data.
            if (mInputStream != null) {
                mInputStream.mark(mFileSize + 1);
            }
            LocalFile local = new LocalFile();
            local.mFile = mFile;
            local.mInputStream = mInputStream;
            local.mUploadTokenUrl = mUploadTokenUrl;
            local.mIsUseInputStream = mIsUseInputStream;
            local.mFileName = mFileName;
            local.mContentType = mContentType;
            local.mTag = mTag;
            local.mState = mState;
            local.mFileSize = mFileSize;
            return local;
        }

        /**
         * Set the cloud file to a local file
         *
         * @param file Cloud file
         */
        public Builder extractCloudFile(CloudFile file) {
            // Copies metadata only; the file, stream and upload URL set on this builder stay as
            // they are.
            mFileName = file.getFileName();
            mContentType = file.getContentType();
            mTag = file.getTag();
            mState = file.getState();
            mFileSize = file.getFileSize();
            return this;
        }

        /**
         * sets the file to be uploaded.
         *
         * @param file uploadfile
         */
        public Builder setFile(File file) {
            // A stream set earlier stays in place; only the flag switches back to the file.
            mFile = file;
            mIsUseInputStream = false;
            return this;
        }

        /**
         * Set the data to be uploaded. Where data is in {@link InputStream} format.
         *
         * @param inputStream inputstream
         */
        public Builder setInputStream(InputStream inputStream) {
            /*check whether inputstream supports reset or not*/
            if (inputStream.markSupported()) {
                // The stream's own mark and reset are used. A null argument fails on the
                // markSupported call before reaching here.
                mInputStream = inputStream;
            } else {
                /*if inputstream does not support reset wrap inputstream in a bufferedinputsteam*/
                mInputStream = new BufferedInputStream(inputStream);

            }
            // Set on both branches. When the stream is wrapped, the wrapper reads from the
            // original, so the original should not be read separately.
            mIsUseInputStream = true;

            return this;
        }

        /**
         * Set the upload url
         *
         * @param url upload url to upload content
         */
        public Builder setUploadTokenUrl(String url) {
            mUploadTokenUrl = url;
            return this;
        }

    }

}
