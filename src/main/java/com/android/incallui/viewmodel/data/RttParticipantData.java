package com.android.incallui.viewmodel.data;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * The other party of an RTT chat: the call's id, its number, the name or number shown on the
 * remote bubbles, and the caller photo.
 */
public class RttParticipantData {

  private final int mCallId;
  private String mAddress;
  private String mNameOrNumber;
  private Uri mPhotoUri;
  private Drawable mPhoto;

  public RttParticipantData(int callId) {
    mCallId = callId;
  }

  public int getCallId() {
    return mCallId;
  }

  public RttParticipantData setAddress(String address) {
    mAddress = address;
    return this;
  }

  public String getAddress() {
    return mAddress;
  }

  public RttParticipantData setNameOrNumber(String nameOrNumber) {
    mNameOrNumber = nameOrNumber;
    return this;
  }

  public String getNameOrNumber() {
    return mNameOrNumber;
  }

  public RttParticipantData setPhotoUri(Uri photoUri) {
    mPhotoUri = photoUri;
    return this;
  }

  public Uri getPhotoUri() {
    return mPhotoUri;
  }

  public RttParticipantData setPhoto(Drawable photo) {
    mPhoto = photo;
    return this;
  }

  public Drawable getPhoto() {
    return mPhoto;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName()
        + "@" + Integer.toHexString(hashCode())
        + ", mCallId: " + mCallId;
  }
}
