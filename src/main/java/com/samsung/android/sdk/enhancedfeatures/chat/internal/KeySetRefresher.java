/*
 * Fetches a KeySet through MessageSecurity.getKey and reports it to one KeyUpdateLister. start
 * stores the listener and sends myDuid and appId in a Bundle as client data; the shared
 * SsfListener reads them back from that Bundle when the response arrives. Success passes the
 * KeySet to the listener, each failure passes null, and the class itself keeps no copy of the key
 * set.
 */
package com.samsung.android.sdk.enhancedfeatures.chat.internal;

import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.chat.internal.listener.KeyUpdateLister;
import com.samsung.android.sdk.enhancedfeatures.chat.internal.util.FLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.message.MessageSecurity;
import com.samsung.android.sdk.ssf.message.io.KeySet;

public class KeySetRefresher {

    private static final String TAG = KeySetRefresher.class.getSimpleName();

    private static final String KEY_MY_DUID = "key_my_duid";
    private static final String KEY_APP_ID = "key_app_id";

    /**
     * Overwritten by each start call, so a response to an earlier start is delivered to the most
     * recent listener.
     */
    private KeyUpdateLister onKeyUpdateListener;
    private static KeySetRefresher sInstance = null;

    private KeySetRefresher() {
    }

    /**
     * Creates the single instance on the first call; later calls return the same object and
     * therefore share its listener field.
     */
    public static KeySetRefresher getInstance() {
        if (sInstance == null) {
            sInstance = new KeySetRefresher();
        }
        return sInstance;
    }

    public void start(String myDuid, String accessToken, String appId, KeyUpdateLister onKeyUpdateListener) {
        this.onKeyUpdateListener = onKeyUpdateListener;
        FLog.d("start. myDuid: " + myDuid, TAG);

        Bundle bundle = new Bundle();
        bundle.putString(KEY_MY_DUID, myDuid);
        bundle.putString(KEY_APP_ID, appId);
        // The Bundle travels as clientData and comes back in onResponse, which is how the callback
        // learns which id and app the key set belongs to.
        MessageSecurity.getKey(CommonApplication.getSsfClient(null), appId, _listener, bundle);
    }

    private SsfListener _listener = new SsfListener() {

        @Override
        public void onProgress(int requestId, int percent, Object result) {
            // do nothing
        }

        @Override
        public void onResponse(int requestId, Object result, SsfResult ssfResult, Object clientData) {
            // Only a non-null result with HTTP status 200 proceeds; a null ssfResult or any other
            // status skips straight to the null notification at the end.
            if ((ssfResult != null) && (ssfResult.httpStatusCode == 200)) {
                KeySet keySet = (KeySet) result;
                Bundle bundle = (Bundle) clientData;

                String keyStr = keySet.getKey();
                String channelAuthKey = keySet.getGpbauthkey();
                FLog.d("handleMessage. key received: " + !TextUtils.isEmpty(keyStr) + ", channelAuthKey received: "
                        + !TextUtils.isEmpty(channelAuthKey), TAG);

                // Both the key string and the channel auth key must be non-empty, otherwise the
                // KeySet is treated as invalid.
                if (!TextUtils.isEmpty(keyStr) && !TextUtils.isEmpty(channelAuthKey)) {
                    String myDuid = bundle.getString(KEY_MY_DUID);
                    String appId = bundle.getString(KEY_APP_ID, null);
                    // The id sent in start() must come back non-empty. Otherwise the key set is
                    // dropped, logged and the listener receives null.
                    if (!TextUtils.isEmpty(myDuid)) {
                        FLog.e("handleMessage. myDuid: " + myDuid + ", appId: " + appId, TAG);

                        if (onKeyUpdateListener != null) {
                            onKeyUpdateListener.onKeyUpdateSuccess(keySet);
                        }
                        // Returning here keeps the success path from also reaching the null
                        // notification below.
                        return;
                    } else {
                        FLog.e("handleMessage. Invalid myDuid.", TAG);
                    }
                } else {
                    FLog.e("handleMessage. Invalid KeySet.", TAG);
                }
            }
            // Reached by every failure path; despite the method's name, null here signals that no
            // usable key set arrived.
            if (onKeyUpdateListener != null) {
                onKeyUpdateListener.onKeyUpdateSuccess(null);
            }
        }

    };

}
