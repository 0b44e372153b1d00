/*
 * Supplies ContactModelImpl instances for the ContactModelFactory interface, handing each new
 * model the given context and the scheduler its two photo caches will use.
 */
package com.android.incallui.modelimpl.contactinfo.contact;

import android.content.Context;

import com.android.incallui.model.contactinfo.contact.ContactModel;
import com.android.incallui.model.contactinfo.contact.ContactModelFactory;

import io.reactivex.Scheduler;

public class ContactModelFactoryImpl implements ContactModelFactory {

  @Override
  public ContactModel createContactModel(Context context, Scheduler availableScheduler) {
    return new ContactModelImpl(context, availableScheduler);
  }
}
