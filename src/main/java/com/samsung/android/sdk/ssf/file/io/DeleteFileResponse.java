package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.SsfResult;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class DeleteFileResponse extends SsfResult {
    private long size;

    public long getSize() {
        return size;
    }

}
