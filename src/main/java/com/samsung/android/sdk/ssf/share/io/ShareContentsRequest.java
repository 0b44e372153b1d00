package com.samsung.android.sdk.ssf.share.io;

import java.util.ArrayList;
import java.util.List;

/**
 * The body of a share: recipients (or a group's to_list), the app type, the contents, and how
 * they are shared.
 */
public class ShareContentsRequest {
    public List<PhoneNumber> recipients;
    public String type;
    public ArrayList<ContentForShare> contents;
    public String description;
    public String title;
    public String to_list;
    public int share_type;
    public String duration_time;
    public String contents_total_to_upload;

    public ShareContentsRequest() {
    }

    public ShareContentsRequest(List<PhoneNumber> recipients, String type, ArrayList<ContentForShare> contents,
            String description, String toList, int shareType, String durationTime) {
        this.recipients = recipients;
        this.type = type;
        this.contents = contents;
        this.description = description;
        this.to_list = toList;
        this.share_type = shareType;
        this.duration_time = durationTime;
    }
}
