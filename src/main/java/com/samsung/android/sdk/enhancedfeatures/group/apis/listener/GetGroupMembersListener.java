package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GetGroupMembersResponse;

/** The result of EnhancedGroup.getGroupMembers; the caller implements it. */
public interface GetGroupMembersListener extends GroupListener {
    void onSuccess(GetGroupMembersResponse response);
}
