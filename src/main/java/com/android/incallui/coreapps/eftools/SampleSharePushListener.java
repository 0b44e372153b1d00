/*
 * Forwards share push messages to CoreAppsManager.receiveMessage; the incoming, delete and update
 * content events are accepted and ignored.
 */
package com.android.incallui.coreapps.eftools;

import com.android.incallui.coreapps.CoreAppsManager;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.EnhancedSharePushListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.SharePushResponse;

public class SampleSharePushListener implements EnhancedSharePushListener {
    private static String TAG = SampleSharePushListener.class.getSimpleName();

    public void onReceiveMessage(SharePushResponse response) {
        // The response is passed on as received, with no filtering here.
        CoreAppsManager.getInstance().receiveMessage(response);
    }

    public void onIncomingContents(SharePushResponse response) {
    }

    public void onDeleteIncomingContents(SharePushResponse response) {
    }

    public void onUpdateContents(SharePushResponse response) {
    }
}
