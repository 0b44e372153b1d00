package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.shop.io.ItemTitle;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class NoticeInfo {
    public String id;
    public String level;
    public String linkurl;
    public String startdate;
    public String title;

}
