/*
 * Gathers the many optional criteria of a social search into one request. These are ids for the
 * app, article, comment, group, owner and parent, the text fields name and description, a meta
 * key, paging counts, int filter and order codes, sid, a created_since value and a meta counter
 * list flag. The nested Builder collects whichever criteria the caller sets, and build passes it
 * to the private constructor. That constructor calls the BaseRequest constructor and then copies
 * all sixteen fields. Afterward only getters are offered, and no rules linking fields are enforced
 * here.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.request.search;

import com.samsung.android.sdk.enhancedfeatures.social.apis.request.BaseRequest;

public class SocialSearchRequest extends BaseRequest {

    private String app_id;

    private String article_id;

    private String comment_id;

    /**
     * A boxed Long rather than a long, so it is null when never set. That keeps an absent value
     * apart from 0, which the int fields cannot do.
     */
    private Long created_since;

    private String description;

    /**
     * Stored as given. Nothing here rejects 0 or negative counts, and an unset count reads as 0.
     */
    private int display_count;

    /**
     * An int code that this class does not interpret. An unset filter reads as 0, so it looks the
     * same as an explicit 0.
     */
    private int filter;

    private String group_id;

    private boolean meta_counter_list;

    private String meta_key;

    private String name;

    /**
     * Stored unchecked, like display_count. For example, a Builder given only setDisplayCount(20)
     * yields display_count 20 and offset 0.
     */
    private int offset;

    /**
     * Another uninterpreted int code that defaults to 0 when never set.
     */
    private int order;

    private String owner_id;

    private String parent_id;

    /**
     * Like the other int fields, it defaults to 0 when never set.
     */
    private int sid;

    /**
     * The fields are copied in a different order from their declaration, which has no effect
     * because each assignment stands alone. Any new field added to the Builder must also be copied
     * here, or the request keeps the field's default.
     */
    private SocialSearchRequest(SocialSearchRequest.Builder builder) {
        super(builder);
        this.display_count = builder.display_count;
        this.offset = builder.offset;
        this.filter = builder.filter;
        this.app_id = builder.app_id;
        this.sid = builder.sid;
        this.owner_id = builder.owner_id;
        this.description = builder.description;
        this.article_id = builder.article_id;
        this.comment_id = builder.comment_id;
        this.name = builder.name;
        this.meta_key = builder.meta_key;
        this.parent_id = builder.parent_id;
        this.group_id = builder.group_id;
        this.created_since = builder.created_since;
        this.order = builder.order;
        this.meta_counter_list = builder.meta_counter_list;
    }

    public String getAppId() {
        return app_id;
    }

    public String getArticleId() {
        return article_id;
    }

    public String getCommentId() {
        return comment_id;
    }

    /**
     * Returns null when setCreatedSince was never called or was given null. Assigning the result
     * to a primitive long then throws NullPointerException during unboxing.
     */
    public Long getCreatedSince() {
        return created_since;
    }

    public String getDescription() {
        return description;
    }

    public int getDisplayCount() {
        return display_count;
    }

    public int getFilter() {
        return filter;
    }

    public String getGroupId() {
        return group_id;
    }

    public boolean getMetaCounterList() {
        return meta_counter_list;
    }

    public String getMetaKey() {
        return meta_key;
    }

    public String getName() {
        return name;
    }

    public int getOffset() {
        return offset;
    }

    public int getOrder() {
        return order;
    }

    public String getOwnerId() {
        return owner_id;
    }

    public String getParentId() {
        return parent_id;
    }

    public int getSid() {
        return sid;
    }

    /**
     * Every setter stores its argument and returns this for chaining, none of them checks its
     * input, and build never fails on missing criteria. For example, a Builder given only
     * setArticleId(a) and setDisplayCount(10) builds a request with that article id and
     * display_count 10. Every other String and created_since is null, the other ints are 0 and
     * meta_counter_list is false.
     */
    public static class Builder extends BaseRequest.Builder<SocialSearchRequest.Builder> {


        private String app_id;

        private String article_id;

        private String comment_id;

        private Long created_since;

        private String description;

        private int display_count;

        private int filter;

        private String group_id;

        private boolean meta_counter_list;

        private String meta_key;

        private String name;

        private int offset;

        private int order;

        private String owner_id;

        private String parent_id;

        private int sid;


        @Override
        public SocialSearchRequest build() {
            return new SocialSearchRequest(this);
        }

        public SocialSearchRequest.Builder setAppId(String app_id) {
            this.app_id = app_id;
            return this;
        }

        public SocialSearchRequest.Builder setArticleId(String article_id) {
            this.article_id = article_id;
            return this;
        }

        public SocialSearchRequest.Builder setCommentId(String comment_id) {
            this.comment_id = comment_id;
            return this;
        }

        /**
         * Accepts null, which returns a value set earlier to the unset state.
         */
        public SocialSearchRequest.Builder setCreatedSince(Long created_since) {
            this.created_since = created_since;
            return this;
        }

        public SocialSearchRequest.Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public SocialSearchRequest.Builder setDisplayCount(int display_count) {
            this.display_count = display_count;
            return this;
        }

        public SocialSearchRequest.Builder setFilter(int filter) {
            this.filter = filter;
            return this;
        }

        public SocialSearchRequest.Builder setGroupId(String group_id) {
            this.group_id = group_id;
            return this;
        }

        public SocialSearchRequest.Builder setMetaCounterList(boolean meta_counter_list) {
            this.meta_counter_list = meta_counter_list;
            return this;
        }

        public SocialSearchRequest.Builder setMetaKey(String meta_key) {
            this.meta_key = meta_key;
            return this;
        }

        public SocialSearchRequest.Builder setName(String name) {
            this.name = name;
            return this;
        }

        public SocialSearchRequest.Builder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public SocialSearchRequest.Builder setOrder(int order) {
            this.order = order;
            return this;
        }

        public SocialSearchRequest.Builder setOwnerId(String owner_id) {
            this.owner_id = owner_id;
            return this;
        }

        public SocialSearchRequest.Builder setParentId(String parent_id) {
            this.parent_id = parent_id;
            return this;
        }

        public SocialSearchRequest.Builder setSid(int sid) {
            this.sid = sid;
            return this;
        }
    }


}
