/*
 * Holds the details of one shared content item and is the element type of
 * GetSharedContentsInfoResponse.contents. It stores paths for the original and three thumbnail
 * sizes, plus a name, content type, size and extra attribute. It has no logic besides accessors
 * and toString, and fields stay null or 0 until a setter runs.
 */
package com.samsung.android.sdk.ssf.share.io;

public class ContentsTokenDetail
{
    private String original;
    private String thumbnail;
    private String big_thumbnail;
    private String name;
    private String content_type;
    /**
     * size stays 0 until setSize is called, so a value of 0 does not tell an empty item apart from
     * one never set.
     */
    private long   size;
    private int    extra_attribute;
    private String mid_thumbnail;

    public String getContentType()
    {
        return content_type;
    }

    public int getExtraAttr()
    {
        return extra_attribute;
    }

    public String getMid_thumbnail()
    {
        return mid_thumbnail;
    }

    public String getName()
    {
        return name;
    }

    public String getOriginal()
    {
        return original;
    }

    public long getSize()
    {
        return size;
    }

    public String getThumbnail()
    {
        return thumbnail;
    }

    public String getbigThumbnail()
    {
        return big_thumbnail;
    }
    
    public void setContentType(String content_type)
    {
        this.content_type = content_type;
    }

    public void setExtraAttr(int extra_attribute)
    {
        this.extra_attribute = extra_attribute;
    }

    public void setMid_thumbnail(String mid_thumbnail)
    {
        this.mid_thumbnail = mid_thumbnail;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setOriginal(String original)
    {
        this.original = original;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public void setThumbnail(String thumbnail)
    {
        this.thumbnail = thumbnail;
    }

    public void setbigThumbnail(String big_thumbnail)
    {
        this.big_thumbnail = big_thumbnail;
    }

    @Override
    public String toString()
    {
        // The label reads ShareIncomingContent and extra_attribute is left out, so two items that
        // differ only in that attribute print identically.
        return "ShareIncomingContent{" + "original='" + original + '\'' + //
            ", thumbnail='" + thumbnail + '\'' + ", big_thumbnail='" + big_thumbnail  + '\'' + //
            ", name='" + name + '\'' + ", content_type='" + content_type + '\'' + //
            ", size=" + size + ", mid_thumbnail="+ mid_thumbnail +'}';
    }

}
