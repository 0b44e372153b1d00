/*
 * Reads system properties by key through an implementation picked lazily and then cached. The SEM
 * variant is used when ApiInterface.isSemAvailable() is true, and the SDL variant otherwise. Both
 * get overloads share the same one-time init.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util.apiInterface;

import android.util.Log;

import com.samsung.android.sdk.enhancedfeatures.apiinterface.SystemPropertiesInterface;
import com.samsung.android.sdk.enhancedfeatures.sdl.SdlSystemPropertiesRef;
import com.samsung.android.sdk.enhancedfeatures.sem.SemSystemPropertiesRef;

public class SystemPropertiesRef {
  private static final String TAG = SystemPropertiesRef.class.getSimpleName();
  private static boolean sSystemPropertiesInstanceInited = false;
  private static SystemPropertiesInterface sSystemPropertiesInstance;

  public static String get(String key) {
    if (!sSystemPropertiesInstanceInited)
      init();

    // With no implementation available, the one-argument form yields null, while the two-argument
    // form below yields the caller's default.
    if (sSystemPropertiesInstance == null)
      return null;

    return sSystemPropertiesInstance.get(key);
  }

  public static String get(String key, String def) {
    if (!sSystemPropertiesInstanceInited)
      init();

    // Here def is returned unchanged. For example, get("k", "x") gives "x" when no implementation
    // was obtained.
    if (sSystemPropertiesInstance == null)
      return def;

    return sSystemPropertiesInstance.get(key, def);
  }

  private static void init() {
    Log.d("Interface SE-SDL", "SystemProperties");
    if (ApiInterface.isSemAvailable()) {
      sSystemPropertiesInstance = SemSystemPropertiesRef.getInstance();
    } else {
      sSystemPropertiesInstance = SdlSystemPropertiesRef.getInstance();
    }
    sSystemPropertiesInstanceInited = true;
  }
}
