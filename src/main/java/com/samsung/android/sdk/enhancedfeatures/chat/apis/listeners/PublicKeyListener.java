package com.samsung.android.sdk.enhancedfeatures.chat.apis.listeners;

import com.samsung.android.sdk.enhancedfeatures.chat.apis.model.PublicKeySet;

import java.util.ArrayList;

/** Listener of the public key requests; the callers implement it. */
public interface PublicKeyListener {
    void onSuccess(int requestType, int reqId, ArrayList<PublicKeySet> publicKeySets);

    void onError(int reqId, int errorCode, String errorMessage);
}
