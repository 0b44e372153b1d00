/*
 * Exposes a vendor check and an SDK version for the companion device.
 */
package com.android.incallui.model.wearable;

public interface CompanionInfoDataSource {
  public boolean isSamsungVendor();
  public int getSdkVersion();
}
