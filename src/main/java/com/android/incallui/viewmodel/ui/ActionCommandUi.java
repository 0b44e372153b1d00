/*
 * Joins the call-card, call-button, common and screen-control action interfaces into one
 * action-command facet, and adds a no-op back-press default.
 */
package com.android.incallui.viewmodel.ui;

import com.android.incallui.viewmodel.ViewModelsManager;

public interface ActionCommandUi extends
        CallCardActionCommandUi,
        CallButtonActionCommandUi,
        CommonActionCommandUi,
        ScreenControlActionCommandUi {

    /**
     * All four parent interfaces declare this default, so Java requires an override here. It still
     * throws until an implementer overrides it.
     */
    default void setViewModelsManagerForActionCommandUi(ViewModelsManager viewModelsManager) {
        throw new RuntimeException("setViewModelsManagerForActionCommandUi is not implemented");
    }

    default void onBackPressed() { /** no-op */ }
}
