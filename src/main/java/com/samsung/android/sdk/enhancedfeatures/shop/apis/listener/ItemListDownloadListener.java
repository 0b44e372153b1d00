package com.samsung.android.sdk.enhancedfeatures.shop.apis.listener;

/** Listener; the callers implement it. */
public interface ItemListDownloadListener {
    void onError(int errorCode, String errorMessage);

    void onSuccess();

}
