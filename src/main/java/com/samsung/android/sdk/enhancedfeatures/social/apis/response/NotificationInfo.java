/*
 * Mutable bean for one notification: its ids, sender, message, an entity code, a seen flag, an int
 * value, and creation and update times. Every field is a primitive or a String, so unset numbers
 * read 0, seen reads false and the strings read null. Some accessor names differ from the fields
 * they touch, so match each field by what the method reads or writes, not by its name.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.response;

public class NotificationInfo {
    protected long created_at;
    protected long updated_at;
    protected int Entity;
    protected boolean seen;
    protected int value;
    protected String From;
    protected String group_id;
    protected String id;
    protected String msg;
    protected String pub_id;

    /**
     * Reads created_at; this pair is named CreatedTime, not CreatedAt as in the article classes,
     * and the same holds for UpdatedTime and updated_at.
     */
    public long getCreatedTime() {
        return created_at;
    }

    public long getUpdatedTime() {
        return updated_at;
    }

    public int getEntity() {
        return Entity;
    }

    public boolean isSeen() {
        return seen;
    }

    public int getValue() {
        return value;
    }

    public String getFrom() {
        return From;
    }

    public String getGroupId() {
        return group_id;
    }

    public String getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }

    public String getPubId() {
        return pub_id;
    }

    public void setCreatedTime(final long value) {
        created_at = value;
    }

    public void setUpdatedTime(final long value) {
        updated_at = value;
    }

    public void setEntity(final int value) {
        Entity = value;
    }

    public void setSeen(final boolean value) {
        seen = value;
    }

    public void setValue(final int value) {
        this.value = value;
    }

    public void setFrom(final String From) {
        this.From = From;
    }

    public void setGroupId(final String groupID) {
        group_id = groupID;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setMsg(final String msg) {
        this.msg = msg;
    }

    /**
     * Writes pub_id, not id, whatever the parameter is called; setId is the setter that writes id.
     */
    public void setPubId(final String id) {
        pub_id = id;
    }

}
