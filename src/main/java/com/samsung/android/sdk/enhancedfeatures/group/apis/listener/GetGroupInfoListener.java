package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GroupResponse;

/** The result of EnhancedGroup.getGroupInfo; the caller implements it. */
public interface GetGroupInfoListener extends GroupListener {
    void onSuccess(GroupResponse response);
}
