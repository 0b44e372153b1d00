package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ReplaceMsisdnWithDuidResponse;

/** The result of EnhancedGroup.replaceMsisdnWithDuid; the caller implements it. */
public interface ReplaceMsisdnWithDuidListener extends GroupListener {
    void onSuccess(ReplaceMsisdnWithDuidResponse response);
}
