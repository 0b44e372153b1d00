/*
 * Callback for a category-list request: onError gets a numeric code and message, onSuccess the
 * categories as a list.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.shop.apis.response.Category;
import java.util.ArrayList;

/** Listener; the callers implement it. */
public interface CategoryListListener {
    void onError(int errorCode, String errorMessage);

    void onSuccess(ArrayList<Category> categories);

}
