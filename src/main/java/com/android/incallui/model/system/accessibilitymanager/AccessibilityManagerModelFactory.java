/*
 * Turns a platform AccessibilityManager service instance into an AccessibilityManagerModel.
 */
package com.android.incallui.model.system.accessibilitymanager;

import android.view.accessibility.AccessibilityManager;

public interface AccessibilityManagerModelFactory {
  AccessibilityManagerModel createAccessibilityManagerModel(AccessibilityManager service);
}
