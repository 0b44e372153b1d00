/*
 * Declares the provider for the roaming-center name data source.
 */
package com.android.incallui.model;

import com.android.incallui.model.callerid.roamingcenter.RoamingCenterNameDataSource;

public interface CallerIdModelsFactory {

    RoamingCenterNameDataSource provideRoamingCenterNameRepository();
}
