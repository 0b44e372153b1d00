package com.samsung.android.sdk.enhancedfeatures.chat.apis.listeners;

import com.samsung.android.sdk.enhancedfeatures.chat.apis.model.ChatUser;

import java.util.ArrayList;

/** Listener of the chat id and MSISDN lookups; the callers implement it. */
public interface DuidMsisdnListener {
    void onSuccess(long reqId, ArrayList<ChatUser> chatUsers, Object clientData);

    void onError(long reqId, int errorCode, String errorMessage, Object clientData);
}
