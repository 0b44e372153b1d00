/*
 * Holds one contact's lookup result as plain mutable fields that ContactRepository fills from a
 * provider row, with one setter per column. Photos are kept as URIs and turned into Drawables
 * lazily. Each photo getter wraps a decode of the current URI in a Maybe and passes it to its own
 * DrawableCache, and both caches are built on the scheduler given at construction. toString prints
 * every field for logging and masks the personal ones.
 */
package com.android.incallui.modelimpl.contactinfo.contact;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.contactinfo.contact.ContactModel;
import com.android.incallui.modelimpl.common.BitmapUtils;
import com.android.incallui.modelimpl.common.DrawableCache;

import io.reactivex.Maybe;
import io.reactivex.Scheduler;

/**
 * Basic implementation of ContactModel.
 */

public class ContactModelImpl implements ContactModel {

  private static final String TAG = ContactModelImpl.class.getSimpleName();

  private long mContactId;
  private String mDisplayName;
  private int mDisplayNameSource;
  private int mType;
  private String mLabel;
  /**
   * Starts at -1 while every other numeric field starts at 0, so a model that was never given a
   * preferred phone reads -1.
   */
  private int mPreferredPhoneId = -1;
  private String mNumber;
  private String mNormalizedNumber;

  private Uri mPhotoUri;
  private Uri mThumbnailPhotoUri;

  private int mUserType;
  /**
   * Written only through setActualContactId. ContactRepository stores here the contact ID with its
   * per-user base removed, e.g. 1500000007 becomes 7.
   */
  private long mActualContactId;
  private String mNameAlternative;
  private Uri mLookupUri;
  private long mContactDataId;

  /**
   * Passed to BitmapUtils whenever a photo is decoded; ContactRepository supplies its mAppContext
   * here.
   */
  private Context mAppContext;

  /**
   * Separate caches, under different names, keep the full photo and the thumbnail of one contact
   * apart.
   */
  private DrawableCache mPhotoDrawableCache;
  private DrawableCache mThumbnailPhotoDrawableCache;

  /**
   * Package-private, so models come from classes in this package such as ContactModelFactoryImpl
   * and ContactRepository.
   */
  ContactModelImpl(Context appContext, Scheduler availableScheduler) {
    mAppContext = appContext;
    mPhotoDrawableCache = new DrawableCache(availableScheduler, "ContactPhoto");
    mThumbnailPhotoDrawableCache =
        new DrawableCache(availableScheduler, "ContactPhotoThumb");
  }

  @Override
  public long getContactId() {
    return mContactId;
  }

  @Override
  public void setContactId(long contactId) {
    mContactId = contactId;
  }

  @Override
  public boolean isEnterpriseContactId() {
    // Asks the platform whether mContactId falls in the work-profile ID range; until setContactId
    // is called the ID is 0.
    return ContactsContract.Contacts.isEnterpriseContactId(mContactId);
  }

  @Override
  public void setActualContactId(long id) {
    mActualContactId = id;
  }

  @Override
  public String getDisplayName() {
    return mDisplayName;
  }

  @Override
  public void setDisplayName(String displayName) {
    mDisplayName = displayName;
  }

  @Override
  public int getDisplayNameSource() {
    return mDisplayNameSource;
  }

  @Override
  public void setDisplayNameSource(int displayNameSource) {
    mDisplayNameSource = displayNameSource;
  }

  @Override
  public int getType() {
    return mType;
  }

  @Override
  public void setType(int type) {
    mType = type;
  }

  @Override
  public String getLabel() {
    return mLabel;
  }

  @Override
  public void setLabel(String label) {
    mLabel = label;
  }

  @Override
  public int getPreferredPhoneId() {
    return mPreferredPhoneId;
  }

  @Override
  public void setPreferredPhoneId(int id) {
    mPreferredPhoneId = id;
  }

  @Override
  public String getNumber() {
    return mNumber;
  }

