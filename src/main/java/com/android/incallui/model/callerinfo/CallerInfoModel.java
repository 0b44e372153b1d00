/*
 * Describes one caller's display data: name, numbers, photo and contact status, plus a ready flag.
 * Listeners can be added and removed to follow changes.
 */
package com.android.incallui.model.callerinfo;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.android.incallui.common.classdef.Status;

public interface CallerInfoModel {

  void destroy();

  boolean isReady();

  Status getContactStatus();

  String getDisplayName();

  String getNumber();

  String getDisplayNumber();

  int getPhotoTypeId();

  Drawable getPhotoDrawable();

  Uri getPhotoUri();

  /**
   * Sets every display field in one call; here contactStatus arrives as a String, while
   * setContactStatus takes a Status.
   */
  void setCallerInfo(String contactStatus, String displayName, CallerInfoPriority priority,
      boolean isReady, int photoId, Drawable photo, Uri photoUri);

  void setContactStatus(Status contactStatus);

  void addCallerInfoModelChangeListener(CallerInfoModelChangeListener listener);

  void removeCallerInfoModelChangeListener(CallerInfoModelChangeListener listener);

  interface CallerInfoModelChangeListener {
    void onCallerInfoModelChanged(CallerInfoModel callerInfoModel);
  }
}
