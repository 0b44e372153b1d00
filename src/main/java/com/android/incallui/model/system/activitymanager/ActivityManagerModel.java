/*
 * Exposes the name and the package of the top activity as strings.
 */
package com.android.incallui.model.system.activitymanager;

public interface ActivityManagerModel {
  String getTopActivityName();

  String getTopActivityPackageName();
}
