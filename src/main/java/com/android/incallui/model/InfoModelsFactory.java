/*
 * Declares providers for the caller-info data source and the contact data source.
 */
package com.android.incallui.model;

import com.android.incallui.model.callerinfo.CallerInfoDataSource;
import com.android.incallui.model.contactinfo.contact.ContactDataSource;

public interface InfoModelsFactory {

    CallerInfoDataSource provideCallerInfoRepository();

    ContactDataSource provideContactRepository();
}
