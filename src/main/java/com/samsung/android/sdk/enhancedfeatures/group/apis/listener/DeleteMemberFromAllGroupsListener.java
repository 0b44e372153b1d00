package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.DeleteMemberFromAllGroupsResponse;

/** The result of EnhancedGroup.deleteMemberFromAllGroups; the caller implements it. */
public interface DeleteMemberFromAllGroupsListener extends GroupListener {
    void onSuccess(DeleteMemberFromAllGroupsResponse response);
}
