package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.List;

/** The server's result for each file of a multi-part upload. */
public class MultiPartUploadListResponse extends SsfResult {
    public List<MultiPartUploadResponse> resultList;
}
