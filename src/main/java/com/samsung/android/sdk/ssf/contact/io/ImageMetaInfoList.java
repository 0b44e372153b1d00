package com.samsung.android.sdk.ssf.contact.io;

import java.util.ArrayList;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class ImageMetaInfoList {
    private ArrayList<ImageReqInfo> imgs;

    public void setImgs(ArrayList<ImageReqInfo> imgs) {
        this.imgs = imgs;
    }

}
