package com.samsung.android.sdk.enhancedfeatures.chat.internal.listener;

import com.samsung.android.sdk.ssf.message.io.KeySet;

/** Listener of KeySetRefresher: the fetched key set, or null when none came. */
public interface KeyUpdateLister {
    void onKeyUpdateSuccess(KeySet keySet);
}
