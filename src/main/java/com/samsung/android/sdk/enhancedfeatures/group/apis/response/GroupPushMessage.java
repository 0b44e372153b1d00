/*
 * Holds one push for the user with plain getters and setters. Unlike the other group responses it
 * does not extend BaseResponse, so it carries no request id or user data.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

/** A group push for this user: an invitation (type 1), a join request (2) or a refused request (3). */
public class GroupPushMessage {
    protected String id;
    /**
     * setPushType stores any int, so values outside 1 to 3 are kept as given; an unset message
     * reads 0.
     */
    protected int push_type;
    protected String requester_id;
    protected String optional_id;
    protected String message;
    protected String group_name;
    protected int device_2fa;
    /**
     * Stored as a long exactly as set; no unit or conversion is applied here.
     */
    protected long requested_at;

    public String getId() {
        return id;
    }

    public int getPushType() {
        return push_type;
    }

    public String getRequesterId() {
        return requester_id;
    }

    /**
     * This accessor pair keeps the field's underscore name, getOptional_id and setOptional_id,
     * unlike the camel-case names of the others.
     */
    public String getOptional_id() {
        return optional_id;
    }

    public String getMessage() {
        return message;
    }

    public String getGroupName() {
        return group_name;
    }

    public int getDevice2fa() {
        return device_2fa;
    }

    public long getRequestedAt() {
        return requested_at;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPushType(int pushType) {
        this.push_type = pushType;
    }

    public void setRequesterId(String requesterId) {
        this.requester_id = requesterId;
    }

    public void setOptional_id(String optionalId) {
        this.optional_id = optionalId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setGroupName(String groupName) {
        this.group_name = groupName;
    }

    public void setDevice2fa(int device2fa) {
        this.device_2fa = device2fa;
    }

    public void setRequestedAt(long requestedAt) {
        this.requested_at = requestedAt;
    }
}
