package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.BaseResponse;

/** The result of EnhancedGroup.denyTojoinGroupRequest; the caller implements it. */
public interface DenyGroupRequestListener extends GroupListener {
    void onSuccess(BaseResponse response);
}
