package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.BaseResponse;

/** The result of EnhancedGroup.updateGroup; the caller implements it. */
public interface UpdateGroupListener extends GroupListener {
    void onSuccess(BaseResponse response);
}
