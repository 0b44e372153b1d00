/*
 * Supplies default implementations of common Context operations, so implementers only need to
 * provide getAppContext(). Nearly every method maps over that Optional context and falls back when
 * it is empty: null for objects and arrays, 0 for integers and colours, 0F for dimensions, false
 * for the clock format, and no action for service starts and broadcasts. The Intent factory, the
 * bidi wrapping methods and both clock readers never consult the context, so they work even
 * without one. Callers cannot tell a missing context from a genuine null or zero resource value.
 */
package com.android.incallui.model.system;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristic;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import java.util.Optional;

public interface SystemHelper {
  Optional<Context> getAppContext();

  default Intent getIntent() {
    return new Intent();
  }

  /**
   * Returns a SystemService of {@code Class<T>}.
   *
   * @see Context#getSystemService(String)
   */
  default <T> Optional<T> getSystemService(@NonNull String name) {
    // The cast is unchecked because getSystemService(String) returns Object, so a wrong T surfaces
    // as a ClassCastException where the caller uses the value. A null service becomes an empty
    // Optional through map.
    @SuppressWarnings("unchecked")
    Optional<T> result = getAppContext().map(ctx -> (T) ctx.getSystemService(name));

    return result;
  }

  /**
   * Returns a SystemService of {@code Class<T>}.
   *
   * @see Context#getSystemService(Class)
   */
  default <T> Optional<T> getSystemService(@NonNull Class<T> serviceClass) {
    return getAppContext().map(ctx -> ctx.getSystemService(serviceClass));
  }

  default String getString(@StringRes int resId) {
    return getAppContext().map(ctx -> ctx.getString(resId)).orElse(null);
  }

  default String getString(@StringRes int resId, Object... formatArgs) {
    return getAppContext().map(ctx -> ctx.getString(resId, formatArgs)).orElse(null);
  }

  default String[] getStringArray(@ArrayRes int resId) {
    return getAppContext().map(Context::getResources).map(res -> res.getStringArray(resId))
        .orElse(null);
  }

  default String getBidiFormatterUnicodeWrapString(String string) {
    return BidiFormatter.getInstance().unicodeWrap(string);
  }

  default int getInteger(@IntegerRes int resId) {
    // With no context this yields 0, which looks the same as an integer resource whose value is 0.
    return getAppContext().map(Context::getResources).map(res -> res.getInteger(resId)).orElse(0);
  }

  default Drawable getDrawable(@DrawableRes int id) {
    return getAppContext().map(ctx -> ctx.getDrawable(id)).orElse(null);
  }

  default Drawable loadDrawable(Icon icon) {
    // The null check sits inside the lambda, so a null icon gives null whether or not a context
    // exists.
    return getAppContext().map(
            ctx -> (icon == null) ? null : icon.loadDrawable(ctx))
        .orElse(null);
  }

  default BitmapDrawable makeBitmapDrawable(Bitmap bitmap) {
    return getAppContext().map(Context::getResources).map(res -> new BitmapDrawable(res, bitmap))
        .orElse(null);
  }

  /**
   * Identical to getCurrentTimeMillis below; both read the system clock directly.
   */
  default long currentTimeMillis() {
    return System.currentTimeMillis();
  }

  default String unicodeWrap(String content, TextDirectionHeuristic dir) {
    return BidiFormatter.getInstance().unicodeWrap(content, dir);
  }

  default int getColor(@ColorRes int id) {
    return getAppContext().map(ctx -> ctx.getColor(id)).orElse(0);
  }

  default float getDimension(@DimenRes int resId) {
    return getAppContext().map(Context::getResources).map(res -> res.getDimension(resId))
        .orElse(0F);
  }

  default String getPackageName() {
    return getAppContext().map(Context::getPackageName).orElse(null);
  }

  default SharedPreferences getSharedPreferences(String name) {
    // A null or empty name returns null before the context is touched; otherwise the call
    // delegates with MODE_PRIVATE.
    return TextUtils.isEmpty(name) ? null : getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  default SharedPreferences getSharedPreferences(String name, int mode) {
    return TextUtils.isEmpty(name)
        ? null
        : getAppContext().map(ctx -> ctx.getSharedPreferences(name, mode)).orElse(null);
  }

  default char[] getDateFormatOrder() {
    return getAppContext().map(ctx -> DateFormat.getDateFormatOrder(ctx)).orElse(null);
  }

  default boolean is24HourFormat() {
    // Defaults to false, meaning the 12-hour format, when no context is available.
    return getAppContext().map(ctx -> DateFormat.is24HourFormat(ctx)).orElse(false);
  }

  default long getCurrentTimeMillis() {
    return System.currentTimeMillis();
  }

  default void startService(Intent intent) {
    // Without a context the intent is dropped silently, and no result is reported to the caller.
    getAppContext().ifPresent(ctx -> ctx.startService(intent));
  }

  default void sendBroadcast(Intent intent) {
    getAppContext().ifPresent(ctx -> ctx.sendBroadcast(intent));
  }

  default void sendBroadcast(Intent intent, String receiverPermission) {
    getAppContext().ifPresent(ctx -> ctx.sendBroadcast(intent, receiverPermission));
  }
}
