/*
 * Holds the display state of one dialog type: a showing flag, title, message and a Bundle of int
 * extras, filled through setters that return this. clone copies every field and gives the copy its
 * own Bundle, so extras put into the original afterwards never reach a copy already published.
 * equals compares type, flag, texts and the extras, which lets a holder tell an unchanged state
 * from a new one.
 */
package com.android.incallui.viewmodel.data;

import android.os.Bundle;

import com.android.incallui.viewmodel.ids.DialogTypeIds;

import java.util.Objects;

/**
 * Whether a dialog of one type is showing, with its title, message and extra values. Executors
 * keep one instance and publish clones, so observers hold snapshots.
 */
public class DialogDisplayData implements Cloneable {

  private final DialogTypeIds mType;
  private boolean mIsShowing;
  private String mTitle;
  private String mMessage;
  /**
   * Starts empty, so getInt returns the caller's default until that key has been put.
   */
  private Bundle mExtras = new Bundle();

  public DialogDisplayData(DialogTypeIds type) {
    mType = type;
  }

  public DialogTypeIds getType() {
    return mType;
  }

  public boolean isShowing() {
    return mIsShowing;
  }

  public void show() {
    mIsShowing = true;
  }

  public void dismiss() {
    mIsShowing = false;
  }

  public DialogDisplayData setTitle(String title) {
    mTitle = title;
    return this;
  }

  public String getTitle() {
    return mTitle;
  }

  public DialogDisplayData setMessage(String message) {
    mMessage = message;
    return this;
  }

  public String getMessage() {
    return mMessage;
  }

  public DialogDisplayData putInt(String key, int value) {
    mExtras.putInt(key, value);
    return this;
  }

  public int getInt(String key, int defaultValue) {
    return mExtras.getInt(key, defaultValue);
  }

  @Override
  public DialogDisplayData clone() {
    DialogDisplayData data = new DialogDisplayData(mType);
    data.mIsShowing = mIsShowing;
    data.mTitle = mTitle;
    data.mMessage = mMessage;
    // A new Bundle built from the old one; without it the original and the clone would share and
    // change the same extras.
    data.mExtras = new Bundle(mExtras);
    return data;
  }

  @Override
  public boolean equals(Object object) {
    if (object instanceof DialogDisplayData) {
      DialogDisplayData data = (DialogDisplayData) object;
      // Bundle has no content equality of its own, so the extras are compared through their
      // printed form; the texts use Objects.equals, so two null titles or messages count as equal.
      return mType == data.mType && mIsShowing == data.mIsShowing
          && Objects.equals(mTitle, data.mTitle) && Objects.equals(mMessage, data.mMessage)
          && Objects.equals(mExtras.toString(), data.mExtras.toString());
    }
    return super.equals(object);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName()
        + "@" + Integer.toHexString(hashCode())
        + ", mType: " + mType
        + ", mIsShowing: " + mIsShowing;
  }
}
