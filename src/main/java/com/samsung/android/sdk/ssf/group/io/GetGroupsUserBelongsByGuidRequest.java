package com.samsung.android.sdk.ssf.group.io;

/** The body of a lookup of groups by guid (the guid encrypted) and group type. Plain data for Gson. */
public class GetGroupsUserBelongsByGuidRequest {
    private String guid;
    private String type;

    public String getGuid() {
        return guid;
    }

    public String getType() {
        return type;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setType(String type) {
        this.type = type;
    }
}
