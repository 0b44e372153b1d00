/*
 * Builds a new KeyguardManagerModel on every call from the platform KeyguardManager and a
 * FullScreenModel, which the model uses to get the activity for keyguard dismissal.
 */
package com.android.incallui.modelimpl.system.keyguardmanager;

import android.app.KeyguardManager;

import com.android.incallui.model.screen.fullscreen.FullScreenModel;
import com.android.incallui.model.system.keyguardmanager.KeyguardManagerModel;
import com.android.incallui.model.system.keyguardmanager.KeyguardManagerModelFactory;

/** Factory of Model for KeyguardManager. */
public class KeyguardManagerModelFactoryImpl implements KeyguardManagerModelFactory {
    @Override
    public KeyguardManagerModel createKeyguardManagerModel(
            KeyguardManager manager, FullScreenModel fullScreenModel) {
        return new KeyguardManagerModelImpl(manager, fullScreenModel);
    }
}
