/*
 * Wraps a platform AccessibilityManager in an AccessibilityManagerModel. Each call builds a new
 * wrapper, and the only thing two wrappers share is the manager passed in.
 */
package com.android.incallui.modelimpl.system.accessibilitymanager;

import android.view.accessibility.AccessibilityManager;

import com.android.incallui.model.system.accessibilitymanager.AccessibilityManagerModel;
import com.android.incallui.model.system.accessibilitymanager.AccessibilityManagerModelFactory;

/** Factory of Model for AccessibilityManager. */
public class AccessibilityManagerModelFactoryImpl implements AccessibilityManagerModelFactory {
    @Override
    public AccessibilityManagerModel createAccessibilityManagerModel(
            AccessibilityManager accessibilityManager) {
        // The manager is stored without a null check, so a null argument makes every later query
        // on the model throw.
        return new AccessibilityManagerModelImpl(accessibilityManager);
    }
}
