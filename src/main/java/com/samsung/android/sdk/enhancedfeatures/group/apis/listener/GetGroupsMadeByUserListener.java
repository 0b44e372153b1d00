package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GetGroupsMadeByUserResponse;

/** The result of EnhancedGroup.getGroupsMadeByUser; the caller implements it. */
public interface GetGroupsMadeByUserListener extends GroupListener {
    void onSuccess(GetGroupsMadeByUserResponse response);
}
