package com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.SharePushResponse;

/** Listener; the callers implement it. */
public interface EnhancedSharePushListener {
    void onDeleteIncomingContents(SharePushResponse arg0);

    void onIncomingContents(SharePushResponse arg0);

    void onReceiveMessage(SharePushResponse arg0);

    void onUpdateContents(SharePushResponse arg0);

}
