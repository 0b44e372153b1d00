/*
 * Declares package and device queries: installed and enabled state, application label, a metadata
 * string read with a caller-given default, system feature support, intent resolution, and the home
 * package and activity names.
 */
package com.android.incallui.model.system.packagemanager;

import android.content.Intent;

public interface PackageManagerModel {
  boolean isPackageInstalled(String packageName);

  boolean isPackageEnabled(String packageName);

  String getApplicationLabel(String packageName);

  String getMetaString(String packageName, String key, String defaultValue);

  boolean hasSystemFeature(String systemFeature);

  boolean isIntentRegistered(Intent intent);

  String getResolveActivityNameFromIntent(Intent intent);

  String getHomePackageName();

  String getHomeActivityName();
}
