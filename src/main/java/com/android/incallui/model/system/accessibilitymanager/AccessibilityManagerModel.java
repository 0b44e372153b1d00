/*
 * Read-only view of whether accessibility and touch exploration are enabled.
 */
package com.android.incallui.model.system.accessibilitymanager;

public interface AccessibilityManagerModel {
  boolean isEnabled();

  boolean isTouchExplorationEnabled();
}
