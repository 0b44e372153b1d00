package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GetGroupsUserBelongsResponse;

/** The result of EnhancedGroup.getGroupsByUserId; the caller implements it. */
public interface GetGroupsUserBelongsListener extends GroupListener {
    void onSuccess(GetGroupsUserBelongsResponse response);
}
