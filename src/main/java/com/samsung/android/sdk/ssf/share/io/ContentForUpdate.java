/*
 * Describes one content change: an update type, a path and an optional content type, with value
 * equality over those three. The constructor checks its arguments, while the setters store values
 * unchecked. extra_attribute is carried along but takes no part in equals or hashCode.
 */
package com.samsung.android.sdk.ssf.share.io;

import android.text.TextUtils;

public class ContentForUpdate
{

    private String original;
    private String content_type;
    private long update_type;
    private int    extra_attribute;

    public ContentForUpdate(long update_type, String original, String content_type)
    {
        // Only 0, 1 and 2 pass; -1 or 3 throws IllegalArgumentException, as does a null or empty
        // original. content_type is not checked and may stay null.
        if (update_type < 0 || update_type > 2)
        {
            throw new IllegalArgumentException("UpdateType should be any of these [0,1,2]");
        }
        else if (TextUtils.isEmpty(original))
        {
            throw new IllegalArgumentException("Original can not be null or empty");
        }

        this.update_type = update_type;
        this.original = original;
        this.content_type = content_type;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof ContentForUpdate)
        {
            ContentForUpdate u = (ContentForUpdate) o;
            // content_type may be null, so compare it null-safely
            if (update_type == u.update_type && //
                    original.equals(u.original) && //
                    TextUtils.equals(content_type, u.content_type))
                return true;
        }
        return false;
    }

    public String getContent_type()
    {
        return content_type;
    }

    public String getOriginal()
    {
        return original;
    }

    public long getUpdate_type()
    {
        return update_type;
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit update type into an int by XOR of its two halves, so update_type 2
        // gives 2. Each string hash is then mixed in with a factor of 31, with null counting as 0.
        int result = (int) (update_type ^ (update_type >>> 32));
        result = 31 * result + (original != null ? original.hashCode() : 0);
        result = 31 * result + (content_type != null ? content_type.hashCode() : 0);
        return result;
    }

    public void setContent_type(String content_type)
    {
        this.content_type = content_type;
    }

    public void setExtra_attribute(int extra_attribute)
    {
        this.extra_attribute = extra_attribute;
    }

    public void setOriginal(String original)
    {
        this.original = original;
    }

    public void setUpdate_type(long update_type)
    {
        this.update_type = update_type;
    }

}
