package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.SsfResult;

/** A file server entry (file or folder) with its children, as a directory listing returns it. */
public class ListDirectoryResponse extends SsfResult {
    public ListDirectoryResponse[] children;
    public Boolean deleted;
    public Long expired_time;
    public boolean lock;
    public String next;
    public String oid;
    public String path;
    public String revision;
    public Long size;
    public String tag;
    public Long timestamp;
    public String type;
    public Long user_expiry_time;

}
