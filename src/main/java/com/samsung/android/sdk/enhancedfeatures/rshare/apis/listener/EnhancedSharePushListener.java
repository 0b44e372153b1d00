/*
 * Callbacks for share push events; each of the four receives a SharePushResponse, and there is no
 * error callback, so the method called is what tells the events apart.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.SharePushResponse;

/** Listener; the callers implement it. */
public interface EnhancedSharePushListener {
    void onDeleteIncomingContents(SharePushResponse response);

    void onIncomingContents(SharePushResponse response);

    void onReceiveMessage(SharePushResponse response);

    void onUpdateContents(SharePushResponse response);

}
