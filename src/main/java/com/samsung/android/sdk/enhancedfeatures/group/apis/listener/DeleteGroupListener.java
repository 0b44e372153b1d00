package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.BaseResponse;

/** The result of EnhancedGroup.deleteGroup; the caller implements it. */
public interface DeleteGroupListener extends GroupListener {
    void onSuccess(BaseResponse response);
}
