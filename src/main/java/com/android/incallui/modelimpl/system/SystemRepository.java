/*
 * Acts as the system data source by turning Android system services into model objects and handing
 * context work (queries, toasts, activity launches) to a SystemHelperImpl built on the same
 * context. Most getters fetch a service afresh and pass it to a factory injected through the
 * matching setter. Models are never cached, and each setter must run before its getter whenever
 * the service exists, or the null factory throws NullPointerException. Some models chain: the
 * telephony model is built with the country detector model, and the keyguard model with the
 * full-screen model from the ModelsFactory's screen repository.
 */
package com.android.incallui.modelimpl.system;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SemSystemProperties;
import android.provider.Telephony;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityManager;

import androidx.core.app.NotificationCompat;
import androidx.wear.activity.ConfirmationActivity;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.screen.fullscreen.FullScreenModel;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.model.system.accessibilitymanager.AccessibilityManagerModel;
import com.android.incallui.model.system.accessibilitymanager.AccessibilityManagerModelFactory;
import com.android.incallui.model.system.activitymanager.ActivityManagerModel;
import com.android.incallui.model.system.activitymanager.ActivityManagerModelFactory;
import com.android.incallui.model.system.blocknumbermanager.BlockNumberManagerModel;
import com.android.incallui.model.system.blocknumbermanager.BlockNumberManagerModelFactory;
import com.android.incallui.model.system.countrydetector.CountryDetectorModel;
import com.android.incallui.model.system.countrydetector.CountryDetectorModelFactory;
import com.android.incallui.model.system.keyguardmanager.KeyguardManagerModel;
import com.android.incallui.model.system.keyguardmanager.KeyguardManagerModelFactory;
import com.android.incallui.model.system.notificationmanager.NotificationManagerModel;
import com.android.incallui.model.system.notificationmanager.NotificationManagerModelFactory;
import com.android.incallui.model.system.packagemanager.PackageManagerModel;
import com.android.incallui.model.system.packagemanager.PackageManagerModelFactory;
import com.android.incallui.model.system.powermanager.PowerManagerModel;
import com.android.incallui.model.system.powermanager.PowerManagerModelFactory;
import com.android.incallui.model.system.telecommanager.TelecomManagerModel;
import com.android.incallui.model.system.telecommanager.TelecomManagerModelFactory;
import com.android.incallui.model.system.telephonymanager.TelephonyManagerModel;
import com.android.incallui.model.system.telephonymanager.TelephonyManagerModelFactory;
import com.samsung.android.view.SemWindowManager;

import io.reactivex.Maybe;

import java.util.Optional;

public class SystemRepository implements SystemDataSource {
    private static final String TAG = "SystemRepository";

    /**
     * Class name of the in-call activity that requests system key events.
     */
    private static final String INCALLUI_ACTIVITY_NAME =
            "com.android.incallui.call.InCallActivity";

    /**
     * The duration of the confirmation animation in milliseconds.
     */
    private static final int CONFIRMATION_ANIMATION_TIME = 2000;

    /**
     * Taken from the ModelsFactory and used directly for intents, notification builders and the
     * package name; getAppContext re-derives the application context from it on each call.
     */
    private final Context mAppContext;
    private final SystemHelperImpl mSystemHelperImpl;

    /**
     * Each factory stays null until its setter runs; the matching create method dereferences it
     * whenever the service lookup succeeds.
     */
    private ActivityManagerModelFactory mActivityManagerModelFactory;
    private PowerManagerModelFactory mPowerManagerModelFactory;
    private TelecomManagerModelFactory mTelecomManagerModelFactory;
    private TelephonyManagerModelFactory mTelephonyManagerModelFactory;
    private PackageManagerModelFactory mPackageManagerModelFactory;
    private KeyguardManagerModelFactory mKeyguardManagerModelFactory;
    private BlockNumberManagerModelFactory mBlockNumberManagerModelFactory;
    private NotificationManagerModelFactory mNotificationManagerModelFactory;
    private AccessibilityManagerModelFactory mAccessibilityManagerModelFactory;
    private CountryDetectorModelFactory mCountryDetectorModelFactory;

    /**
     * Kept to reach the screen repository when a keyguard model is built.
     */
    private final ModelsFactory mModelsFactory;

    public SystemRepository(ModelsFactory modelsFactory) {
        mAppContext = modelsFactory.getApplicationContext();
        // The helper calls getApplicationContext on this context and throws if the context is
        // null, so mAppContext is known to be non-null once construction succeeds.
        mSystemHelperImpl = new SystemHelperImpl(mAppContext);
        mModelsFactory = modelsFactory;
    }

