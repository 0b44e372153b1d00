package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.AddGroupMembersResponse;

/** The result of EnhancedGroup.addGroupMembers; the caller implements it. */
public interface AddGroupMembersListener extends GroupListener {
    void onSuccess(AddGroupMembersResponse response);
}
