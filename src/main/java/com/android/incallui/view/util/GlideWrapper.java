/*
 * Shows a caller photo in an ImageView. loadImage hides the view when there is no photo data.
 * Otherwise it resets the view, then either loads a real photo through Glide with a circle crop,
 * or cancels Glide and sets a fixed, tinted icon for unknown, emergency and conference callers.
 * Last it picks a background, with separate drawables while disconnecting, and a foreground
 * overlay for the no-photo case. Icon, tint and background ids for the fixed types come from
 * PhotoResIds.
 */
package com.android.incallui.view.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.viewimpl.R;
import com.android.incallui.viewmodel.data.CallerInfoPhotoData;
import com.android.incallui.viewmodel.ids.PhotoResIds;
import com.android.incallui.viewmodel.ids.PhotoTypeIds;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

public class GlideWrapper {
  private static final String TAG = "GlideWrapper";

  private GlideWrapper() { }

  public static void loadImage(ImageView contactImageView, CallerInfoPhotoData photoData, boolean isDisconnectingState) {
    if (contactImageView == null) {
      return;
    }
    // Null photo data empties and hides the view instead of leaving an earlier photo visible.
    if (photoData == null) {
      contactImageView.setImageDrawable(null);
      contactImageView.setVisibility(View.GONE);
      return;
    }

    // The reset runs before loading so that a tint, foreground or fixed icon set for an earlier
    // caller does not carry over.
    contactImageView.setVisibility(View.VISIBLE);
    initImageView(contactImageView);

    // Types in neither list skip Glide entirely and show only the reset view plus any background
    // chosen below.
    if (photoData.getPhotoTypeId() == PhotoTypeIds.PHOTO
        || photoData.getPhotoTypeId() == PhotoTypeIds.NO_PHOTO
        || photoData.getPhotoTypeId() == PhotoTypeIds.SMART_CALL_SAFE
        || photoData.getPhotoTypeId() == PhotoTypeIds.YELLOW_PAGE_PHOTO) {
      // A photo URI is preferred; without one, the drawable is handed to Glide instead.
      loadCircleCropImageByGlide(
          contactImageView,
          photoData.getPhotoUri() != null
              ? photoData.getPhotoUri()
              : convertBitmapDrawable(contactImageView.getContext(), photoData.getPhotoDrawable()));
    } else if (photoData.getPhotoTypeId() == PhotoTypeIds.EMERGENCY
        || photoData.getPhotoTypeId() == PhotoTypeIds.UNKNOWN
        || photoData.getPhotoTypeId() == PhotoTypeIds.CONFERENCE) {
      // Cancels any pending Glide load so that it cannot overwrite the fixed icon set just
      // after.
      clearImageByGlide(contactImageView);
    }

    setCallerInfoPhotoData(contactImageView, photoData);
    setCallerInfoPhotoDataBackground(contactImageView, photoData, isDisconnectingState);
  }

  private static void initImageView(final ImageView photoView) {
    if (photoView == null) {
      return;
    }
    photoView.setImageDrawable(null);
    // A color filter of 0 applies a fully transparent tint, which leaves the image unchanged.
    photoView.setColorFilter(0x00);
    photoView.setBackgroundResource(
        R.drawable.photo_container_background);
    photoView.setForeground(null);
  }

  private static void setCallerInfoPhotoData(
      final ImageView photoView, final CallerInfoPhotoData photoData) {
    if (photoView == null || photoData == null) {
      return;
    }

    Resources resources = photoView.getContext().getResources();
    Logger.dbg(TAG, "setCallerInfoPhotoData : " + photoData.toString());
    photoView.setColorFilter(0x00);
    // Only the three fixed-icon types set an image here; for the Glide types the image arrives
    // later from the request started in loadImage.
    switch (photoData.getPhotoTypeId()) {
      case UNKNOWN:
        photoView.setImageResource(PhotoResIds.UNKNOWN.photoResId);
        photoView.setColorFilter(resources.getColor(PhotoResIds.UNKNOWN.colorFilterId, null));
        break;
      case EMERGENCY:
        photoView.setImageResource(PhotoResIds.EMERGENCY.photoResId);
        photoView.setColorFilter(resources.getColor(PhotoResIds.EMERGENCY.colorFilterId, null));
        break;
      case CONFERENCE:
        photoView.setImageResource(PhotoResIds.CONFERENCE.photoResId);
        photoView.setColorFilter(resources.getColor(PhotoResIds.CONFERENCE.colorFilterId, null));
        break;
      default:
        break;
    }
  }

  private static void setCallerInfoPhotoDataBackground(
          final ImageView photoView, final CallerInfoPhotoData photoData, boolean isDisconnectingState) {
    if (photoView == null || photoData == null) {
      return;
    }

    Logger.dbg(TAG, "setCallerInfoPhotoDataBackground : " + photoData.toString());
    // While disconnecting, unknown and conference callers share the unknown disconnect drawable
    // and emergency has its own; NO_PHOTO keeps the default background and adds a foreground
    // overlay instead.
    switch (photoData.getPhotoTypeId()) {
      case UNKNOWN:
        photoView.setBackgroundResource(
                isDisconnectingState
                        ? R.drawable.photo_container_background_unknown_disconnect
                        : PhotoResIds.UNKNOWN.photoBackgroundResId);
        break;
      case EMERGENCY:
        photoView.setBackgroundResource(
                isDisconnectingState
                        ? R.drawable.photo_container_background_emergency_disconnect
                        : PhotoResIds.EMERGENCY.photoBackgroundResId);
        break;
      case CONFERENCE:
        photoView.setBackgroundResource(
                isDisconnectingState
                        ? R.drawable.photo_container_background_unknown_disconnect
                        : PhotoResIds.CONFERENCE.photoBackgroundResId);
        break;
      case NO_PHOTO:
        photoView.setForeground(
            photoView.getResources().getDrawable(R.drawable.photo_container_background_no_photo, null));
        break;
      default:
        break;
    }
  }

  private static <T> void loadCircleCropImageByGlide(
      final ImageView imageView, final T resourceData) {
    if (imageView == null) {
      return;
    }
    // The application context ties the request to the application lifecycle rather than to a
    // screen's; DiskCacheStrategy.NONE keeps each photo out of Glide's disk cache, and the
    // cross-fade animates the swap.
    Glide.with(imageView.getContext().getApplicationContext())
        .load(resourceData)
        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
        .apply(RequestOptions.circleCropTransform())
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(imageView);
  }

  public static void clearImageByGlide(final ImageView imageView) {
    if (imageView == null) {
      return;
    }
    // Cancels any pending Glide request for the view and releases the image Glide set in it.
    Glide.with(imageView.getContext().getApplicationContext()).clear(imageView);
  }

  private static Drawable convertBitmapDrawable(Context context, Drawable photoDrawable) {
    return photoDrawable;
  }
}
