/*
 * Builds a ContactModel from a given Context and RxJava Scheduler.
 */
package com.android.incallui.model.contactinfo.contact;

import android.content.Context;

import io.reactivex.Scheduler;

public interface ContactModelFactory {

  ContactModel createContactModel(Context context, Scheduler scheduler);
}
