package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.CreateGroupResponse;

/** The result of EnhancedGroup.createGroup; the caller implements it. */
public interface CreateGroupListener extends GroupListener {
    void onSuccess(CreateGroupResponse response);
}
