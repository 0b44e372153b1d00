package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response;

import java.util.List;

/**
 * This class is used to get the notice information.
 */
public class EnhancedAccountNoticeInfo {
    /**
     * count is stored apart from notices, and nothing here ties it to notices.size(). Each setter
     * changes only its own field.
     */
    private int      count;

    /**
     * null until setNotices runs. The getter returns the caller's list itself, not a copy.
     */
    private List<NoticeResponseInfo> notices;

    /**
     * This method is used to get the count.
     */
    public int getCount()
    {
        return count;
    }

    /**
     * This method is used to get the notice.
     */
    public List<NoticeResponseInfo> getNotices()
    {
        return notices;
    }

    /**
     * This method is used to set the count.
     */
    public void setCount(int count)
    {
        this.count = count;
    }

    /**
     * This method is used to set the notice.
     */
    public void setNotices(List<NoticeResponseInfo> notices)
    {
        this.notices = notices;
    }

    /**
     * No constructor is declared, so the default one leaves all five strings null. Values come
     * only through the setters.
     */
    public static class NoticeResponseInfo
    {
        private String id; //noticeID
        private String level;
        private String linkUrl; //linkUrl
        private String startdate; //startdate
        private String title; //title

        /**
         * This method is used to get NoticeID.
         */
        public String getId()
        {
            return id;
        }

        /**
         * This method is used to get the level.
         */
        public String getLevel()
        {
            return level;
        }

        /**
         * This method is used to get the linkUrl.
         */
        public String getLinkUrl()
        {
            return linkUrl;
        }

        /**
         * This method is used to get startDate.
         */
        public String getStartdate()
        {
            return startdate;
        }

        /**
         * This method is used to get the title.
         */
        public String getTitle()
        {
            return title;
        }

        /**
         * This method is used to set NoticeID.
         */
        public void setId(String id)
        {
            this.id = id;
        }

        /**
        * This method is used to set level.
         */
        public void setLevel(String level)
        {
            this.level = level;
        }

        /**
         * This method is used to set linkUrl.
         */
        public void setLinkUrl(String linkUrl)
        {
            this.linkUrl = linkUrl;
        }

        /**
         * This method is used to set startDate.
         */
        public void setStartdate(String startdate)
        {
            this.startdate = startdate;
        }

        /**
         * This method is used to set the title.
         */
        public void setTitle(String title)
        {
            this.title = title;
        }

        @Override
        public String toString() {
            // level is not printed. The other four fields are, and a null one appears as "null"
            // because StringBuilder.append writes that for a null String.
            StringBuilder builder = new StringBuilder();
            builder.append("NoticeInfo [");
            builder.append("id: ").append(id).append(" ");
            builder.append("startdate: ").append(startdate).append(" ");
            builder.append("title: ").append(title).append(" ");
            builder.append("linkUrl: ").append(linkUrl).append(" ");
            // Each field is followed by a space, so the text has a space before the closing
            // bracket.
            builder.append("]");
            return builder.toString();
        }
    }
}
