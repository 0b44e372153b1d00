/*
 * Screen-control action facet with one callback, a no-op unless overridden, for starting full
 * screen.
 */
package com.android.incallui.viewmodel.ui;

import com.android.incallui.viewmodel.ViewModelsManager;

public interface ScreenControlActionCommandUi {

    default void setViewModelsManagerForActionCommandUi(ViewModelsManager viewModelsManager) {
        throw new RuntimeException("setViewModelsManagerForActionCommandUi is not implemented");
    }

    default void onStartFullScreen() { /** no-op */ }

}
