/*
 * Answers package, intent and feature questions by querying one PackageManager fixed at
 * construction. Lookups of a missing package are logged and turn into false or null, so callers
 * never see NameNotFoundException. The home-screen helpers build a MAIN/HOME intent and pass it to
 * the two resolve helpers.
 */
package com.android.incallui.modelimpl.system.packagemanager;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.system.packagemanager.PackageManagerModel;

import java.util.List;
import java.util.Optional;

public class PackageManagerModelImpl implements PackageManagerModel {

    private static final String TAG = "PackageManagerModelImpl";
    private PackageManager mPackageManager;

    PackageManagerModelImpl(PackageManager packageManager) {
        mPackageManager = packageManager;
    }

    @Override
    public boolean isPackageEnabled(String packageName) {
        try {
            // An installed but disabled package gives false, and so does a package that is not
            // found.
            return mPackageManager.getApplicationInfo(
                packageName, PackageManager.GET_META_DATA).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "getApplicationInfo() failed: " + e);
        }
        return false;
    }

    @Override
    public boolean isPackageInstalled(String packageName) {
        try {
            // Only whether the lookup throws matters here, so a disabled package still counts as
            // installed.
            mPackageManager.getApplicationInfo(
                packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "getApplicationInfo() failed: " + e);
        }
        return false;
    }

    @Override
    public boolean isIntentRegistered(Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, so the answer is
        // true only when at least one such activity resolves.
        List<ResolveInfo> result = mPackageManager.queryIntentActivities(intent,
            PackageManager.MATCH_DEFAULT_ONLY);

        Logger.dbg(TAG,"isIntentRegistered: " + intent + ", result: " + result.size());
        return !result.isEmpty();
    }

    @Override
    public boolean hasSystemFeature(String featureName) {
        boolean ret;
        try {
            // Any exception from the query is logged and reported as false.
            ret = mPackageManager.hasSystemFeature(featureName);
        } catch (Exception e) {
            Logger.error(TAG, "hasSystemFeature failed: " + e);
            return false;
        }
        Logger.dbg(TAG, "hasSystemFeature : " + featureName + " = " + ret);

        return ret;
    }

    @Override
    public String getApplicationLabel(String packageName) {
        try {
            ApplicationInfo applicationInfo =
                    mPackageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // The label is turned into a String, and a package that is not found gives null.
            return mPackageManager.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "getApplicationLabel() failed: " + e);
        }
        return null;
    }

    @Override
    public String getHomeActivityName() {
        // A MAIN intent with CATEGORY_HOME resolves to the current home-screen activity.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN, null);
        homeIntent.addCategory(Intent.CATEGORY_HOME);

        String homeActivityName = getResolveActivityNameFromIntent(homeIntent);
        Logger.info(TAG, "getHomeActivityName - homeActivityName :" + homeActivityName);

        return homeActivityName;
    }

    @Override
    public String getResolveActivityNameFromIntent(Intent intent) {
        // Each step of the Optional chain turns a null intent, a null resolve result or a null
        // activityInfo into a null result. An alias entry has targetActivity set, so its target's
        // name is returned; for example, an alias whose targetActivity is "X" yields "X", while a
        // plain entry yields its own name.
        return Optional.ofNullable(intent)
                .map(targetIntent -> mPackageManager.resolveActivity(targetIntent,
                        PackageManager.MATCH_DEFAULT_ONLY))
                .map(resolveInfo -> resolveInfo.activityInfo)
                .map(activityInfo -> TextUtils.isEmpty(activityInfo.targetActivity)
                        ? activityInfo.name
                        : activityInfo.targetActivity)
                .orElse(null);
    }

    @Override
    public String getHomePackageName() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN, null);
        homeIntent.addCategory(Intent.CATEGORY_HOME);

        String homePackageName = getResolvePackageNameFromIntent(homeIntent);
        Logger.info(TAG, "getHomePackageName - homePackageName :" + homePackageName);

        return homePackageName;
    }

    private String getResolvePackageNameFromIntent(Intent intent) {
        // Intent.resolveActivity returns a ComponentName or null, and a null one gives a null
        // package name.
        return Optional.ofNullable(intent)
                .map(targetIntent -> targetIntent.resolveActivity(mPackageManager))
                .map(component -> component.getPackageName())
                .orElse(null);
    }

    @Override
    public String getMetaString(String packageName, String key, String defaultString) {
        try {
            // A disabled package or one with no metaData gives null. An enabled package whose
            // metaData lacks the key gives defaultString, so the default applies only in that
            // case.
            return Optional.of(mPackageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA))
                    .filter(applicationInfo -> applicationInfo.enabled)
                    .map(applicationInfo -> applicationInfo.metaData)
                    .map(bundle -> bundle.getString(key, defaultString))
                    .orElse(null);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "getString() failed: " + e);
        }
        return null;
    }
}
