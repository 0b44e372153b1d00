/*
 * Declares the app's gateway to Android system facilities, on top of content-observer registration
 * and the context-backed defaults of SystemHelper. Callers query content through an RxJava Maybe,
 * launch activities, build pending intents, show toasts and notification builders, and start
 * confirmation screens. Each system manager model is reached through an Optional getter paired
 * with a setter that takes the factory for that model type, so callers must handle an empty
 * result. Only the display manager is returned directly as a platform type, with no factory.
 */
package com.android.incallui.model.system;

import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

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

import io.reactivex.Maybe;

import java.util.Optional;

public interface SystemDataSource extends ContentObserverDataSource, SystemHelper {
  /**
   * Parameters follow the order of ContentResolver.query. The Maybe may complete without emitting,
   * so subscribers need an empty path as well as success and error paths.
   */
  Maybe<Cursor> getCursor(
      Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

  void startActivity(Intent intent);

  /**
   * Unlike the one-argument overload, this marks both the intent and the launch options Bundle as
   * nullable.
   */
  void startActivity(@Nullable Intent intent, @Nullable Bundle options);

  /**
   * Of the three pending-intent builders, only the activity variant takes an options Bundle. The
   * caller passes the request code and flags to each.
   */
  PendingIntent makePendingIntentForActivity(
      @NonNull Intent intent, int requestCode, int flags, @Nullable Bundle options);

  PendingIntent makePendingIntentForService(@NonNull Intent intent, int requestCode, int flags);

  PendingIntent makePendingIntentForBroadcast(@NonNull Intent intent, int requestCode, int flags);

  /**
   * Takes a key code and whether the press is long, and reports success as a boolean.
   */
  boolean requestSystemKeyEvent(int keyCode, boolean longPress);

  /**
   * The Optional may be empty, so callers check presence before use. The matching setter takes the
   * factory that builds this model from an AccessibilityManager.
   */
  Optional<AccessibilityManagerModel> getAccessibilityManagerModel();

  void setAccessibilityManagerModelFactory(AccessibilityManagerModelFactory factory);

  Optional<ActivityManagerModel> getActivityManagerModel();

  void setActivityManagerModelFactory(ActivityManagerModelFactory factory);

  Optional<BlockNumberManagerModel> getBlockNumberManagerModel();

  void setBlockNumberManagerModelFactory(BlockNumberManagerModelFactory factory);

  Optional<CountryDetectorModel> getCountryDetectorModel();

  void setCountryDetectorModelFactory(CountryDetectorModelFactory factory);

  Optional<KeyguardManagerModel> getKeyguardManagerModel();

  void setKeyguardManagerModelFactory(KeyguardManagerModelFactory factory);

  Optional<NotificationManagerModel> getNotificationManagerModel();

  void setNotificationManagerModelFactory(NotificationManagerModelFactory factory);

  Optional<PackageManagerModel> getPackageManagerModel();

  void setPackageManagerModelFactory(PackageManagerModelFactory factory);

  Optional<PowerManagerModel> getPowerManagerModel();

  void setPowerManagerModelFactory(PowerManagerModelFactory factory);

  Optional<TelecomManagerModel> getTelecomManagerModel();

  void setTelecomManagerModelFactory(TelecomManagerModelFactory factory);

  Optional<TelephonyManagerModel> getTelephonyManagerModel();

  void setTelephonyManagerModelFactory(TelephonyManagerModelFactory factory);

  void showToast(CharSequence text, int duration);

  /**
   * This overload takes a string resource id instead of literal text, and the duration is passed
   * alongside as an int.
   */
  void showToast(int resId, int duration);

  String getDefaultSmsPackage();

  NotificationCompat.Builder makeNotificationBuilder(@Nullable String channelId);

  String getCurrentPlmn();

  Optional<DisplayManager> getDisplayManager();

  /**
   * There are four overloads: the message is given either as a string resource id or as text, each
   * with or without an extra int option.
   */
  void startConfirmationActivity(int messageResId);

  void startConfirmationActivity(int messageResId, int option);

  void startConfirmationActivity(String message);

  void startConfirmationActivity(String message, int option);
}
