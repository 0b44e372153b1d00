/*
 * Mutable holder for one LiveData reference, null until set() is called.
 */
package com.android.incallui.viewmodel.depot;

import androidx.lifecycle.LiveData;

public class LiveDataItem<T> {
    private LiveData<T> mLiveData;

    public final void set(LiveData<T> liveData) {
        mLiveData = liveData;
    }

    public final LiveData<T> get() {
        return mLiveData;
    }
}
