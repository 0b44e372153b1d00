/*
 * View model contract for the phone-account selection dialog. It joins the base view model with
 * the UI-control, live-data and action-command roles, receives a ModelsFactory by injection, and
 * reacts to the show request, home or overview key presses and configuration changes.
 */
package com.android.incallui.viewmodel.screen.dialog;

import com.android.incallui.model.ModelsFactory;
import com.android.incallui.viewmodel.base.ViewModelBase;
import com.android.incallui.viewmodel.data.ConfigurationData;
import com.android.incallui.viewmodel.ui.ActionCommandUi;
import com.android.incallui.viewmodel.ui.ControlUiManager;
import com.android.incallui.viewmodel.ui.LiveDataUi;

public interface SelectPhoneAccountDialogScreenViewModel extends
        ViewModelBase,
        ControlUiManager,
        LiveDataUi,
        ActionCommandUi {

    void injectModelsFactory(ModelsFactory modelsFactory);

    void showDialogScreen();

    void onHomeOrOverviewKeyPressed();

    void onConfigurationDataChanged(ConfigurationData configurationData);
}
