package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GroupPushMessage;

import java.util.List;

/** Receives the group pushes for this user; the app sets it with EnhancedGroup.addPushListener. */
public interface EnhancedGroupPushListener extends GroupListener {
    void onReceivePushMessage(List<GroupPushMessage> messages);
}
