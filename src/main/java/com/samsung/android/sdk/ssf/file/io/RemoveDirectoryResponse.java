package com.samsung.android.sdk.ssf.file.io;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class RemoveDirectoryResponse {
}
