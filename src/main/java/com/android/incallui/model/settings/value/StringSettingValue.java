/*
 * String setting stored through the DAO. Without a DAO, reads return the empty default. DAO reads
 * pass no default, so the value returned for a missing key depends on the DAO's getString.
 */
package com.android.incallui.model.settings.value;

public abstract class StringSettingValue extends SettingValue<String> {

    @Override
    protected String loadValueFromSettingsDB() {
        return getDao().map(dao -> dao.getString(getKey())).orElse(getDefaultValue());
    }

    @Override
    public void storeValueIntoSettingsDB(String value) {
        getDao().ifPresent(dao -> dao.putString(getKey(), value));
    }

    @Override
    public String getDefaultValue() {
        return "";
    }
}
