/*
 * Hands out typed value objects for single global settings, each wired to the DAO given at
 * construction. Every getter builds a fresh instance on each call and passes it the DAO through
 * setDao before returning, so callers get a ready object but never a cached or shared one. Each
 * value object supplies only its key; the DAO decides which settings table it is read from. The
 * constructor accepts any SettingDataAccessObject, so the table is chosen by whoever builds this
 * repository.
 */
package com.android.incallui.modelimpl.settings.global;

import com.android.incallui.model.settings.common.SettingDataAccessObject;
import com.android.incallui.model.settings.global.SystemGlobalSettingDataSource;
import com.android.incallui.model.settings.global.value.DataRoamingSettingValue;
import com.android.incallui.model.settings.global.value.HwBackKeySettingValue;
import com.android.incallui.model.settings.global.value.IsSetupWizardCompleteSettingValue;
import com.android.incallui.model.settings.global.value.TheaterModeSettingValue;
import com.android.incallui.model.settings.global.value.WithoutPhoneConnectionSettingValue;
import com.android.incallui.modelimpl.settings.global.value.DataRoamingSettingValueImpl;
import com.android.incallui.modelimpl.settings.global.value.HwBackKeySettingValueImpl;
import com.android.incallui.modelimpl.settings.global.value.IsSetupWizardCompleteSettingValueImpl;
import com.android.incallui.modelimpl.settings.global.value.TheaterModeSettingValueImpl;
import com.android.incallui.modelimpl.settings.global.value.WithoutPhoneConnectionSettingValueImpl;

public class SystemGlobalSettingRepository implements SystemGlobalSettingDataSource {

    /**
     * Shared by every value object this repository creates and never replaced.
     */
    private final SettingDataAccessObject mDao;

    public SystemGlobalSettingRepository(SettingDataAccessObject dao) {
        mDao = dao;
    }

    @Override
    public DataRoamingSettingValue getDataRoamingSettingValue() {
        // A new object per call, so two calls give distinct objects backed by the same DAO.
        DataRoamingSettingValueImpl model = new DataRoamingSettingValueImpl();
        // Done before returning, so the caller never sees the model without its DAO.
        model.setDao(mDao);
        return model;
    }

    @Override
    public IsSetupWizardCompleteSettingValue getIsSetupWizardComplete() {
        IsSetupWizardCompleteSettingValueImpl model = new IsSetupWizardCompleteSettingValueImpl();
        model.setDao(mDao);
        return model;
    }

    @Override
    public WithoutPhoneConnectionSettingValue getWithoutPhoneConnectionSettingValue() {
        WithoutPhoneConnectionSettingValueImpl model = new WithoutPhoneConnectionSettingValueImpl();
        model.setDao(mDao);
        return model;
    }

    @Override
    public TheaterModeSettingValue getTheaterModeSettingValue() {
        TheaterModeSettingValueImpl model = new TheaterModeSettingValueImpl();
        model.setDao(mDao);
        return model;
    }

    @Override
    public HwBackKeySettingValue getHwBackKeySettingValue() {
        HwBackKeySettingValueImpl model = new HwBackKeySettingValueImpl();
        model.setDao(mDao);
        return model;
    }
}
