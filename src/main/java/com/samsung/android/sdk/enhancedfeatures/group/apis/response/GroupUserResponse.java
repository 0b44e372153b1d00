package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

/** One group of a member, with the member's status in it. */
public class GroupUserResponse extends BaseResponse {
    protected String id;
    protected String app_id;
    protected String owner_id;
    protected String group_name;
    protected int option;
    protected int sid;
    protected String type;
    protected String meta_data;
    protected long created_at;
    protected int members_count;
    protected int status;

    public String getId() {
        return id;
    }

    public String getAppId() {
        return app_id;
    }

    public String getOwnerId() {
        return owner_id;
    }

    public String getGroupName() {
        return group_name;
    }

    public int getOption() {
        return option;
    }

    public int getSid() {
        return sid;
    }

    public String getType() {
        return type;
    }

    public String getMetaData() {
        return meta_data;
    }

    public long getCreatedAt() {
        return created_at;
    }

    public int getMembersCount() {
        return members_count;
    }

    public int getStatus() {
        return status;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAppId(String appId) {
        this.app_id = appId;
    }

    public void setOwnerId(String ownerId) {
        this.owner_id = ownerId;
    }

    public void setGroupName(String groupName) {
        this.group_name = groupName;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMetaData(String metaData) {
        this.meta_data = metaData;
    }

    public void setCreatedAt(long createdAt) {
        this.created_at = createdAt;
    }

    public void setMembersCount(int membersCount) {
        this.members_count = membersCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
