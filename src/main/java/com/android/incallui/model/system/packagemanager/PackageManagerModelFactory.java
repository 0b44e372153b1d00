/*
 * Builds a PackageManagerModel from the platform PackageManager.
 */
package com.android.incallui.model.system.packagemanager;

import android.content.pm.PackageManager;

public interface PackageManagerModelFactory {
  PackageManagerModel createPackageManagerModel(PackageManager packageManager);
}
