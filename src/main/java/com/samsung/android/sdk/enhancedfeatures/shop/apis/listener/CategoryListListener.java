package com.samsung.android.sdk.enhancedfeatures.shop.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.shop.apis.response.Category;
import java.util.ArrayList;

/** Listener; the callers implement it. */
public interface CategoryListListener {
    void onError(int arg0, String arg1);

    void onSuccess(ArrayList<Category> arg0);

}
