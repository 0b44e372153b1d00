/*
 * Reads values stored under a LiveDataItemId, typed by class, singly with a default or as a list.
 */
package com.android.incallui.viewmodel.depot;

import java.util.List;

public interface LiveDataValueGetter {

    <T> T getValue(LiveDataItemId id, Class<T> clazz, T defaultValue);

    <T> List<T> getListValue(LiveDataItemId id, Class<T> clazz);
}
