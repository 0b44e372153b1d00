/*
 * Wraps the static multi-SIM queries of MultiSimManager behind one instance per process, which is
 * created lazily and chosen by API level. The constructor looks the class up by name and records
 * the outcome in isSupported. Each query then either forwards to MultiSimManager or returns a
 * fixed fallback when the class was not found.
 */
package com.samsung.android.sdk.enhancedfeatures.sdl;

import android.os.Build;

import com.samsung.android.sdk.enhancedfeatures.common.SdlLog;
import com.samsung.android.telephony.MultiSimManager;

public class MultiSimHandler
{
  protected static MultiSimHandler sMultiSimManager = null;
  private final String MULTI_SIM_MANAGER_CLASS_NAME = "com.samsung.android.telephony.MultiSimManager";
  protected String TAG = MultiSimHandler.class.getSimpleName();
  protected boolean isSupported = false;
  protected Class<?> mMultiSimManagerCls;

  protected MultiSimHandler()
  {
    try {
      this.mMultiSimManagerCls = Class.forName("com.samsung.android.telephony.MultiSimManager");
      this.isSupported = true;
    } catch (ClassNotFoundException e) {
      this.isSupported = false;
      SdlLog.i("ClassNotFoundException. " + e.getCause(), this.TAG);
    }
  }

  public static MultiSimHandler getInstance()
  {
    // The instance is created on the first call and reused after that: API 21 gets the
    // MultiSimHandlerSDL21 subclass, and higher levels get this class.
    if (sMultiSimManager == null) {
      if (Build.VERSION.SDK_INT > 21) {
        sMultiSimManager = new MultiSimHandler();
      } else if (Build.VERSION.SDK_INT == 21) {
        sMultiSimManager = new MultiSimHandlerSDL21();
      }
      else {
        // Below API 21 nothing is stored, so each later call throws again.
        throw new IllegalArgumentException("MultiSimManager doesn't support Android Version " + Build.VERSION.SDK_INT);
      }

    }

    return sMultiSimManager;
  }

  public int[] getActiveSubIdList() {
    // When unsupported, the queries return null for lists and strings, -1 for ids and 0 for SIM
    // state.
    return this.isSupported ? MultiSimManager.getActiveSubscriptionIdList() : null;
  }

  public int getDefaultSubId(int slotIndex) {
    return this.isSupported ? MultiSimManager.getDefaultSubscriptionId(slotIndex) : -1;
  }

  public String getLine1Number(int subId) {
    return this.isSupported ? MultiSimManager.getLine1Number(subId) : null;
  }

  public String getSimOperator(int subId) {
    return this.isSupported ? MultiSimManager.getSimOperator(subId) : null;
  }

  public int getSimSlotCount() {
    // When unsupported, one slot is reported, not zero.
    return this.isSupported ? MultiSimManager.getSimSlotCount() : 1;
  }

  public int getSimState(int slotId) {
    return this.isSupported ? MultiSimManager.getSimState(slotId) : 0;
  }

  public int getSlotId(int subId) {
    return this.isSupported ? MultiSimManager.getSlotId(subId) : -1;
  }

  public String getSubscriberId(int subId) {
    return this.isSupported ? MultiSimManager.getSubscriberId(subId) : null;
  }

  public boolean isNoSIM() {
    // When unsupported, the device is treated as having no SIM.
    return this.isSupported ? MultiSimManager.isNoSIM() : true;
  }

  public void setDefaultSubId(int subId, int fromUserInput) {
    if (this.isSupported)
      MultiSimManager.setDefaultSubId(subId, fromUserInput);
  }
}