  @Override
  public void setNumber(String number) {
    mNumber = number;
  }

  @Override
  public String getNormalizedNumber() {
    return mNormalizedNumber;
  }

  @Override
  public void setNormalizedNumber(String normalizedNumber) {
    mNormalizedNumber = normalizedNumber;
  }

  @Override
  public Maybe<Drawable> getPhotoDrawable() {
    // Without a URI there is nothing to decode, so subscribers complete empty and no decode is
    // attempted.
    if (mPhotoUri == null) {
      return Maybe.empty();
    }
    // The Maybe handed to the cache is lazy: the decode runs only when something subscribes to it.
    return mPhotoDrawableCache.getDrawable(getPhotoDrawableFromUri());
  }

  private Maybe<Drawable> getPhotoDrawableFromUri() {
    // The lambda reads mPhotoUri when it runs, not when the Maybe is built, so a setPhotoUri call
    // in between changes which image is decoded.
    return Maybe.fromCallable(() -> BitmapUtils.getDrawable(mAppContext, mPhotoUri));
  }

  @Override
  public void setPhotoUri(Uri photoUri) {
    this.mPhotoUri = photoUri;
  }

  @Override
  public Uri getPhotoUri() {
    return mPhotoUri;
  }

  @Override
  public Maybe<Drawable> getThumbnailPhotoDrawable() {
    // Same guard as getPhotoDrawable, applied to the thumbnail URI and its own cache.
    if (mThumbnailPhotoUri == null) {
      return Maybe.empty();
    }
    return mThumbnailPhotoDrawableCache.getDrawable(getThumbnailPhotoDrawableFromUri());
  }

  @Override
  public Uri getThumbnailPhotoUri() {
    return mThumbnailPhotoUri;
  }

  private Maybe<Drawable> getThumbnailPhotoDrawableFromUri() {
    // Reads mThumbnailPhotoUri at subscription time, like the full-size variant.
    return Maybe.fromCallable(() -> BitmapUtils.getDrawable(mAppContext, mThumbnailPhotoUri));
  }

  @Override
  public void setThumbnailPhotoUri(Uri photoUri) {
    mThumbnailPhotoUri = photoUri;
  }

  @Override
  public int getUserType() {
    return mUserType;
  }

  @Override
  public void setUserType(int userType) {
    mUserType = userType;
  }

  @Override
  public String getNameAlternative() {
    return mNameAlternative;
  }

  @Override
  public void setNameAlternative(String alternativeName) {
    mNameAlternative = alternativeName;
  }

  @Override
  public Uri getLookupUri() {
    return mLookupUri;
  }

  @Override
  public void setLookupUri(Uri uri) {
    mLookupUri = uri;
  }

  @Override
  public long getContactDataId() {
    return mContactDataId;
  }

  @Override
  public void setContactDataId(long contactDataId) {
    this.mContactDataId = contactDataId;
  }

  @Override
  public String toString() {
    // The display name, both numbers and the alternative name go through Logger.makePrivateString;
    // IDs, label, type and URIs are printed as stored.
    return "ContactModelImpl{ "
        + "mContactId : " + mContactId
        + " / mDisplayName : " + Logger.makePrivateString(mDisplayName)
        + " / mDisplayNameSource : " + mDisplayNameSource
        + " / mType : " + mType
        + " / mLabel : " + mLabel
        + " / mNumber : " + Logger.makePrivateString(mNumber)
        + " / mNormalizedNumber : " + Logger.makePrivateString(mNormalizedNumber)
        + " / mPhotoUri : " + mPhotoUri
        + " / mThumbnailPhotoUri : " + mThumbnailPhotoUri
        + " / mUserType : " + mUserType
        + " / mNameAlternative : " + Logger.makePrivateString(mNameAlternative)
        + " / mLookupUri : " + mLookupUri
        + " / mContactDataId : " + mContactDataId
        + " / mPreferredPhoneId : " + mPreferredPhoneId
        + " }";
  }
}
