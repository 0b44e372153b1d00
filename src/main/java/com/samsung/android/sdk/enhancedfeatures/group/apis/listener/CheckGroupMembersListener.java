package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.CheckGroupMembersResponse;

/** The result of EnhancedGroup.checkGroupMembers; the caller implements it. */
public interface CheckGroupMembersListener extends GroupListener {
    void onSuccess(CheckGroupMembersResponse response);
}
