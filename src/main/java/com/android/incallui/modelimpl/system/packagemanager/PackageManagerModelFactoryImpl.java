/*
 * Builds the package-manager wrapper below around a given system PackageManager, giving callers a
 * way to obtain it without the package-private constructor.
 */
package com.android.incallui.modelimpl.system.packagemanager;

import android.content.pm.PackageManager;

import com.android.incallui.model.system.packagemanager.PackageManagerModel;
import com.android.incallui.model.system.packagemanager.PackageManagerModelFactory;

public class PackageManagerModelFactoryImpl implements PackageManagerModelFactory {
    public PackageManagerModel createPackageManagerModel(PackageManager packageManager) {
        return new PackageManagerModelImpl(packageManager);
    }
}
