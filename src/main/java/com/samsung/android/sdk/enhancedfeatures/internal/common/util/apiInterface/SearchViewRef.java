/*
 * Binds one SearchView to a Sem or Sdl wrapper and forwards the auto-complete view and action-mode
 * menu calls to it. init must run before the other two methods, which use the stored wrapper
 * directly. Calling init with another SearchView rebinds both methods to that view.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util.apiInterface;

import android.util.Log;
import android.view.View;
import android.widget.SearchView;

import com.samsung.android.sdk.enhancedfeatures.apiinterface.SearchViewInterface;
import com.samsung.android.sdk.enhancedfeatures.sdl.SdlSearchViewRef;
import com.samsung.android.sdk.enhancedfeatures.sem.SemSearchViewRef;

public class SearchViewRef {
    private static SearchViewInterface mSearchViewInstance = null;
    private static final String TAG = SearchViewRef.class.getSimpleName();

    public static View getAutoCompleteView() {
        return mSearchViewInstance.getAutoCompleteView();
    }

    public static void init(SearchView searchView) {
        Log.d("Interface SE-SDL", "SearchView");
        if (ApiInterface.isSemAvailable()) {
            mSearchViewInstance = SemSearchViewRef.getInstance(searchView);
        } else {
            mSearchViewInstance = SdlSearchViewRef.getInstance(searchView);
        }
    }

    public static void setActionModeMenuItemEnabled() {
        mSearchViewInstance.setActionModeMenuItemEnabled();
    }
}
