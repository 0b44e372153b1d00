/*
 * Holds the parameters of a social search as a plain mutable bean. Each field has a getter and a
 * setter that read or assign it directly, with no validation, defaults or derived values. Callers
 * fill in the fields they need and pass the object on, and nothing here checks that a combination
 * of ids, filter, order or paging values is consistent.
 */
package com.samsung.android.sdk.ssf.social.io;

public class SearchSocialRequest {

    /**
     * Field names use snake_case while the accessors use camelCase, so any code that maps fields
     * by name sees app_id, not appId.
     */
    protected String app_id;
    protected String article_id;
    protected String comment_id;
    /**
     * This is the only boxed numeric field: it stays null until setCreatedSince is called, so an
     * unset value can be told apart from zero, unlike the int fields below.
     */
    protected Long created_since;
    protected String description;
    /**
     * Unset int fields read as 0; for example, a new request reports getDisplayCount() == 0 and
     * getOffset() == 0, and nothing here replaces 0 with a page size.
     */
    protected int display_count;
    protected int filter;
    protected String group_id;
    protected String meta_key;
    protected String name;
    protected int offset;
    protected int order;
    protected String owner_id;
    protected String parent_id;
    protected int sid;
    /**
     * Defaults to false, and its getter uses the isX form rather than getX.
     */
    protected boolean meta_counter_list;

    public String getAppId() {
        return this.app_id;
    }

    public String getArticleId() {
        return this.article_id;
    }

    public String getCommentId() {
        return this.comment_id;
    }

    public Long getCreatedSince() {
        return this.created_since;
    }

    public String getDescription() {
        return this.description;
    }

    public int getDisplayCount() {
        return this.display_count;
    }

    public int getFilter() {
        return this.filter;
    }

    public String getGroupId() {
        return this.group_id;
    }

    public String getMetaKey() {
        return this.meta_key;
    }

    public String getName() {
        return this.name;
    }

    public int getOffset() {
        return this.offset;
    }

    public int getOrder() {
        return this.order;
    }

    public String getOwnerId() {
        return this.owner_id;
    }

    public String getParentId() {
        return this.parent_id;
    }

    public int getSid() {
        return this.sid;
    }

    public boolean isMetaCounterList() {
        return this.meta_counter_list;
    }

    public void setAppId(String appId) {
        this.app_id = appId;
    }

    public void setArticleId(String articleId) {
        this.article_id = articleId;
    }

    public void setCommentId(String commentId) {
        this.comment_id = commentId;
    }

    public void setCreatedSince(Long createdSince) {
        this.created_since = createdSince;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayCount(int displayCount) {
        this.display_count = displayCount;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public void setGroupId(String groupId) {
        this.group_id = groupId;
    }

    public void setMetaCounterList(boolean metaCounterList) {
        this.meta_counter_list = metaCounterList;
    }

    public void setMetaKey(String metaKey) {
        this.meta_key = metaKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setOwnerId(String ownerId) {
        this.owner_id = ownerId;
    }

    public void setParentId(String parentId) {
        this.parent_id = parentId;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }
}
