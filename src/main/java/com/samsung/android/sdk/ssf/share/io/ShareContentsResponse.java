/*
 * Carries the result of a share request as public fields with getters: URL, sender, recipients,
 * content and folder tokens, expiry, auth codes and a per-recipient push status list. getPublicUrl
 * is the only method with logic; it decodes the stored URL. Nested PushStatus entries record, per
 * recipient, whether a push can be delivered or an SMS is needed.
 */
package com.samsung.android.sdk.ssf.share.io;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.List;

public class ShareContentsResponse
{
    public String        url;
    public String        from_msisdn;
    public List<String>  to_list;
    public String        contents_token;
    public String        folder_token;
    public long          expired_time;
    /**
     * auth_code has no getter and is reachable only through the public field or toString.
     */
    public List<String>  auth_code;
    public List<PushStatus> push_status;
    public String        to_multi;
    public long          updated_time;
    public int           share_type;
    public String        share_code;

    /**
     * @return the publicUrl
     */
    public String getPublicUrl()
    {
        String decodedUrl = null;
        try
        {
            // URLDecoder turns %xx escapes into UTF-8 characters and '+' into a space, so
            // "a%20b+c" becomes "a b c". A malformed escape such as a trailing "%" throws
            // IllegalArgumentException, which is not caught here.
            decodedUrl = URLDecoder.decode(url, Charset.forName("UTF-8").name());
        }
        catch (UnsupportedEncodingException uee)
        {
            // Practically it's not possible.
        }
        // An empty decoded result falls back to the raw url.
        return (TextUtils.isEmpty(decodedUrl)) ? url : decodedUrl;
    }

    /**
     * Returns the same value as getContentsToken; both read contents_token.
     */
    public String getContentToken()
    {
        return contents_token;
    }
    
    /**
     * @return the contentsToken
     */
    public String getContentsToken()
    {
        return contents_token;
    }

    /**
     * @return the folderToken
     */
    public String getFolderToken()
    {
        return folder_token;
    }

    /**
     * @return the fromMsisdn
     */
    public String getFromMsisdn()
    {
        return from_msisdn;
    }

    /**
     * @return the url
     */
    public String getUrl()
    {
        return url;
    }

    /**
     * @return the to_list
     */
    public List<String> getToList()
    {
        return to_list;
    }

    /**
     * @return the share_code
     */
    public String getShareCode()
    {
        return share_code;
    }

    /**
     * @return the expired_time
     */
    public long getExpiredTime()
    {
        return expired_time;
    }

    /**
     * @return the url
     */
    public String expiredTime()
    {
        return url;
    }

    /**
     * @return the push_status
     */
    public List<PushStatus> getPushStatus()
    {
        return push_status;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("ShareContentsResponse{");
        builder.append("url='").append(url).append('\'');
        builder.append(", from_msisdn='").append(from_msisdn).append('\'');
        builder.append(", to_list=").append(to_list);
        builder.append(", contents_token='").append(contents_token).append('\'');
        builder.append(", folder_token='").append(folder_token).append('\'');
        builder.append(", expired_time=").append(expired_time);
        builder.append(", auth_code=").append(auth_code);
        // Each entry prints through PushStatus.toString, and a null list prints as null.
        builder.append(", push_status=").append(push_status);
        builder.append(", to_multi='").append(to_multi).append('\'');
        builder.append(", updated_time=").append(updated_time);
        builder.append(", share_type=").append(share_type);
        builder.append(", share_code=").append(share_code);
        builder.append('}');
        return builder.toString();
    }

    /**
     * ===========================================<br>
     * Contains push status for each recipient<br>
     */

    public static class PushStatus
    {

        /**
         * Fields are public and default to 0 or false; toString prints to_index last, after the
         * push result fields.
         */
        public int     to_index;
        public String  to_msisdn;
        public boolean need_to_sms;
        public boolean pushable;
        public int     push_failed_reason;

        @Override
        public String toString()
        {
            StringBuilder builder = new StringBuilder();
            builder.append("PushStatus{");
            builder.append("to_msisdn='").append(to_msisdn).append('\'');
            builder.append(", need_to_sms=").append(need_to_sms);
            builder.append(", pushable=").append(pushable);
            builder.append(", push_failed_reason=").append(push_failed_reason);
            builder.append(", to_index=").append(to_index);
            builder.append('}');
            return builder.toString();
        }

    }

}
