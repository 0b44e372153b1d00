package com.samsung.android.sdk.enhancedfeatures.social.apis.response;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * A social push: the notification that the server sent with it (the push's "appData", JSON with
 * the fields of a notification).
 */
public class PushEntry {
    protected String id;
    protected String pub_id;
    protected String From;
    protected int Entity;
    protected String msg;

    /**
     * The entry of a push's appData, or null when it is missing or not a notification.
     */
    public static PushEntry parse(String appData) {
        if (appData == null) {
            return null;
        }
        try {
            PushEntry entry = new Gson().fromJson(appData, PushEntry.class);
            return entry == null || entry.id == null ? null : entry;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getPubId() {
        return pub_id;
    }

    public String getFrom() {
        return From;
    }

    public int getEntity() {
        return Entity;
    }

    public String getMsg() {
        return msg;
    }

}
