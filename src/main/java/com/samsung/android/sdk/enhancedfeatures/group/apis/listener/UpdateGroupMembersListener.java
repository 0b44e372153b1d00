package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.BaseResponse;

/** The result of EnhancedGroup.updateGroupMembers; the caller implements it. */
public interface UpdateGroupMembersListener extends GroupListener {
    void onSuccess(BaseResponse response);
}
