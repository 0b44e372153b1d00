/*
 * Carries shared-contents information as public fields on top of SsfResult: sender, recipients,
 * tokens, URL, expiry and update times, totals, and the list of content details. contents and
 * to_list start as empty lists, so iterating them or calling toString gives [] rather than null
 * unless they are replaced.
 */
package com.samsung.android.sdk.ssf.share.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.ArrayList;

public class GetSharedContentsInfoResponse extends SsfResult
{

    public String                   type;
    public String                   from_msisdn;
    public long                     expired_time;
    public String                   contents_token;
    public String                   folder_token;
    public String                   url;

    public ArrayList<ContentsTokenDetail>         contents = new ArrayList<ContentsTokenDetail>();
    public String                   description;

    public ArrayList<String>        to_list = new ArrayList<String>();

    public int                      contents_total;
    public String                   content_range;
    public String                   to_multi;
    public long                     updated_time;
    public int                      share_type;
    public String                   share_code;
    public int contents_total_to_upload;
    public String title;

    @Override
    public String toString()
    {
        // Every field is printed. contents prints each ContentsTokenDetail through its own
        // toString, and title is appended without quotes, unlike the other strings.
        return "GetSharedContentsInfoResponse{" + "type='" + type + '\'' + //
            ", from_msisdn='" + from_msisdn + '\'' + //
            ", expired_time=" + expired_time + //
            ", contents_token='" + contents_token + '\'' + //
            ", folder_token='" + folder_token + '\'' + //
            ", url='" + url + '\'' + //
            ", contents=" + contents + //
            ", description='" + description + '\'' + //
            ", to_list=" + to_list + //
            ", contents_total=" + contents_total + //
            ", content_range='" + content_range + '\'' + //
            ", to_multi='" + to_multi + '\'' + //
            ", updated_time=" + updated_time + //
            ", share_type=" + share_type + //
            ", share_code='" + share_code + '\'' +
            ", contents_total_to_upload=" + contents_total_to_upload + //
            ", title=" + title + '}';
    }

}
