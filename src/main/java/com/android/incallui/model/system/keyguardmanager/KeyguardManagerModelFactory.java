/*
 * Builds a KeyguardManagerModel through one factory method that takes both the platform
 * KeyguardManager and a FullScreenModel as inputs.
 */
package com.android.incallui.model.system.keyguardmanager;

import android.app.KeyguardManager;

import com.android.incallui.model.screen.fullscreen.FullScreenModel;

public interface KeyguardManagerModelFactory {
  KeyguardManagerModel createKeyguardManagerModel(
      KeyguardManager sinkKeyguardManager, FullScreenModel fullScreenModel);
}
