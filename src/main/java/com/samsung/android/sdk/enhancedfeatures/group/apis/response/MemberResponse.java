package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

/** A member of a group: its id, optional id, permission and status in the group. */
public class MemberResponse {
    protected String id;
    protected String optional_id;
    protected int permission;
    protected int status;

    public MemberResponse(String id, String optionalId, int permission, int status) {
        this.id = id;
        this.optional_id = optionalId;
        this.permission = permission;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getOptionalId() {
        return optional_id;
    }

    public int getPermission() {
        return permission;
    }

    public int getStatus() {
        return status;
    }
}
