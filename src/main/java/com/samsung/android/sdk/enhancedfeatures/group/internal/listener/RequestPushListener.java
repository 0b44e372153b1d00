package com.samsung.android.sdk.enhancedfeatures.group.internal.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.GroupListener;

/** The result of RequestPushTransaction: the server's push data as GroupManager parsed it. */
public interface RequestPushListener extends GroupListener {
    void onSuccess(Object response);
}
