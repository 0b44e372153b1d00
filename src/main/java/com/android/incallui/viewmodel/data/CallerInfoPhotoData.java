package com.android.incallui.viewmodel.data;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.viewmodel.ids.PhotoTypeIds;

import java.util.Objects;

/**
 * The model that represents information for a photo.
 */
public class CallerInfoPhotoData {

  // Identifies the photo icon.
  private PhotoTypeIds mPhotoTypeId = PhotoTypeIds.UNKNOWN;

  // The drawable to be displayed as the photo.
  private Drawable mPhotoDrawable;

  // The uri to be used to display the photo.
  private Uri mPhotoUri;

  /**
   * Every field stays at its default: type UNKNOWN, no drawable and no uri. isPhotoEmpty is true
   * until one of those is set.
   */
  public CallerInfoPhotoData() {
  }

  public CallerInfoPhotoData(Drawable photoDrawable) {
    mPhotoDrawable = photoDrawable;
  }

  /**
   * The drawable to be displayed.
   */
  public Drawable getPhotoDrawable() {
    return mPhotoDrawable;
  }

  public CallerInfoPhotoData setPhotoDrawable(Drawable drawable) {
    mPhotoDrawable = drawable;
    return this;
  }

  /**
   * The default uri to be used to access the Photo.
   */
  public Uri getPhotoUri() {
    return mPhotoUri;
  }

  /**
   * The uri to be opened to access the Photo.
   */
  public CallerInfoPhotoData setMainPhotoUri(Uri photoUri) {
    // This sets the same uri that getPhotoUri returns.
    mPhotoUri = photoUri;
    return this;
  }

  /**
   * Describes the type of content the photo is coming from.
   */
  public PhotoTypeIds getPhotoTypeId() {
    return mPhotoTypeId;
  }

  /**
   * Sets the photo type id.
   */
  public CallerInfoPhotoData setPhotoTypeId(PhotoTypeIds photoTypeId) {
    mPhotoTypeId = photoTypeId;
    return this;
  }

  @Override
  public boolean equals(Object object) {
    if (object instanceof CallerInfoPhotoData) {
      return equals((CallerInfoPhotoData) object);
    }
    return super.equals(object);
  }

  /**
   * The drawable, uri and type id must all match for two instances to be equal.
   */
  private boolean equals(CallerInfoPhotoData callerInfoViewState) {
    return
        Objects.equals(mPhotoDrawable, callerInfoViewState.getPhotoDrawable()) &&
        Objects.equals(mPhotoUri, callerInfoViewState.getPhotoUri()) &&
        Objects.equals(mPhotoTypeId, callerInfoViewState.getPhotoTypeId());
  }

  /**
   * Returns true if the photo data should not attempt to display a value; false otherwise.
   */
  public boolean isPhotoEmpty() {
    // Only the drawable and uri count here. A photo that carries just a type id is still empty.
    return mPhotoDrawable == null && mPhotoUri == null;
  }

  @Override
  public String toString() {
    // The drawable and uri are passed through makePrivateString before logging.
    return this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) +
        ", mPhotoTypeId: " + mPhotoTypeId + ", mPhotoDrawable: "
        + Logger.makePrivateString(mPhotoDrawable) + ", mPhotoUri: " + Logger
        .makePrivateString(mPhotoUri);
  }
}
