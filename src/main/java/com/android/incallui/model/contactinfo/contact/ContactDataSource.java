/*
 * Declares a String-keyed cacheable source with a lifecycle that resolves calls, URIs or user IDs
 * into ContactModel values as RxJava Maybe results. Each Maybe lookup defaults to empty and the
 * listener and factory hooks default to no-ops, so isSavedPhoneNumberInContact is the only method
 * declared here that implementers must write.
 */
package com.android.incallui.model.contactinfo.contact;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.android.incallui.model.cache.Cacheable;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.lifecycle.DataSourceLifecycle;

import io.reactivex.Maybe;

public interface ContactDataSource extends DataSourceLifecycle, Cacheable<String> {

  static interface ContactChangeListener {
    void onContactChanged();
  }

  default void addContactChangeListener(ContactChangeListener listener) {}

  /**
   * The default of false reports that no listener was removed.
   */
  default boolean removeContactChangeListener(ContactChangeListener listener) {
    return false;
  }

  default void setContactModelFactory(ContactModelFactory factory) {}

  default Maybe<ContactModel> getContactModelByCallModel(CallModel callModel) {
    return Maybe.empty();
  }

  default Maybe<ContactModel> getContactModelByUri(Uri uri) {
    return Maybe.empty();
  }

  default Maybe<ContactModel> getContactModelByUserId(CallModel callModel, int userId) {
    return Maybe.empty();
  }

  boolean isSavedPhoneNumberInContact(String phoneNumber);

  default Maybe<Drawable> getContactPresetImage(CallModel callModel) {
    return Maybe.empty();
  }
}
