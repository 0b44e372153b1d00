package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.DeleteGroupsMadeByUserResponse;

/** The result of EnhancedGroup.deleteGroupsMadeByUser; the caller implements it. */
public interface DeleteGroupsMadeByUserListener extends GroupListener {
    void onSuccess(DeleteGroupsMadeByUserResponse response);
}
