/*
 * Float setting stored through the DAO. Without a DAO, reads return the subclass's default and
 * writes are skipped.
 */
package com.android.incallui.model.settings.value;

public abstract class FloatSettingValue extends SettingValue<Float> {
    @Override
    protected Float loadValueFromSettingsDB() {
        return getDao().map(dao -> dao.getFloat(getKey(), getDefaultValue())).orElse(getDefaultValue());
    }

    @Override
    public void storeValueIntoSettingsDB(Float value) {
        getDao().ifPresent(dao -> dao.putFloat(getKey(), value));
    }
}
