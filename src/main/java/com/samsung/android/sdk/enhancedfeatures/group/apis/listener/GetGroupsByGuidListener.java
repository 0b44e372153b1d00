package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GetGroupsByGuidResponse;

/** The result of EnhancedGroup.getGroupsByGuid; the caller implements it. */
public interface GetGroupsByGuidListener extends GroupListener {
    void onSuccess(GetGroupsByGuidResponse response);
}
