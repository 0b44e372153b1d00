/*
 * Declares queries for the keyguard's locked and secure state, plus a dismiss request.
 */
package com.android.incallui.model.system.keyguardmanager;

public interface KeyguardManagerModel {
  boolean isKeyguardLocked();

  boolean isKeyguardSecure();

  void dismissKeyguard();
}
