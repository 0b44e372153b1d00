/*
 * Callback an activity implements to receive configuration changes from AppConfigurationHandler.
 */
package com.android.incallui.call;

import android.content.res.Configuration;

public interface AppConfigurationListener {
    void onAppConfigurationChanged(Configuration newConfig);
}
