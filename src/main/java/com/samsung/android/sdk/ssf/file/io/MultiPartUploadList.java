package com.samsung.android.sdk.ssf.file.io;

import java.util.ArrayList;
import java.util.List;

/** The files of one multi-part upload request. */
public class MultiPartUploadList {
    private List<MultiPartUploadFile> muploadList = new ArrayList<>();

    public List<MultiPartUploadFile> getMuploadList() {
        return muploadList;
    }
}
