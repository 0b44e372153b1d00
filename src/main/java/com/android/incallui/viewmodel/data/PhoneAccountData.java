/*
 * Describes one row of the account picker: an id fixed at construction, plus a label, address,
 * icon and three flags. All of these are set through setters that return this, so a row can be
 * built in one chain. Nothing is checked, and unset fields stay null or false, so a row is not
 * selectable until setSelectable(true) is called.
 */
package com.android.incallui.viewmodel.data;

import android.graphics.drawable.Drawable;

/**
 * One row of the select-phone-account dialog: the account handle's id, its label, address and
 * icon, and whether it can be chosen.
 */
public class PhoneAccountData {

  private final String mId;
  private String mLabel;
  private String mAddress;
  private Drawable mIconDrawable;
  private boolean mIsTintRequired;
  private boolean mIsCmcPhoneAccount;
  /**
   * False by default, like the tint and CMC flags, so a freshly built row cannot be chosen.
   */
  private boolean mIsSelectable;

  public PhoneAccountData(String id) {
    mId = id;
  }

  public String getId() {
    return mId;
  }

  public PhoneAccountData setLabel(String label) {
    mLabel = label;
    return this;
  }

  public String getLabel() {
    return mLabel;
  }

  public PhoneAccountData setAddress(String address) {
    mAddress = address;
    return this;
  }

  public String getAddress() {
    return mAddress;
  }

  public PhoneAccountData setIconDrawable(Drawable iconDrawable) {
    mIconDrawable = iconDrawable;
    return this;
  }

  public Drawable getIconDrawable() {
    return mIconDrawable;
  }

  public PhoneAccountData setTintRequired(boolean isTintRequired) {
    mIsTintRequired = isTintRequired;
    return this;
  }

  public boolean isTintRequired() {
    return mIsTintRequired;
  }

  public PhoneAccountData setCmcPhoneAccount(boolean isCmcPhoneAccount) {
    mIsCmcPhoneAccount = isCmcPhoneAccount;
    return this;
  }

  public boolean isCmcPhoneAccount() {
    return mIsCmcPhoneAccount;
  }

  public PhoneAccountData setSelectable(boolean isSelectable) {
    mIsSelectable = isSelectable;
    return this;
  }

  public boolean isSelectable() {
    return mIsSelectable;
  }

  @Override
  public String toString() {
    // Prints only the two flags; the label, address and icon are left out of the text.
    return getClass().getSimpleName()
        + "@" + Integer.toHexString(hashCode())
        + ", mIsSelectable: " + mIsSelectable
        + ", mIsCmcPhoneAccount: " + mIsCmcPhoneAccount;
  }
}
