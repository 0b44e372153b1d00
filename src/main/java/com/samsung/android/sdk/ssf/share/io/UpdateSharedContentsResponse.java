/*
 * Holds the fields of an update-shared-contents reply as public fields, with getters over them and
 * a toString that prints all thirteen fields for logging. getPublicUrl is the one method that
 * computes anything: it percent-decodes url as UTF-8 and falls back to the raw url when decoding
 * yields an empty string. PushStatus carries one recipient number together with its pushable and
 * need_to_sms flags and a failure reason code.
 */
package com.samsung.android.sdk.ssf.share.io;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.List;

public class UpdateSharedContentsResponse {
    public String url;
    public String from_msisdn;
    public List<String> to_list;
    public String contents_token;
    public long expired_time;
    public List<String> auth_code;
    public List<PushStatus> push_status;
    public List<ContentsTokenDetail> contents;
    public String to_multi;
    public long updated_time;
    public int share_type;
    public int contents_total_to_upload;
    public List<ShareCode> share_code;

    public String contentToken() {
        return contents_token;
    }

    public String expiredTime() {
        return url;
    }

    public List<ContentsTokenDetail> getContents() {
        return contents;
    }

    public String getContentsToken() {
        return contents_token;
    }

    public int getContentsTotalToUpload() {
        return contents_total_to_upload;
    }

    public long getExpiredTime() {
        return expired_time;
    }

    public String getFromMsisdn() {
        return from_msisdn;
    }

    public String getPublicUrl() {
        // Starting from "" means a swallowed UnsupportedEncodingException makes the check below
        // fall through to the raw url.
        String returnUrl = "";
        try {
            // URLDecoder turns escapes and plus signs into characters, e.g. "a%2Fb+c" becomes "a/b
            // c".
            returnUrl = URLDecoder.decode(url, Charset.forName("UTF-8").name());
        } catch (UnsupportedEncodingException e) {
        }
        // An empty decode result, as from an empty url, returns url itself unchanged.
        if (!TextUtils.isEmpty(returnUrl)) {
            return returnUrl;
        }
        return url;
    }

    public List<String> getToList() {
        return to_list;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "UpdateSharedContentsResponse{" +
                "url='" + url + '\'' +
                ", from_msisdn='" + from_msisdn + '\'' +
                ", to_list=" + to_list +
                ", contents_token='" + contents_token + '\'' +
                ", expired_time=" + expired_time +
                ", auth_code=" + auth_code +
                ", push_status=" + push_status +
                ", contents=" + contents +
                ", to_multi='" + to_multi + '\'' +
                ", updated_time=" + updated_time +
                ", share_type=" + share_type +
                ", contents_total_to_upload=" + contents_total_to_upload +
                ", share_code=" + share_code +
                '}';
    }

    public static class PushStatus {
        public String to_msisdn;
        public boolean need_to_sms;
        public boolean pushable;
        public int push_failed_reason;

        @Override
        public String toString() {
            return "PushStatus [to_msisdn=" + to_msisdn + ", need_to_sms=" + need_to_sms + ", pushable=" + pushable + ", push_failed_reason=" + push_failed_reason + "]";
        }
    }
}
