/*
 * Long setting stored through the DAO. Without a DAO, reads return the subclass's default and
 * writes are skipped.
 */
package com.android.incallui.model.settings.value;

public abstract class LongSettingValue extends SettingValue<Long> {
    @Override
    protected Long loadValueFromSettingsDB() {
        return getDao().map(dao -> dao.getLong(getKey(), getDefaultValue())).orElse(getDefaultValue());
    }

    @Override
    public void storeValueIntoSettingsDB(Long value) {
        getDao().ifPresent(dao -> dao.putLong(getKey(), value));
    }
}
