/*
 * Joins the flow, call-button, call-card, common, screen-control and supplementary live-data
 * interfaces into one facet.
 */
package com.android.incallui.viewmodel.ui;

import com.android.incallui.viewmodel.ViewModelsManager;

public interface LiveDataUi extends
        FlowLiveDataUi,
        CallButtonLiveDataUi,
        CallCardLiveDataUi,
        CommonLiveDataUi,
        ScreenControlLiveDataUi,
        SupplementaryLiveDataUi {

    /**
     * All six parents declare this default, so Java requires an override here. It still throws
     * until an implementer overrides it.
     */
    default void setViewModelsManagerForLiveDataUi(ViewModelsManager viewModelsManager) {
        throw new RuntimeException("setViewModelsManagerForLiveDataUi is not implemented");
    }

}
