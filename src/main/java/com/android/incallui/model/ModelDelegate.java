/*
 * Gives consumers one access point to the commonly used repositories. These cover regular and
 * external calls, caller info, contacts, features, system state, global settings and the screen.
 * It also reports whether user safety mode is on. Each getter returns a data-source interface, so
 * callers do not depend on concrete repositories.
 */
package com.android.incallui.model;

import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.callerinfo.CallerInfoDataSource;
import com.android.incallui.model.contactinfo.contact.ContactDataSource;
import com.android.incallui.model.feature.FeatureDataSource;
import com.android.incallui.model.screen.ScreenDataSource;
import com.android.incallui.model.settings.global.SystemGlobalSettingDataSource;
import com.android.incallui.model.system.SystemDataSource;

public interface ModelDelegate {

    CallDataSource getCallRepository();

    CallDataSource getExternalCallRepository();

    CallerInfoDataSource getCallerInfoRepository();

    ContactDataSource getContactRepository();

    FeatureDataSource getFeatureRepository();

    SystemDataSource getSystemRepository();

    SystemGlobalSettingDataSource getSystemGlobalSettingRepository();

    ScreenDataSource getScreenRepository();

    boolean isUserSafetyMode();
}
