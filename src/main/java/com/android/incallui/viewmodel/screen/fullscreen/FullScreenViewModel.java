/*
 * View model contract for the full-screen call activity. It is closable and a UI-control host, and
 * it receives the activity's lifecycle, touch, key, back and activity-result events. A
 * new-instance flag is read through isNewInstance and changed through becomeExistingInstance. The
 * full-screen model, view models manager and models factory are supplied through setters rather
 * than a constructor.
 */
package com.android.incallui.viewmodel.screen.fullscreen;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.screen.fullscreen.FullScreenModel;
import com.android.incallui.viewmodel.ViewModelClosable;
import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.base.ViewModelBase;
import com.android.incallui.viewmodel.data.ConfigurationData;
import com.android.incallui.viewmodel.ui.ControlUiManager;

public interface FullScreenViewModel extends
        ViewModelBase,
        ViewModelClosable,
        ControlUiManager {

    void onCheckAndFinishActivity();

    void onConfigurationDataChanged(ConfigurationData configurationData);

    boolean isNewInstance();

    void becomeExistingInstance();

    void setFullScreenModel(FullScreenModel fullScreenModel);

    void onAmbientModeChanged(boolean inAmbientMode);

    /**
     * Raw touch events are forwarded without a result. The key handlers below return a boolean,
     * matching the Android convention that true means the event was consumed.
     */
    void onDispatchTouchEvent(MotionEvent motionEvent);

    boolean onKeyDown(int keyCode, KeyEvent keyEvent);

    boolean onKeyUp(int keyCode, KeyEvent keyEvent);

    void onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The flag tells the implementer whether the dialpad should be shown when the screen is
     * brought forward.
     */
    void onBringToForeground(boolean showDialpad);

    void setViewModelsManager(ViewModelsManager viewModelsManager);

    void setModelsFactory(ModelsFactory modelsFactory);
}
