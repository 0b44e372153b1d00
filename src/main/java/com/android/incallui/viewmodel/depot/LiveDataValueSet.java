/*
 * Exposes a combined value through LiveData; getValueSet() returns its current value, null when
 * none has been set yet. Builders receive a value getter and, unless overridden, ignore the ids to
 * observe.
 */
package com.android.incallui.viewmodel.depot;

import androidx.lifecycle.LiveData;

import com.android.incallui.common.builder.Buildable;

import java.util.List;

public interface LiveDataValueSet<T> {
    LiveData<T> getValueSetLiveData();

    default T getValueSet() {
        return getValueSetLiveData().getValue();
    }

    interface Builder<T> extends Buildable<T> {
        default Builder<T> setObservingLiveDataItemIds(List<LiveDataItemId> ids) {
            return this;
        }

        Builder<T> setLiveDataValueGetter(LiveDataValueGetter liveDataValueGetter);
    }
}
