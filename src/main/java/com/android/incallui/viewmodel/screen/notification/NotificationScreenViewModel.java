/*
 * View model contract for the notification screen. It is closable, a UI-control host, and a
 * listener for both the accept-call and reject-call action handlers, so those actions arrive here.
 * The screen-creation, locale and configuration callbacks feed it, and the manager and models
 * factory are supplied by setters.
 */
package com.android.incallui.viewmodel.screen.notification;

import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.bixby2.AcceptCallBixbyActionHandler;
import com.android.incallui.model.bixby2.RejectCallBixbyActionHandler;
import com.android.incallui.viewmodel.ViewModelClosable;
import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.base.ViewModelBase;
import com.android.incallui.viewmodel.data.ConfigurationData;
import com.android.incallui.viewmodel.ui.ControlUiManager;

public interface NotificationScreenViewModel extends
        ViewModelBase,
        ViewModelClosable,
        AcceptCallBixbyActionHandler.AcceptCallBixbyActionListener,
        RejectCallBixbyActionHandler.RejectCallBixbyActionListener,
        ControlUiManager {

    void onCreateScreen();

    /**
     * Both callbacks take the same ConfigurationData, but the locale display-name change is a
     * separate entry point from the general configuration change.
     */
    void onLocaleDisplayNameChanged(ConfigurationData configurationData);

    void onConfigurationChanged(ConfigurationData configurationData);

    void setViewModelsManager(ViewModelsManager viewModelsManager);

    void setModelsFactory(ModelsFactory modelsFactory);
}
