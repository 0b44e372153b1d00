package com.samsung.android.sdk.enhancedfeatures.shop.apis.listener;

import java.util.ArrayList;

/** Listener; the callers implement it. */
public interface ContentTypesListener {
    void onError(int arg0, String arg1);

    void onSuccess(ArrayList<String> arg0);

}
