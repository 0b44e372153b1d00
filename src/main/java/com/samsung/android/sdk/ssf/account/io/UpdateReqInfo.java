package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.CommonInfo;

/** New push tokens and app facts of a registered device. */
public class UpdateReqInfo extends CommonInfo {
    private PushInfo[] push_info;
    private PackageInfo pkg;

    public UpdateReqInfo(PushInfo[] pushInfo) {
        this.push_info = pushInfo;
    }

    public void setPkg(PackageInfo pkg) {
        this.pkg = pkg;
    }
}
