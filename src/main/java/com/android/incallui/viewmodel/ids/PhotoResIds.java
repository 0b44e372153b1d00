/*
 * Bundles, for each caller photo kind, a drawable for the photo, a color resource used as its
 * filter and a background drawable; all three constants share the same background.
 */
package com.android.incallui.viewmodel.ids;

import com.android.incallui.viewmodel.R;

/** UI constants for photo types. */
public enum PhotoResIds {
  // An unknown caller.
  UNKNOWN(
      R.drawable.voicecall_multiparty_single_img,
      R.color.sec_default_photo_tint_color,
      R.drawable.photo_container_background_unknown),

  // An emergency number.
  EMERGENCY(
      R.drawable.emergency_ic_nocallerid,
      R.color.sec_photo_emergency_icon_tint,
      R.drawable.photo_container_background_unknown),

  // A generic photo for a conference call.
  CONFERENCE(
      R.drawable.voicecall_multiparty_group_img,
      R.color.sec_conference_photo_tint_color,
      R.drawable.photo_container_background_unknown);

  /**
   * Resource IDs are stored as given, without checks, and are read through the public final fields
   * below.
   */
  PhotoResIds(int photoResId, int colorFilterId, int photoBackgroundResId) {
    this.photoResId = photoResId;
    this.colorFilterId = colorFilterId;
    this.photoBackgroundResId = photoBackgroundResId;
  }

  public final int photoResId;
  public final int colorFilterId;
  public final int photoBackgroundResId;
}
