/*
 * Implements the supplementary live-data UI with a setter that ignores the given manager, so it
 * keeps no state.
 */
package com.android.incallui.viewmodelimpl.ui;

import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.ui.SupplementaryLiveDataUi;

public class SupplementaryLiveDataUiImpl implements SupplementaryLiveDataUi {

    @Override
    public void setViewModelsManagerForLiveDataUi(ViewModelsManager viewModelsManager) {
    }

}
