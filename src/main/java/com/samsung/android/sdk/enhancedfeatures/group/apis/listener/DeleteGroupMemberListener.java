package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.DeleteGroupMemberResponse;

/** The result of EnhancedGroup.deleteGroupMember; the caller implements it. */
public interface DeleteGroupMemberListener extends GroupListener {
    void onSuccess(DeleteGroupMemberResponse response);
}
