package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.BaseResponse;

/** The result of EnhancedGroup.responseGroupPushInfo; the caller implements it. */
public interface ResponsePushListener extends GroupListener {
    void onSuccess(BaseResponse response);
}
