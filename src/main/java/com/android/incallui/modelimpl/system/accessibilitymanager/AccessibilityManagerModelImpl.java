/*
 * Forwards accessibility queries to the platform AccessibilityManager on every call, so each
 * result reflects the system state at that moment rather than a cached value.
 */
package com.android.incallui.modelimpl.system.accessibilitymanager;

import android.view.accessibility.AccessibilityManager;

import com.android.incallui.model.system.accessibilitymanager.AccessibilityManagerModel;

/** Accessibility Manager Model for InCall. */
public class AccessibilityManagerModelImpl implements AccessibilityManagerModel {

    /**
     * Set only by the package-private constructor, which can be called only from inside this
     * package; a null value makes both queries throw NullPointerException.
     */
    private AccessibilityManager mAccessibilityManager;

    AccessibilityManagerModelImpl(AccessibilityManager accessibilityManager) {
        mAccessibilityManager = accessibilityManager;
    }

    @Override
    public boolean isEnabled() {
        return mAccessibilityManager.isEnabled();
    }

    @Override
    public boolean isTouchExplorationEnabled() {
        return mAccessibilityManager.isTouchExplorationEnabled();
    }
}
