package com.samsung.android.sdk.enhancedfeatures.chat.apis.response;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * A chat push: the notice that a chat room has new messages (the push's "appData", JSON naming the
 * room).
 */
public class PushEntry {
    public String chatroomID;

    /**
     * The entry of a push's appData, or null when it is missing or names no chat room.
     */
    public static PushEntry parse(String appData) {
        if (appData == null) {
            return null;
        }
        try {
            PushEntry entry = new Gson().fromJson(appData, PushEntry.class);
            return entry == null || entry.chatroomID == null ? null : entry;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
