package com.samsung.android.sdk.ssf.share.io;

import java.util.List;

/** What changed in a share since a given time: its contents and who it was shared to. */
public class GetSharedContentsChangeResponse {
    public String contents_token;
    public String description;
    public long expired_time;
    public String from_msisdn;
    public long modified_after;
    public String type;
    public List<UpdatedContent> updated_contents;
    public UpdateList[] updated_to_list;

    public static class UpdateList {
        public String msisdn;
        public Long update_type;
        public String updateer_msisdn;
    }
}
