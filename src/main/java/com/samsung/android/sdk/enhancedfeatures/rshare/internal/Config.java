package com.samsung.android.sdk.enhancedfeatures.rshare.internal;

/** Upload sizes: files above MULTI_UPLOAD_SIZE bytes go up in chunks of getMaxChunkSize(). */
public class Config {
    public static final int MULTI_UPLOAD_SIZE = 5 * 1024 * 1024;
    private static final int MAX_CHUNK_SIZE = 1024 * 1024;

    public static int getMaxChunkSize() {
        return MAX_CHUNK_SIZE;
    }
}
