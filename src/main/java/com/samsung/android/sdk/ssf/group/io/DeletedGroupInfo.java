package com.samsung.android.sdk.ssf.group.io;

/** One group of an owner's deletion and whether it was deleted. Plain data for Gson. */
public class DeletedGroupInfo {
    protected String id;
    protected boolean deleted;

    public String getId() {
        return id;
    }

    public boolean getDeleted() {
        return deleted;
    }
}
