package com.samsung.android.sdk.ssf.share.io;

import android.text.TextUtils;

public class ContentForShare
{

    private String original;
    private String content_type;
    private int extra_attribute = 0;

    /**
     * Constructor.
     * 
     * @param original
     *            The full path to the media to be shared.
     * @param mimeType
     *            The mime-type of the media to be shared.
     */
    public ContentForShare(String original, String mimeType) throws IllegalArgumentException
    {
        if (TextUtils.isEmpty(original))
        {
            throw new IllegalArgumentException("Original file content can not be null or empty");
        }
        else if (TextUtils.isEmpty(mimeType))
        {
            throw new IllegalArgumentException("Content type can not be null or empty");
        }
        this.original = original;
        this.content_type = mimeType;
    }
    
    public ContentForShare(String original, String mimeType, int attribute) throws IllegalArgumentException
    {
        if (TextUtils.isEmpty(original))
        {
            throw new IllegalArgumentException("Original file content can not be null or empty");
        }
        else if (TextUtils.isEmpty(mimeType))
        {
            throw new IllegalArgumentException("Content type can not be null or empty");
        }
        this.original = original;
        this.content_type = mimeType;
        this.extra_attribute = attribute;
    }

    /**
     * The mime-type of the media to be shared.
     * 
     * @return The mime-type for the item.
     */
    public String getContent_type()
    {
        return content_type;
    }

    /**
     * The full path to the media to be shared.
     * 
     * @return The path of the file to be shared.
     */
    public String getOriginal()
    {
        return original;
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

    @Override
    public String toString()
    {
        return "ShareOutgoingContent{" + "original='" + original + '\'' + //
            ", content_type='" + content_type + '\'' + //
            ", extra_attribute='" + extra_attribute + '\'' + '}';
    }

}
