/*
 * Builds a TelecomManagerModel from the platform TelecomManager.
 */
package com.android.incallui.model.system.telecommanager;

import android.telecom.TelecomManager;

public interface TelecomManagerModelFactory {
  TelecomManagerModel createTelecomManagerModel(TelecomManager telecomManager);
}
