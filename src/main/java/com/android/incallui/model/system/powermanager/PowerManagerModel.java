/*
 * Declares one operation that forces the screen to wake up.
 */
package com.android.incallui.model.system.powermanager;

public interface PowerManagerModel {
  void forceWakeUpScreen();
}
