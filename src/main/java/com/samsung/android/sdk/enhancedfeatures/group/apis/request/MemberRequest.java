/*
 * Describes one member entry used in the member lists of the group requests: an id, an optional id
 * and a permission number. It is mutable, and requests hold it by reference, so setter calls made
 * after build change what those requests report.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

public class MemberRequest {
    private String id;
    private String optional_id;
    private int permission;

    /**
     * Leaves optional_id null and permission 0.
     */
    public MemberRequest(String id) {
        this.id = id;
    }

    public MemberRequest(String id, String optional_id, int permission) {
        this.id = id;
        this.optional_id = optional_id;
        this.permission = permission;
    }

    public String getId() {
        return this.id;
    }

    public String getOptionalId() {
        return this.optional_id;
    }

    public int getPermission() {
        return this.permission;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOptionalId(String optional_id) {
        this.optional_id = optional_id;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }
}
