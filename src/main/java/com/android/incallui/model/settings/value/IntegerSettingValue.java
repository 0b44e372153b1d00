/*
 * Integer setting that uses the DAO's int accessors with a default of 0. Without a DAO, reads give
 * 0 and writes are skipped.
 */
package com.android.incallui.model.settings.value;

public abstract class IntegerSettingValue extends SettingValue<Integer> {
    @Override
    protected Integer loadValueFromSettingsDB() {
        return getDao().map(dao -> dao.getInt(getKey(), getDefaultValue())).orElse(getDefaultValue());
    }

    @Override
    public void storeValueIntoSettingsDB(Integer value) {
        getDao().ifPresent(dao -> dao.putInt(getKey(), value));
    }

    @Override
    public Integer getDefaultValue() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        // Any non-zero value, such as 1 or -1, counts as enabled.
        return get() != 0;
    }
}
