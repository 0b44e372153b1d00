/*
 * Implements RoamingCenterNameDataSource without declaring any members, so it carries only what
 * the interface itself defines.
 */
package com.android.incallui.modelimpl.callerid.roamingcenter;

import com.android.incallui.model.callerid.roamingcenter.RoamingCenterNameDataSource;

public class DummyRoamingCenterNameRepository implements RoamingCenterNameDataSource {

    public DummyRoamingCenterNameRepository() {

    }
}
