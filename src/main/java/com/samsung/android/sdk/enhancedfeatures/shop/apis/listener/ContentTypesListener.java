/*
 * Callback for a content-type request: onError gets a code and message, onSuccess the type names.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.apis.listener;

import java.util.ArrayList;

/** Listener; the callers implement it. */
public interface ContentTypesListener {
    void onError(int errorCode, String errorMessage);

    void onSuccess(ArrayList<String> contentTypes);

}
