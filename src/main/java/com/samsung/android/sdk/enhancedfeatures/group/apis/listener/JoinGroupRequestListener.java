package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.BaseResponse;

/** The result of EnhancedGroup.joinGroupRequest; the caller implements it. */
public interface JoinGroupRequestListener extends GroupListener {
    void onSuccess(BaseResponse response);
}