    @Override
    public Optional<Context> getAppContext() {
        // getApplicationContext is called again on each call; if it returned null, map would give
        // an empty Optional, which the mapping callers below turn into a no-op or a null result.
        return Optional.of(mAppContext)
                .map((appcontext) -> appcontext.getApplicationContext());
    }

    @Override
    public Maybe<Cursor> getCursor(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return mSystemHelperImpl.getCursor(uri, projection, selection,
                selectionArgs, sortOrder);
    }

    @Override
    public void showToast(CharSequence text, int duration) {
        mSystemHelperImpl.showToast(text, duration);
    }

    @Override
    public void showToast(int resId, int duration) {
        mSystemHelperImpl.showToast(resId, duration);
    }

    @Override
    public Optional<ActivityManagerModel> getActivityManagerModel() {
        // A null from the create method becomes an empty Optional, covering both a missing service
        // and a factory that returns null.
        return Optional.ofNullable(createActivityManagerModel());
    }

    private ActivityManagerModel createActivityManagerModel() {
        return getActivityManager()
                .map((activityManager) ->
                        mActivityManagerModelFactory.createActivityManagerModel(activityManager))
                .orElse(null);
    }

    private Optional<ActivityManager> getActivityManager() {
        return getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public void setActivityManagerModelFactory(
            ActivityManagerModelFactory activityManagerModelFactory) {
        mActivityManagerModelFactory = activityManagerModelFactory;
    }

    @Override
    public Optional<PowerManagerModel> getPowerManagerModel() {
        return Optional.ofNullable(createPowerManagerModel());
    }

    private PowerManagerModel createPowerManagerModel() {
        return getPowerManager()
                .map((powerManager) ->
                        mPowerManagerModelFactory.createPowerManagerModel(powerManager))
                .orElse(null);
    }

    private Optional<PowerManager> getPowerManager() {
        return getSystemService(Context.POWER_SERVICE);
    }

    @Override
    public void setPowerManagerModelFactory(
            PowerManagerModelFactory powerManagerModelFactory) {
        mPowerManagerModelFactory = powerManagerModelFactory;
    }

    @Override
    public Optional<TelecomManagerModel> getTelecomManagerModel() {
        return Optional.ofNullable(createTelecomManagerModel());
    }

    private TelecomManagerModel createTelecomManagerModel() {
        return getTelecomManager()
                .map((telecomManager) ->
                        mTelecomManagerModelFactory.createTelecomManagerModel(telecomManager))
                .orElse(null);
    }

    private Optional<TelecomManager> getTelecomManager() {
        return getSystemService(Context.TELECOM_SERVICE);
    }

    @Override
    public void setTelecomManagerModelFactory(
            TelecomManagerModelFactory telecomManagerModelFactory) {
        mTelecomManagerModelFactory = telecomManagerModelFactory;
    }

    @Override
    public Optional<TelephonyManagerModel> getTelephonyManagerModel() {
        return Optional.ofNullable(createTelephonyManager());
    }

    private TelephonyManagerModel createTelephonyManager() {
        // The country detector model is built only when a telephony manager exists. If the
        // detector service is absent the factory receives null, but if it is present
        // mCountryDetectorModelFactory must already be set.
        return getTelephonyManager()
                .map((telephonyManager) ->
                        mTelephonyManagerModelFactory.createTelephonyManagerModel(
                                telephonyManager,
                                getCountryDetectorModel().orElse(null)))
                .orElse(null);
    }

    private Optional<TelephonyManager> getTelephonyManager() {
        return getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public void setTelephonyManagerModelFactory(
            TelephonyManagerModelFactory telephonyManagerModelFactory) {
        mTelephonyManagerModelFactory = telephonyManagerModelFactory;
    }

    @Override
    public Optional<DisplayManager> getDisplayManager() {
        // Returned as the raw manager, without a model wrapper.
        return getSystemService(Context.DISPLAY_SERVICE);
    }

    @Override
    public boolean requestSystemKeyEvent(int keyCode, boolean requestFocus) {
        // Key events are requested for the in-call activity of this same package, whichever
        // component calls this method.
        ComponentName appName = new ComponentName(
                mAppContext.getPackageName(),
                INCALLUI_ACTIVITY_NAME);
        // If SemWindowManager.getInstance returns null, the request is reported as not granted
        // (false).
        return Optional.ofNullable(SemWindowManager.getInstance())
                .map((windowManager) -> windowManager.requestSystemKeyEvent(
                        keyCode, appName, requestFocus))
                .orElse(false);
    }

    @Override
    public void setPackageManagerModelFactory(
            PackageManagerModelFactory packageManagerModelFactory) {
        mPackageManagerModelFactory = packageManagerModelFactory;
    }

    @Override
    public Optional<PackageManagerModel> getPackageManagerModel() {
        return Optional.ofNullable(createPackageManagerModel());
    }

    private PackageManagerModel createPackageManagerModel() {
        return getPackageManager()
                .map((packageManager) ->
                        mPackageManagerModelFactory.createPackageManagerModel(packageManager))
                .orElse(null);
    }

    private Optional<PackageManager> getPackageManager() {
        // Comes straight from the context rather than getSystemService, so it is present whenever
        // the application context is.
        return getAppContext().map((context) -> context.getPackageManager());
    }

    @Override
    public void startConfirmationActivity(final int messageResId) {
        // The message is resolved through getString; no animation type extra is set, which leaves
        // ConfirmationActivity's default.
        startConfirmationActivity(getString(messageResId));
    }

    @Override
    public void startConfirmationActivity(final String message) {
        Intent confirmationActivity = new Intent(mAppContext, ConfirmationActivity.class);
        // These extras are read by ConfirmationActivity; the duration is
        // CONFIRMATION_ANIMATION_TIME, 2000 ms.
        confirmationActivity.putExtra("androidx.wear.activity.extra.MESSAGE", message);
        confirmationActivity.putExtra(
                "androidx.wear.activity.extra.ANIMATION_DURATION_MILLIS", CONFIRMATION_ANIMATION_TIME);
        // Launched through the helper, so FLAG_ACTIVITY_NEW_TASK is added and a missing activity
        // is only logged; the keyguard is not dismissed on this path.
        mSystemHelperImpl.startActivity(confirmationActivity);
    }

    @Override
    public void startConfirmationActivity(final int messageResId, final int animationType) {
        startConfirmationActivity(getString(messageResId), animationType);
    }

    @Override
    public void startConfirmationActivity(final String message,
            final int animationType) {
        Intent confirmationActivity = new Intent(mAppContext, ConfirmationActivity.class);
        // Same as the message-only variant plus the animation type extra, whose accepted values
        // are set by ConfirmationActivity.
        confirmationActivity.putExtra("androidx.wear.activity.extra.ANIMATION_TYPE", animationType);
        confirmationActivity.putExtra("androidx.wear.activity.extra.MESSAGE", message);
        confirmationActivity.putExtra(
                "androidx.wear.activity.extra.ANIMATION_DURATION_MILLIS", CONFIRMATION_ANIMATION_TIME);
        mSystemHelperImpl.startActivity(confirmationActivity);
    }

    @Override
    public void startActivity(Intent intent) {
        // Dismissing the keyguard first lets the launched activity appear without the lock screen
        // in front. This builds a fresh keyguard model each time, so the keyguard factory must be
        // set and the screen repository reachable.
        getKeyguardManagerModel().ifPresent(KeyguardManagerModel::dismissKeyguard);
        mSystemHelperImpl.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle extras) {
        // Unlike the single-argument overload, this one does not dismiss the keyguard.
        mSystemHelperImpl.startActivity(intent, extras);
    }

    @Override
    public NotificationCompat.Builder makeNotificationBuilder(String channelId) {
        // Bound to the stored context, not the re-derived application context.
        return new NotificationCompat.Builder(mAppContext, channelId);
    }

    @Override
    public PendingIntent makePendingIntentForBroadcast(Intent intent, int requestCode, int flags) {
        // Each PendingIntent helper returns null when the application context is unavailable.
        // Flags are passed through unchanged, so the mutability flag newer Android versions
        // require is the caller's job.
        return getAppContext()
                .map((context) -> PendingIntent.getBroadcast(context, requestCode, intent, flags))
                .orElse(null);
    }

    @Override
    public PendingIntent makePendingIntentForActivity(Intent intent, int requestCode, int flags,
            Bundle options) {
        return getAppContext()
                .map((context) -> PendingIntent
                        .getActivity(context, requestCode, intent, flags, options))
                .orElse(null);
    }

    @Override
    public PendingIntent makePendingIntentForService(Intent intent, int requestCode, int flags) {
        return getAppContext()
                .map((context) -> PendingIntent.getService(context, requestCode, intent, flags))
                .orElse(null);
    }

    @Override
    public String getDefaultSmsPackage() {
        // Returns null both when the context is missing and when the platform reports no default
        // SMS app.
        return getAppContext()
                .map((appcontext) -> Telephony.Sms.getDefaultSmsPackage(appcontext))
                .orElse(null);
    }

    @Override
    public String getCurrentPlmn() {
        // Reads the system property directly and returns the value as stored, with no parsing or
        // fallback here.
        return SemSystemProperties.get("ril.currentplmn");
    }

    @Override
    public void registerContentObserver(Uri uri, boolean notifyForDescendants,
            ContentObserver observer) {
        // A SecurityException from registration is logged as a warning and swallowed; the observer
        // then gets no change callbacks and the caller is not told.
        try {
            getAppContext()
                    .map((appcontext) -> appcontext.getContentResolver())
                    .ifPresent(
                            (contentResolver) -> contentResolver
                                    .registerContentObserver(uri, notifyForDescendants, observer));
        } catch (SecurityException e) {
            Logger.warn(TAG, "SecurityException error");
        }
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        // Unregistering mirrors registration, including the swallowed SecurityException.
        try {
            getAppContext()
                    .map((appcontext) -> appcontext.getContentResolver())
                    .ifPresent(
                            (contentResolver) -> contentResolver
                                    .unregisterContentObserver(observer));
        } catch (SecurityException e) {
            Logger.warn(TAG, "SecurityException error");
        }
    }

    @Override
    public Optional<KeyguardManagerModel> getKeyguardManagerModel() {
        return Optional.ofNullable(createKeyguardManagerModel());
    }

    private KeyguardManagerModel createKeyguardManagerModel() {
        // The full-screen model is fetched before the keyguard lookup, so the screen repository is
        // consulted even when no keyguard manager exists.
        FullScreenModel fullScreenModel = mModelsFactory.provideScreenRepository()
                .getFullScreenModel();

        return getKeyguardManager()
                .map((keyguardManager) ->
                        mKeyguardManagerModelFactory
                                .createKeyguardManagerModel(keyguardManager, fullScreenModel))
                .orElse(null);
    }

    private Optional<KeyguardManager> getKeyguardManager() {
        return getSystemService(Context.KEYGUARD_SERVICE);
    }

    @Override
    public void setKeyguardManagerModelFactory(
            KeyguardManagerModelFactory keyguardManagerModelFactory) {
        mKeyguardManagerModelFactory = keyguardManagerModelFactory;
    }

    @Override
    public Optional<BlockNumberManagerModel> getBlockNumberManagerModel() {
        return Optional.ofNullable(createBlockNumberManagerModel());
    }

    private BlockNumberManagerModel createBlockNumberManagerModel() {
        // Built from the application context rather than a system service, so it is absent only if
        // that context is.
        return getAppContext()
                .map((context) ->
                        mBlockNumberManagerModelFactory.createBlockNumberManagerModel(context))
                .orElse(null);
    }

    @Override
    public void setBlockNumberManagerModelFactory(
            BlockNumberManagerModelFactory blockNumberManagerModelFactory) {
        mBlockNumberManagerModelFactory = blockNumberManagerModelFactory;
    }

    @Override
    public Optional<NotificationManagerModel> getNotificationManagerModel() {
        return Optional.ofNullable(createNotificationManagerModel());
    }

    @Override
    public void setNotificationManagerModelFactory(
            NotificationManagerModelFactory notificationManagerModelFactory) {
        mNotificationManagerModelFactory = notificationManagerModelFactory;
    }

    private NotificationManagerModel createNotificationManagerModel() {
        return getNotificationManager()
                .map((notificationManager) ->
                        mNotificationManagerModelFactory
                                .createNotificationManagerModel(notificationManager))
                .orElse(null);
    }

    private Optional<NotificationManager> getNotificationManager() {
        return getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public Optional<AccessibilityManagerModel> getAccessibilityManagerModel() {
        // Optional.map already yields an empty result when the factory returns null, so this gives
        // the same result as the ofNullable pattern used by the other getters.
        return getAccessibilityManager()
                .map((accessibilityManager) ->
                        mAccessibilityManagerModelFactory
                                .createAccessibilityManagerModel(accessibilityManager));
    }

    private Optional<AccessibilityManager> getAccessibilityManager() {
        return getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    @Override
    public void setAccessibilityManagerModelFactory(
            AccessibilityManagerModelFactory accessibilityManagerModelFactory) {
        mAccessibilityManagerModelFactory = accessibilityManagerModelFactory;
    }

    @Override
    public Optional<CountryDetectorModel> getCountryDetectorModel() {
        // The detector arrives as a plain Object from the helper, which resolves the service name
        // by reflection; the model factory receives that untyped instance.
        return getCountryDetector().map(
                countryDetector ->
                        mCountryDetectorModelFactory.createCountryDetectorModel(countryDetector));
    }

    private Optional<Object> getCountryDetector() {
        return mSystemHelperImpl.getCountryDetector();
    }

    @Override
    public void setCountryDetectorModelFactory(
            CountryDetectorModelFactory countryDetectorModelFactory) {
        mCountryDetectorModelFactory = countryDetectorModelFactory;
    }
}
