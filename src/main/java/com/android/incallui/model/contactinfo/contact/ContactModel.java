package com.android.incallui.model.contactinfo.contact;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import io.reactivex.Maybe;

/**
 * Contact fields whose getters default to null or zero and whose setters do nothing, so an
 * implementation keeps only what it overrides.
 */
public interface ContactModel {

  /** Used when contact lookup can not find any names for the caller. */
  public static final int DISPLAY_NAME_SOURCE_NO_NAME_EXIST = 20;

  /**
   * Values for getUserType; its default of 0 equals USER_TYPE_CURRENT.
   */
  public static final int USER_TYPE_CURRENT = 0;
  public static final int USER_TYPE_WORK = 1;
  public static final int USER_TYPE_KNOX = 2;
  public static final int USER_TYPE_SECURE_FOLDER = 3;

  /** Contact's Information */
  default String getNumber() {
    return null;
  }

  default void setNumber(String number) {}

  default String getNameAlternative() {
    return null;
  }

  default void setNameAlternative(String nameAlternative) {}

  default int getType() {
    return 0;
  }

  default void setType(int phoneType) {}

  default String getLabel() {
    return null;
  }

  default void setLabel(String label) {}

  default String getNormalizedNumber() {
    return null;
  }

  default void setNormalizedNumber(String normalizedNumber) {}

  default String getDisplayName() {
    return null;
  }

  default void setDisplayName(String displayName) {}

  default int getDisplayNameSource() {
    return 0;
  }

  default void setDisplayNameSource(int nameSource) {}

  default Uri getLookupUri() {
    return null;
  }

  default void setLookupUri(Uri lookupUri) {}

  default Uri getPhotoUri() {
    return null;
  }

  default void setPhotoUri(Uri photoUri) {}

  default Uri getThumbnailPhotoUri() {
    return null;
  }

  default void setThumbnailPhotoUri(Uri photoUri) {}

  /**
   * -1 means no preferred phone is known.
   */
  default int getPreferredPhoneId() {
    return -1;
  }

  // Setting the preferred Phone SubId (or PhoneId) of a call when available.
  default void setPreferredPhoneId(int preferredPhoneId) {}

  default Uri getContactIdUri() {
    // Built from getContactId, so with the default id the path ends in "/contacts/-1".
    return Uri.parse("content://com.android.contacts/contacts/" + getContactId());
  }

  default long getContactId() {
    return -1;
  }

  default void setContactId(long contactId) {}

  /**
   * Defaults to 0 while getContactId defaults to -1, so an unset check must use each method's own
   * value.
   */
  default long getContactDataId() {
    return 0;
  }

  default void setContactDataId(long dataId) {}

  default Maybe<Drawable> getPhotoDrawable() {
    return Maybe.empty();
  }

  default Maybe<Drawable> getThumbnailPhotoDrawable() {
    return Maybe.empty();
  }

  /** Sets contact ID as the actual ID of a person in the profile. */
  default void setActualContactId(long actualContactId) {}

  default boolean isEnterpriseContactId() {
    return false;
  }

  /** User Type of the contact used for work and securefolder. */
  default int getUserType() {
    return 0;
  }

  default void setUserType(int userType) {}
}
